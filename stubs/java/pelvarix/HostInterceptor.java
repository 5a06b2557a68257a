// Stands in for the Vpon ad SDK's OkHttp interceptor: hands each request on unchanged.
package pelvarix;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HostInterceptor implements Interceptor {
    public String userAgent;

    public HostInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
