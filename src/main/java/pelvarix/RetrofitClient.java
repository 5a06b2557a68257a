/*
 * Sends HTTP GET and JSON POST requests through Retrofit over an OkHttp client configured per user
 * agent. getInstance keeps one shared instance and replaces it when a different user agent is
 * requested. The client carries a HostInterceptor built with the user agent and a cookie store,
 * has redirects off, and uses 3-second connect and read timeouts. Its TLS setup checks
 * certificates against the platform's default trust store and logs any rejection. Each request
 * points the shared Retrofit builder at the target URL's scheme and host, builds a fresh
 * ApiService and passes it the full URL.
 */
package pelvarix;

import android.net.Uri;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public final  class RetrofitClient {
    /**
     * Shared instance returned by getInstance, replaced whenever a different user agent is
     * requested.
     */
    public static RetrofitClient instance;


    public Retrofit.Builder retrofitBuilder;

    /**
     * User agent the current instance was built with. It is static so that getInstance can compare
     * against it.
     */
    public static String currentUserAgent;


    public RetrofitClient(String userAgent) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        currentUserAgent =   userAgent;
        retrofitBuilder=  new Retrofit.Builder();

        HostInterceptor logInterceptor = new HostInterceptor(userAgent);
        CookieStore cookieJar = new CookieStore();
        // Passing false turns off redirect following for every request this instance makes, and
        // all those requests share one cookie store.
        retrofitBuilder.client(createOkHttpClient(logInterceptor, false,cookieJar));

    }

    public static RetrofitClient getInstance(String userAgent) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        AdLog.log("RetrofitClient", "instance is null ? " + (null == instance));
        // Example: an instance built for agent A serves every later call for A, while a call for B
        // builds a new instance that then serves B. If the instance was built with a null agent,
        // no later agent replaces it.
        if (null == instance || (currentUserAgent != null && !currentUserAgent.equals(userAgent))) {
            AdLog.log("RetrofitClient","create a new instance");
            instance = new RetrofitClient(userAgent);
        }
        return instance;
    }

    /**
     * Runs asynchronously. If building the service or the call throws, the callback gets onFailure
     * with a null call instead of the exception propagating. With a null builder nothing is sent
     * and the callback is never invoked.
     */
    public void enqueueGet(String url, Callback<ResponseBody> callback){
        if(null != retrofitBuilder){
            try {
                retrofitBuilder.baseUrl(getBaseUrl(url)).build().create(ApiService.class).fetch(url).enqueue(callback);
            } catch (Exception e) {
                AdLog.log("RetrofitClient", "getResponse(String url, Callback<ResponseBody> callback) fail");
                callback.onFailure(null, e);
            }
        }
    }
    /**
     * Blocks the calling thread until the response arrives. Any exception, including a network
     * failure, makes it return null, so callers must check for null. A non-success HTTP status
     * still comes back as a Response.
     */
    public Response<ResponseBody> fetchResponse(String url){
        if(null != retrofitBuilder){
            try{
                return retrofitBuilder.baseUrl(getBaseUrl(url)).build().create(ApiService.class).fetch(url).execute();
            }catch (Exception e){
                AdLog.log("RetrofitClient", "Response<ResponseBody> getResponse(String url) fail");
            }
        }
        return null;
    }
    /**
     * Sends the body string unchanged with content type application/json. Failures while building
     * the request reach the callback the same way as in enqueueGet.
     */
    public void enqueuePost(String url, String body, Callback<ResponseBody> callback){
        if(null != retrofitBuilder){
            try {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
                retrofitBuilder.baseUrl(getBaseUrl(url)).build().create(ApiService.class).post(url,requestBody).enqueue(callback);
            } catch (Exception e) {
                AdLog.log("RetrofitClient", "getResponse(String url, String body, Callback<ResponseBody> callback)");
                callback.onFailure(null, e);
            }
        }
    }

    /**
     * Delegates every hostname check to the platform's default HTTPS hostname verifier.
     */
    public HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            return verifier.verify(hostname, session);
        }
    };

    public final OkHttpClient createOkHttpClient(Interceptor interceptor, boolean isFollowRedirect, CookieJar cookieJar)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        AdLog.debug("RetrofitClient", "getDefaultClient(isFollowRedirect:" + isFollowRedirect + ") invoked!!");

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore loads the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = createTrustManagers(trustManagerFactory.getTrustManagers());
        // createTrustManagers returns a single X509 wrapper, so this guard holds as long as that
        // stays so.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

        // The socket factory and the trust manager handed to OkHttp both come from the same
        // wrapped array, so the two stay consistent.
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        SSLSocketFactory socketFactory = context.getSocketFactory();


        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .followRedirects(isFollowRedirect)
                .sslSocketFactory(socketFactory, trustManager)
                .cookieJar(cookieJar)
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(hostnameVerifier)
                .readTimeout(3000, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Wraps the first manager from the default factory and delegates each check to it. A
     * CertificateException is logged and then rethrown, so a rejected chain still fails the
     * handshake.
     */
    public final TrustManager[] createTrustManagers(final TrustManager[] trustManagers) {
        final X509TrustManager defaultTrustManagers = (X509TrustManager) trustManagers[0];

        return new TrustManager[] {
                new X509TrustManager() {

                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain, final String authType)
                            throws CertificateException {
                        try {
                            defaultTrustManagers.checkClientTrusted(chain, authType);
                        } catch (CertificateException e) {
                            AdLog.error("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain, final String authType)
                            throws CertificateException {
                        try {
                            defaultTrustManagers.checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            AdLog.error("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManagers.getAcceptedIssuers();
                    }
                }
        };
    }

    public final String getBaseUrl(String url) {
        if (url == null) {
            return "";
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme + "://" + host;
    }


    public interface ApiService  {
        @GET
        Call<ResponseBody> fetch(@Url String url);

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);

    }


}
