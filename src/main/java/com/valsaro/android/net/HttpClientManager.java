/*
 * Holds process-wide OkHttp clients that are built lazily from static settings and an optional
 * ApiConfigProvider. getClient builds one client whose application interceptors run in this order:
 * the provider's interceptors, then signing, then caching. That client also has a network logger,
 * a custom DNS resolver, a 10 MB disk cache and the platform's default certificate checks.
 * getPlainClient builds a separate client with only the provider's interceptors, timeouts and the
 * same SSL setup. Both builds read configProvider and debugLogEnabled once, so set them before the
 * first call to either getter.
 */
package com.valsaro.android.net;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.net.interceptor.CacheInterceptor;
import com.valsaro.android.net.interceptor.SignInterceptor;
import com.valsaro.android.utils.AndroidUtils;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientManager {

    /**
     * Volatile so that the double-checked locking in the getters hands other threads a fully built
     * instance.
     */
    private static volatile OkHttpClient cachedClient;
    private static volatile OkHttpClient plainClient;

    /**
     * buildClient reads this only once, for the log level, while CacheInterceptor reads it on
     * every request. Changing it after the client exists therefore affects only CacheInterceptor's
     * output.
     */
    public static boolean debugLogEnabled = false;
    private static boolean httpsEnabled = true;
    private static boolean dnsEnabled = true;

    public static boolean getDnsEnabled() {
        return dnsEnabled;
    }

    public static void setDnsEnabled(boolean enabled) {
        dnsEnabled = enabled;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    /**
     * Neither volatile nor locked; a later change does not reach a client that has already been
     * built.
     */
    private static ApiConfigProvider configProvider;

    public static String getSessionId() {
        // With no provider this returns an empty string, and SignInterceptor then adds no session
        // parameter.
        return (configProvider != null) ? configProvider.getSessionId() : "";
    }

    public static String getGatewayUrl() {
        return (configProvider != null) ? configProvider.getServerUrl() : "http://api.service.example/gateway/route";
    }

    public static void setConfigProvider(ApiConfigProvider provider) {
        configProvider = provider;
    }

    public static boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    public static void setHttpsEnabled(boolean enabled) {
        httpsEnabled = enabled;
    }

    private HttpClientManager() {
    }

    public static OkHttpClient getClient() {
        // The first check skips the lock once the client exists. The second check stops two
        // threads that both saw null from building twice.
        if (cachedClient == null) {
            synchronized (HttpClientManager.class) {
                if (cachedClient == null) {
                    buildClient();
                }
            }
        }
        return cachedClient;
    }

    /**
     * The provider's interceptors (the app's host routing), which the other clients of the app's hosts carry too; none
     * before a provider is set.
     */
    public static List<Interceptor> getAppInterceptors() {
        List<Interceptor> interceptors = configProvider == null ? null : configProvider.getInterceptors();
        // A provider that returns null also yields an empty list, so callers can addAll without a
        // check.
        return interceptors == null ? Collections.<Interceptor>emptyList() : interceptors;
    }

    /**
     * Shares the class lock with getClient but is a separate instance. It gets the provider's
     * interceptors (the app's host routing, which the timestamp fetch needs to reach the gateway)
     * but not the sign/cache interceptors.
     */
    public static OkHttpClient getPlainClient() {
        if (plainClient == null) {
            synchronized (HttpClientManager.class) {
                if (plainClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Copies the entries into the builder's own list, so later changes to the
                    // provider's list do not reach this client.
                    builder.interceptors().addAll(getAppInterceptors());
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.followSslRedirects(true);

                    HttpClientManager.configureSsl(builder);

                    plainClient = builder.build();
                }
            }
        }
        return plainClient;
    }

    private static void buildClient() {
        // Needs the app context from AndroidUtils, so this must not run before that context is
        // available.
        File cacheDir = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "okhttp");
        // The cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Provider interceptors come first, so they see each request before SignInterceptor
        // rewrites its URL and before CacheInterceptor runs.
        if (configProvider != null) {
            List<Interceptor> interceptors = configProvider.getInterceptors();
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
            }
        }
        // Signing runs before caching, so the request that reaches OkHttp's cache already carries
        // the signed URL.
        builder.addInterceptor(new SignInterceptor());
        builder.addInterceptor(new CacheInterceptor());

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The level is fixed here: BODY if debug logging was on at build time, otherwise NONE.
        loggingInterceptor.setLevel(debugLogEnabled ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // As a network interceptor, the logger sees what is actually sent on the wire and does not
        // see responses served from the cache.
        builder.addNetworkInterceptor(loggingInterceptor);

        builder.dns(new HttpDnsResolver());
        builder.followSslRedirects(true);
        builder.followRedirects(true);

        builder.cache(cache);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        // If configureSsl returns early or fails, the builder keeps OkHttp's default SSL setup.
        HttpClientManager.configureSsl(builder);

        cachedClient = builder.build();
    }

    public static void ignore(boolean ignore) {

    }

    // 使用系统默认的证书校验配置SSL
    public static void configureSsl(OkHttpClient.Builder builder) {
        final SSLContext sc;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // Only the first trust manager is used, and only if it is an X509TrustManager;
            // otherwise nothing is changed.
            if (trustManagers.length == 0 || !(trustManagers[0] instanceof X509TrustManager)) {
                return;
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sc.getSocketFactory(), trustManager);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
