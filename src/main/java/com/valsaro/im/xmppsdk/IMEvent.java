package com.valsaro.im.xmppsdk;

/**
 * Event posted on the EventBus by the IM library and its users.
 * Types: 0 messages of the open chat changed, 1 conversation list changed, 2 headline arrived
 * (obj is a {@link com.valsaro.im.xmppsdk.bean.Headline}), 3 a new conversation was created,
 * 4 the unread count changed.
 */
public class IMEvent {

    private int type;
    private Object obj;

    public IMEvent(int type) {
        this.type = type;
    }

    public IMEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }
}
