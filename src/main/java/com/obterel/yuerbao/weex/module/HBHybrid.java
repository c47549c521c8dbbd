/*
 * Exposes one JS-callable method, doAction, that lets Weex pages run native hybrid actions. The
 * target name is mapped by reflection to a HybridAction class, and the fastjson parameters from JS
 * are converted into an org.json object. The action answers through a HybridCallback, which
 * converts the reply back to fastjson and passes it to the JS callback. An unknown target, or any
 * exception during setup, answers the callback with an invalid-parameter error instead.
 */
package com.obterel.yuerbao.weex.module;

import com.alibaba.fastjson.JSONArray;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.GsonUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HBHybrid extends WXModule {

    @JSMethod
    public void doAction(String target, Map actionParam, final JSCallback callback) {
        Class hybridActionClass = getClassForTarget(target);
        if (hybridActionClass != null) {
            try {
                HybridAction hybridAction = (HybridAction) hybridActionClass.newInstance();
                JSONObject param = new JSONObject();
                if (actionParam != null) {
                    Set<Map.Entry> set = actionParam.entrySet();
                    for (Map.Entry entry : set) {
                        // Nested fastjson objects and arrays are re-parsed from their JSON text
                        // into org.json types, because the action takes an org.json object. Other
                        // values are stored as they are. Keys are cast to String, so a non-string
                        // key throws and ends in the catch below.
                        if (entry.getValue() instanceof com.alibaba.fastjson.JSONObject) {
                            param.put((String) entry.getKey(), new JSONObject(((com.alibaba.fastjson.JSONObject) entry.getValue()).toJSONString()));
                        } else if (entry.getValue() instanceof JSONArray) {
                            param.put((String) entry.getKey(), new org.json.JSONArray(((JSONArray) entry.getValue()).toJSONString()));
                        } else {
                            param.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                }
                if (hybridAction != null) {
                    // The second argument is passed as null and the instance context is supplied.
                    // On this path the JS callback is invoked only from actionDidFinish.
                    hybridAction.doAction(param, null, mWXSDKInstance.getContext(), new HybridCallback() {
                        @Override
                        public void actionDidFinish(HybridResult result, Object data) {
                            Map receiveData = new HashMap();
                            // Non-null data takes priority: it is sent under "data" after
                            // GsonUtils converts org.json types back to fastjson. A non-null
                            // result goes out under "error" only when data is null. When both are
                            // null, the map carries "data" set to null.
                            if (data != null) {
                                if (data instanceof org.json.JSONObject) {
                                    receiveData.put("data", GsonUtils.fromJson(data.toString(), com.alibaba.fastjson.JSONObject.class));
                                } else if (data instanceof org.json.JSONArray) {
                                    receiveData.put("data", GsonUtils.fromJson(data.toString(), JSONArray.class));
                                } else {
                                    receiveData.put("data", data);
                                }
                            } else if (result != null) {
                                receiveData.put("error", result);
                            } else {
                                receiveData.put("data", null);
                            }
                            callback.invoke(receiveData);
                        }
                    });
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Map errorMap = new HashMap();
                errorMap.put("error", HybridResult.invalidParam("hybrid name"));
                callback.invoke(errorMap);
            }
        } else {
            Map errorMap = new HashMap();
            errorMap.put("error", HybridResult.invalidParam("hybrid name"));
            callback.invoke(errorMap);
        }
    }

    private static Class getClassForTarget(String target) {
        Class hybridActionClass = null;
        try {
            // The first letter is capitalised, so target "share" looks up
            // com.obterel.yuerbao.hybrid.HybridActionShare. An empty target throws
            // StringIndexOutOfBoundsException and, like a missing class, gives null.
            hybridActionClass = Class.forName("com.obterel.yuerbao.hybrid.HybridAction" + target.substring(0, 1).toUpperCase() + target.substring(1));
        } catch (ClassNotFoundException | StringIndexOutOfBoundsException e) {
            // ignore
        }
        return hybridActionClass;
    }


}
