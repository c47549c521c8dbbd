package com.obterel.yuerbao.tool.event;

public class PlaceholderEvent {

    public PlaceholderEvent() {
    }

}
