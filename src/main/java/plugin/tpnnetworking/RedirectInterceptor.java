package plugin.tpnnetworking;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows the redirects that OkHttp hands back unfollowed, such as a 307 or 308 answering a POST, with
 * the same method, body, headers and tag, so that cancel() still finds the call.
 */
class RedirectInterceptor implements Interceptor {

    /**
     * After 20 hops, the last redirect response is returned as it is.
     */
    private static final int MAX_REDIRECTS = 20;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        for (int i = 0; i < MAX_REDIRECTS && response.isRedirect(); i++) {
            String location = response.header("Location");
            // A relative Location resolves against the current URL. If Location is missing or
            // unresolvable, the redirect response itself is returned.
            HttpUrl url = location == null ? null : request.url().resolve(location);
            if (url == null) {
                break;
            }
            // Closed before the next proceed so its connection is freed.
            response.close();
            // newBuilder keeps method, body, headers and tag, changing only the URL.
            request = request.newBuilder().url(url).build();
            response = chain.proceed(request);
        }
        return response;
    }
}
