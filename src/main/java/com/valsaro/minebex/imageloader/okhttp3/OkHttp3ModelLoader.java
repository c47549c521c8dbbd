package com.valsaro.minebex.imageloader.okhttp3;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.valsaro.android.net.HttpClientManager;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Same role as OkHttpModelLoader over okhttp3. Any Call.Factory can run the requests, not only an
 * OkHttpClient.
 */
public class OkHttp3ModelLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory clientBuilder;

    /**
     * Constructor for a ModelLoader that uses okhttp to load models.
     *  @param builder factory that creates the calls for the requests
     */
    public OkHttp3ModelLoader(Call.Factory builder) {
        this.clientBuilder = builder;
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // A new fetcher is built for each load, all sharing one Call.Factory.
        return new ModelLoader.LoadData<>(model, new OkHttp3Fetcher(clientBuilder, model));
    }

    /**
     * The default factory for {@link OkHttp3ModelLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Built once under the class lock. It is assigned only after the builder is fully
         * configured, so readers never see a client without the resolver.
         */
        private static volatile Call.Factory sharedClient;

        private Call.Factory client;

        private static Call.Factory buildSharedClient() {
            if (sharedClient == null) {
                synchronized (OkHttp3ModelLoader.Factory.class) {
                    if (sharedClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // The resolver and the app's interceptors (its host routing, as the API
                        // client has them) are changed, and everything else keeps the builder's
                        // defaults. No ReportingInterceptor is added, so these calls are not reported.
                        builder.dns(new HttpDnsResolver());
                        builder.interceptors().addAll(HttpClientManager.getAppInterceptors());
                        sharedClient = builder.build();
                    }
                }
            }
            return sharedClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            this(buildSharedClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *  @param builder this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(Call.Factory builder) {
            // The factory given here is used as is, without HttpDnsResolver unless it already has
            // one.
            this.client = builder;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttp3ModelLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
