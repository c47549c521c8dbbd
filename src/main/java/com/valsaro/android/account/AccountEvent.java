/*
 * Carries the outcome of an account operation: which operation it was (TYPE), its stage (PROCESS)
 * and an optional payload of type T. The fields are public and mutable, so a receiver reads them
 * directly once it gets the event.
 */
package com.valsaro.android.account;

import com.valsaro.android.nuwa.Hack;

public class AccountEvent<T> {
    public enum TYPE {
        LOGIN,
        OAUTH,
        LOGOUT,
        CODE,//小二验证码
        FETCH,//获取当前用户
        UPDATE,//修改用户信息
        REGIST; // 注册

        TYPE() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }
    }

    public enum PROCESS {
        SUCCESS,
        ERROR,
        COMPLETE;

        PROCESS() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }
    }

    public TYPE type;
    public T data;
    public PROCESS process;

    /**
     * Sets process to SUCCESS, for results that need no explicit stage.
     */
    public AccountEvent(T data, TYPE type) {
        this.data = data;
        this.type = type;
        this.process = PROCESS.SUCCESS;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public AccountEvent(T data, TYPE type, PROCESS process) {
        this.data = data;
        this.type = type;
        this.process = process;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Delegates with null data, for events that report only a type and a stage without a payload.
     */
    public AccountEvent(TYPE type, PROCESS process) {
        this(null, type, process);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

}
