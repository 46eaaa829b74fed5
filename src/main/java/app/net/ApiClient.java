/*
 * Builds one shared OkHttp client and Retrofit instance, and hands out cached service proxies made
 * from them. Values given to the instance setters go into the static headers map, and the base-URL
 * interceptor copies that map onto every outgoing request. The same interceptor reads a url_name
 * request header to switch the scheme, host and port to one of four base URLs. init must run
 * before createService, because createService calls create on the static retrofit field. A 401
 * response records the time in tokenExpireTime and posts a TokenExpiredBean on the default
 * EventBus, unless one was posted within the last two seconds.
 */
package app.net;

import androidx.annotation.NonNull;

import app.net.gson.GsonConverterFactory;
import app.net.proxy.ServiceProxy;

import com.ft.net.bean.TokenExpiredBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    /**
     * Milliseconds of the last posted token-expiry event. It starts at 0, so the first 401 always
     * passes the two-second check.
     */
    public static long tokenExpireTime;
    /**
     * While this is a ConcurrentHashMap, a put with a null key or value throws
     * NullPointerException. For that reason setUserId and setToken store "-1" in place of null.
     */
    public static Map<String, String> headers = new ConcurrentHashMap<>();

    public void setAppKey(String appKey) {
        headers.put("app-key", appKey);
    }

    public void setAppChannelDev(String appChannelDev) {
        headers.put("app-channel-dev", appChannelDev);
    }

    public void setImei(String imei) {
        headers.put("imei", imei);
    }

    public void setOaid(String oaid) {
        headers.put("oaid", oaid);
    }


    public void setUserId(String userId) {
        if (userId == null) {
            userId = "-1";
        }
        headers.put("user-id", userId);
    }

    public void setToken(String token) {
        if (token == null) {
            token = "-1";
        }
        headers.put("token", token);
    }

    public void setAndroidId(String androidId) {
        headers.put("androidid", androidId);
    }

    public void setVersionCode(String versionCode) {
        headers.put("version-code", versionCode);
    }

    public void setVersionName(String versionName) {
        headers.put("version-name", versionName);
    }

    /**
     * Replaces the map object itself, not its contents. The interceptor reads the field through
     * getHeaders on each request, so the new map applies from the next call.
     */
    public static void setHeaders(Map<String, String> headers) {
        ApiClient.headers = headers;
    }

    public static Map<String, String> getHeaders() {
        return headers;
    }

    public static long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public static long setTokenExpireTime(long time) {
        tokenExpireTime = time;
        return tokenExpireTime;
    }

    public void setAppChannel(String appChannel) {
        headers.put("app-channel", appChannel);
    }

    public static ApiClient instance;
    public static OkHttpClient okHttpClient;

    public static Retrofit retrofit;

    /**
     * These are the targets chosen by url_name in createBaseUrlInterceptor. ftBaseUrl is also the
     * Retrofit base URL, so relative paths in service interfaces resolve against it.
     */
    public static String ftBaseUrl = "https://app.appserver.example/";
    public static String pdfToWordBaseUrl = "https://pdf-to-word.example";

    public static String picToPdfBaseUrl = "https://pic-to-pdf.example";

    public static String adBaseUrl = "https://ad.appserver.example";

    /**
     * Lazily creates the single ApiClient. The second null check inside the class lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static void init() {
        // -Dwatermark.baseUrl points every base URL at a local server (the stand-in in stubs/server);
        // services made for the old address are dropped. Without it the URLs above are kept.
        String localBaseUrl = System.getProperty("watermark.baseUrl");
        if (localBaseUrl != null) {
            ftBaseUrl = pdfToWordBaseUrl = picToPdfBaseUrl = adBaseUrl = localBaseUrl;
            serviceCache.clear();
        }
        // Allowing only HTTP/1.1 keeps OkHttp from negotiating HTTP/2 with the servers.
        ArrayList protocols = new ArrayList<Protocol>() {
            {
                add(Protocol.HTTP_1_1);
            }
        };
        // Application interceptors run in the order they are added, so headers and host are
        // rewritten before the logging and token interceptors see the request. The path
        // interceptor is a network interceptor and runs once per network attempt. The 10-second
        // callTimeout bounds the whole call, including connect and read.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(createBaseUrlInterceptor())
                .addNetworkInterceptor(createPathLoggingInterceptor())
                .addInterceptor(createLoggingInterceptor())
                .addInterceptor(createTokenInterceptor())
                .protocols(protocols)
                .build();


        // Built after okHttpClient so that Retrofit sends through that client and its
        // interceptors. ftBaseUrl is read at this moment.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient);
        builder.baseUrl(ftBaseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
    }

    public static Interceptor createTokenInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Proceeds first and looks only at the response; the request is not retried here.
                Response response = chain.proceed(chain.request());
                if (response != null && response.code() == 401) {
                    long now = System.currentTimeMillis();
                    // Example: a 401 at 10000 ms posts and records 10000. One at 11500 gives 1500,
                    // which is not over 2000, so nothing is posted. One at 12100 gives 2100 and
                    // posts again.
                    if (now - getTokenExpireTime() > 2000) {
                        setTokenExpireTime(now);
                        EventBus.getDefault().post(new TokenExpiredBean());
                    }
                }
                return response;
            }
        };
    }

    public static Interceptor createBaseUrlInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl httpUrl = request.url();

                Request.Builder newBuilder = request.newBuilder();

                // addHeader appends, so a name already on the request and also in the shared map
                // is sent with both values.
                for (Map.Entry<String, String> entry : ApiClient.getHeaders().entrySet()) {

                    newBuilder.addHeader(entry.getKey(), entry.getValue());
                }

                // url_name is read from the original request, not from the headers just copied, so
                // only a url_name set on the call itself chooses the base. removeHeader then drops
                // every url_name value, including one copied from the map.
                List<String> headerValues = request.headers("url_name");
                HttpUrl tempUrl = null;
                if (headerValues.size() > 0) {
                    newBuilder.removeHeader("url_name");
                    String url_name = headerValues.get(0);
                    // The four known names pick a base URL. Any other name, or no header at all,
                    // keeps the request's own URL.
                    if ("ft".equals(url_name)) {
                        tempUrl = HttpUrl.parse(ftBaseUrl);
                    } else if ("pdf_to_word".equals(url_name)) {
                        tempUrl = HttpUrl.parse(pdfToWordBaseUrl);
                    } else if ("pic_to_pdf".equals(url_name)) {
                        tempUrl = HttpUrl.parse(picToPdfBaseUrl);
                    } else if ("ft_ad".equals(url_name)) {
                        tempUrl = HttpUrl.parse(adBaseUrl);
                    } else {
                        tempUrl = httpUrl;
                    }

                } else {
                    tempUrl = httpUrl;
                }
                HttpUrl newBaseUrl = tempUrl;
                // Only the scheme, host and port come from the chosen base; path and query are
                // kept. For example, a request for /v1/list?p=1 tagged pic_to_pdf keeps that path
                // and query but goes to the pic-to-pdf host. If the base string does not parse,
                // HttpUrl.parse returns null and the scheme() call throws.
                HttpUrl newFullUrl = httpUrl
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();

                Request build = newBuilder.url(newFullUrl).build();
                return chain.proceed(build);
            }
        };
    }

    public static Interceptor createPathLoggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Response originalResponse = chain.proceed(original);

                original.url().pathSegments();

                return originalResponse;
            }
        };
    }
    /**
     * At Level.NONE this interceptor passes each request and response through without logging.
     */
    public static Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    /**
     * Puts url_name=ft into the shared map itself and returns that live map. From then on, the
     * interceptor copies that header onto every request.
     */
    public Map<String, String> getDefaultHeaders(){
        headers.put("url_name", "ft");
        return headers;
    }

    /**
     * Keyed by each interface's fully qualified name. The values are ServiceProxy wrappers, not
     * the raw Retrofit implementations.
     */
    public static Map<String, Object> serviceCache = new HashMap();

    /**
     * Needs init to have set retrofit first. Under the class lock, the first call for an interface
     * creates the Retrofit implementation and wraps it with ServiceProxy. Later calls return that
     * same cached object, so all callers share one proxy per interface.
     */
    public static <T> T createService(final Class<T> service) {
        synchronized (ApiClient.class) {
            if (serviceCache.get(service.getName()) == null) {
                T origin = retrofit.create(service);
                Object proxy = new ServiceProxy().create(origin, service);
                serviceCache.put(service.getName(), proxy);
                return (T) proxy;
            } else {
                return (T) serviceCache.get(service.getName());
            }
        }
    }


}
