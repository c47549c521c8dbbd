/*
 * Runnable with its own mutable string-keyed map for handing data to run.
 */
package com.obterel.yuerbao.main.activity;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamRunnable implements Runnable{
    public Map<String, Object> params = new HashMap<>();
}
