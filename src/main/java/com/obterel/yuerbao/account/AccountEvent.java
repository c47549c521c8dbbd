package com.obterel.yuerbao.account;

/**
 * 账号操作事件
 */
public class AccountEvent<T> {

    public enum TYPE {
        LOGIN, // 登录
        OAUTH, // 授权
        LOGOUT, //登出
        CODE, // 获取验证码
        FETCH, // 获取UserInfo
        UPDATE, // 更新Profile
        REGIST // 注册
    }

    /**
     * In every request callback, a COMPLETE event is created in onFinish, after the SUCCESS or
     * ERROR event.
     */
    public enum PROCESS {
        SUCCESS, // 成功
        ERROR, // 失败
        COMPLETE // 结束，提供给onFinish
    }

    /** 处理的数据*/
    public T data;

    /** 操作类型*/
    public TYPE type;

    /** 操作结果*/
    public PROCESS process;

    /**
     * Shorthand for a successful event that carries data.
     */
    public AccountEvent(T data, TYPE type) {
        this.data = data;
        this.type = type;
        this.process = PROCESS.SUCCESS;
    }

    /**
     * Leaves data null. It is used for start events and network-failure events.
     */
    public AccountEvent(TYPE type, PROCESS result) {
        this(null, type, result);
    }

    public AccountEvent(T data, TYPE type, PROCESS process) {
        this.data = data;
        this.type = type;
        this.process = process;
    }
}
