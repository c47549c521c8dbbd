package com.valsaro.minebex.imageloader.okhttp;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * A simple model loader for fetching media over http/https using OkHttp.
 */
@Deprecated
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    /**
     * Constructor for a ModelLoader that uses okhttp to load models.
     *  @param client client that runs the requests
     */
    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Claims every GlideUrl, so any URL model registered with this loader goes through OkHttp.
     */
    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // A new fetcher is built for each load, and all of them share this loader's client.
        return new ModelLoader.LoadData<InputStream>(model, new OkHttpFetcher(client, model));
    }

    /**
     * The default factory for {@link OkHttpModelLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * One client is shared by every Factory built with the no-argument constructor. The class
         * lock keeps it from being created more than once.
         */
        private static volatile OkHttpClient sharedClient;

        private OkHttpClient client;

        private static OkHttpClient buildSharedClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                        sharedClient.setConnectTimeout(30L, TimeUnit.SECONDS);
                        sharedClient.setWriteTimeout(30L, TimeUnit.SECONDS);
                        sharedClient.setReadTimeout(30L, TimeUnit.SECONDS);
                        // Host names resolve through HttpDnsResolver, so HTTP DNS is tried before
                        // system DNS. Every call also passes through ReportingInterceptor, which
                        // feeds SslHealthReporter.
                        sharedClient.setDns(new HttpDnsResolver());
                        //add interceptor
                        sharedClient.interceptors().add(new ReportingInterceptor());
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
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(OkHttpClient client) {
            // A client passed in here is used as given. The 30-second settings, resolver and
            // interceptor apply only to the shared client.
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpModelLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
