package com.valsaro.minebex.rtlog.strategy;

/**
 * 参数转换器
 * 可根据实现类的不同逻辑，对参数进行序列化/反序列化操作
 */
public interface ParamConverter {

    /**
     * 序列化操作
     * 将obj转换成字符串数据结构
     * @param obj 对象
     * @return 字符串化的对象
     */
    String serialize(Object obj);

    /**
     * 反序列化操作
     * 将字符串反序列化为指定类型的对象
     * @param json      字符串数据
     * @param classOfT  指定要转成的实体类
     * @param <T>       要转换的目标类型T
     * @return 转换得到的对象
     */
    <T> T parseValue(String json, Class<T> classOfT);

    /**
     * 转义对应的路径
     * @param path 需要转义的路径
     * @return 转义完成的路径
     */
    String escape(String path);
}
