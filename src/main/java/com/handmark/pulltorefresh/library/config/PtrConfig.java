/*
 * Holds app-wide pull-to-refresh settings, a loading layout class and a completion delay, in one
 * static instance. Callers get a Builder from newBuilder, set values, and pass it to initialize,
 * which builds a config and replaces the shared instance on each call. getInstance returns null
 * until initialize has run.
 */
package com.handmark.pulltorefresh.library.config;

public class PtrConfig {

    private static PtrConfig mInstance = null;

    public static void initialize(PtrConfig.Builder builder){
        mInstance = builder.build();
    }

    public static PtrConfig getInstance(){
        return mInstance;
    }

    /**
     * 生成加载布局
     */
    private final Class<?> loadingLayoutCls;

    /**
     * 刷新延迟处理
     */
    private final long completeDelay;

    /**
     * Copies the builder's values into final fields, so later changes to the builder do not reach
     * this config.
     */
    public PtrConfig(Builder builder) {
        this.loadingLayoutCls = builder.loadingLayoutCls;
        this.completeDelay = builder.completeDelay;
    }


    public Class<?> getLoadingLayoutCls() {
        return loadingLayoutCls;
    }

    public long getCompleteDelay() {
        return completeDelay;
    }

    public static Builder newBuilder() {
        return new PtrConfig.Builder();
    }

    /**
     * Fields left unset keep their defaults: loadingLayoutCls stays null and completeDelay stays
     * 0.
     */
    public static class Builder {
        public Class<?> loadingLayoutCls;
        public long completeDelay = 0;

        private Builder() {
            super();
        }

        public PtrConfig.Builder setLoadingLayoutCls(Class<?> loadingLayoutCls) {
            this.loadingLayoutCls = loadingLayoutCls;
            return this;
        }

        public PtrConfig.Builder setCompleteDelay(long completeDelay) {
            this.completeDelay = completeDelay;
            return this;
        }

        public PtrConfig build() {
            return new PtrConfig(this);
        }
    }
}
