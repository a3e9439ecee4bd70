/*
 * Exposes a Lua module with request and cancel functions that run asynchronous HTTP calls through
 * OkHttp and report results to a Lua callback. request reads the url, method, callback and an
 * optional options table (headers, body, progress, response.filename), builds a Request tagged
 * with a fresh UUID, enqueues it and returns that UUID, so cancel can find the call in the
 * dispatcher's queues. Responses are either buffered into an "ended" event or streamed to a file.
 * Download progress comes from a per-request client whose network interceptor wraps the body. The
 * client is built once in the constructor, and stopping the activity cancels every call on its
 * dispatcher.
 */
package plugin.tpnnetworking;

import android.content.Intent;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.love2d.android.LuaCallback;

/**
 * Serves both as the Lua module loader through invoke and as an activity listener registered in
 * the constructor, so onStop can reach the shared client.
 */
public class LuaLoader implements JavaFunction, TPNActivityListener {

    /**
     * Base client used directly by plain requests; progress requests derive from it with
     * newBuilder, which shares its dispatcher, so cancel and onStop reach those calls too.
     */
    private OkHttpClient sharedClient;

    public LuaLoader() {
        TPNEnvironment.registerActivityListeners(this);
        sharedClient = new OkHttpClient.Builder()
                .addInterceptor(new RedirectInterceptor())
                .build();
    }

    @Override
    public int invoke(LuaState L) {
        // Returns the count reported by pushModuleTable; Lua receives a table holding request and
        // cancel.
        return L.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("request", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return request(L);
                    }
                }),
                new ModuleFunction("cancel", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return cancel(L);
                    }
                })
        });
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        if (sharedClient != null) {
            // Cancels queued and running calls alike, including those made by derived progress
            // clients, since they share this dispatcher.
            sharedClient.dispatcher().cancelAll();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Lua arguments are 1 url, 2 method, 3 callback and 4 an optional options table. Exactly one
     * value, the request id, is returned, and it comes back before any callback fires because the
     * call is enqueued rather than run here.
     */
    private int request(final LuaState L) {
        OkHttpClient client = sharedClient;
        LuaCallback listener;
        final String url;
        final String method;
        final String requestId;
        HashMap<String, String> userHeaders;
        RequestBody requestBody;
        String progressMode;
        String filename;

        url = L.checkString(1);
        method = L.checkString(2);
        listener = LuaCallback.fromLua(L, 3);

        // The random UUID is both the OkHttp tag that cancel matches and the requestId field of
        // every event sent to Lua.
        requestId = UUID.randomUUID().toString();
        userHeaders = new HashMap<String, String>();
        requestBody = null;
        progressMode = null;
        filename = null;

        // Each getField pushes a value and is paired with pop(1), so the options table stays at
        // index 4 and the stack ends as it began.
        if (L.isTable(4)) {
            L.getField(4, "headers");
            if (!L.isNil(-1)) {
                userHeaders = L.checkStringKeysMap(-1, String.class);
            }
            L.pop(1);

            // A body is read only for methods other than GET; a body field on a GET is ignored.
            if (!method.equals("GET")) {
                L.getField(4, "body");
                if (!L.isNil(-1)) {
                    requestBody = RequestBody.create(MediaType.parse(""), L.checkString(-1));
                }
                L.pop(1);
            }

            L.getField(4, "progress");
            if (!L.isNil(-1)) {
                progressMode = L.checkString(-1);

                // Only the mode "download" installs progress tracking; any other string is
                // accepted and has no effect.
                if (progressMode.equals("download")) {
                    final ProgressListener progressListener =
                        new ProgressListener() {
                            @Override public void update(long bytesRead, long contentLength, boolean done) {
                                // The arguments are reordered: contentLength becomes
                                // bytesEstimated and bytesRead becomes bytesTransferred.
                                // contentLength is -1 when the server gives no length.
                                dispatchProgressCallback(listener, requestId, contentLength, bytesRead);
                            }
                        };

                    // A network interceptor sees each network response, so bytes are counted as
                    // the callback reads the body, not when headers arrive.
                    client = sharedClient.newBuilder().addNetworkInterceptor(new Interceptor() {
                        @Override public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        }
                    }).build();
                }
            }
            L.pop(1);

            // If response is present, its filename must be a string, or checkString raises a Lua
            // error; a filename makes the body stream to that file.
            L.getField(4, "response");
            if (!L.isNil(-1)) {
                L.getField(-1, "filename");
                filename = L.checkString(-1);
                L.pop(1);
            }
            L.pop(1);
        }

        // POST, PUT and the other methods that require a body send an empty one when none is given.
        if (requestBody == null && HttpMethod.requiresRequestBody(method)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }

        // tag(requestId) is the value cancel compares against; Headers.of rejects null names or
        // values.
        Request request = new Request.Builder()
                .url(url)
                .method(method, requestBody)
                .headers(Headers.of(userHeaders))
                .tag(requestId)
                .build();

        // Copied into a final local so the anonymous callback can capture it.
        final String finalFilename = filename;
        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures report status -1, no headers, and the exception text as the
                // response bytes.
                dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] responseBytes = null;

                try {
                    // With a filename, only a 2xx response is written to the file and reported
                    // with a null response; a 404, for example, is buffered and returned as bytes
                    // like any request.
                    if (finalFilename != null) {
                        if (response.isSuccessful()) {
                            InputStream input = response.body().byteStream();
                            OutputStream output = null;
                            byte[] buffer = new byte[8192];

                            try {
                                try {
                                    output = new FileOutputStream(finalFilename);

                                    // Copies in 8 KiB chunks until read returns -1 at end of
                                    // stream.
                                    for (int n = 0; ((n = input.read(buffer)) >= 0); ) {
                                        output.write(buffer, 0, n);
                                    }
                                } catch (IOException e) {
                                    // Drop the partially written file
                                    if (output != null) {
                                        output.close();
                                    }
                                    new File(finalFilename).delete();
                                    throw e;
                                }
                            } finally {
                                input.close();
                            }
                            output.close();
                        } else {
                            responseBytes = response.body().bytes();
                        }
                    } else {
                        responseBytes = response.body().bytes();
                    }

                    // Reached for both buffered and file responses; responseBytes is null when the
                    // body went to the file.
                    dispatchEndedCallback(listener, false, requestId, response.code(), url, response.headers(), responseBytes);
                } catch (IOException e) {
                    // Errors while reading the body or writing the file are reported like
                    // transport failures, with status -1.
                    dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
                }
            }
        });

        L.pushJavaObject(requestId);

        return 1;
    }

    /**
     * Lua argument 1 is an id returned by request; an unknown or finished id matches nothing and
     * is ignored.
     */
    private int cancel(final LuaState L) {
        String requestId = L.checkString(1);

        // Both lists are searched because a call may still be waiting for a free slot or may
        // already be running.
        for (Call call : sharedClient.dispatcher().queuedCalls()) {
            if (requestId.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : sharedClient.dispatcher().runningCalls()) {
            if (requestId.equals(call.request().tag()))
                call.cancel();
        }

        return 0;
    }

    /**
     * Lower-cases names so Lua can look headers up in one case; with repeated names the last value
     * wins. Null headers give an empty map.
     */
    private Map<String, String> convertHeadersToMap(Headers headers) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                map.put(headers.name(i).toLowerCase(), headers.value(i));
            }
        }
        return map;
    }

    @NonNull
    private HashMap<String, Object> createNetworkRequestEvent(String requestId, String phase) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", "networkRequest");
        map.put("phase", phase);
        map.put("requestId", requestId);
        return map;
    }

    private void dispatchEndedCallback(LuaCallback listener, boolean isError, String requestId,
                                          int statusCode, String url, Headers headers, byte[] response) {
        HashMap<String, Object> map = createNetworkRequestEvent(requestId, "ended");
        map.put("isError", isError);
        map.put("status", statusCode);
        map.put("url", url);
        map.put("responseHeaders", convertHeadersToMap(headers));
        // responseType is the fixed string text, even when the body went to a file or holds an
        // error message.
        map.put("responseType", "text");
        map.put("response", response);
        listener.invokeWith(map);
    }

    private void dispatchProgressCallback(LuaCallback listener, String requestId,
                                             double bytesEstimated, double bytesTransferred) {
        HashMap<String, Object> map = createNetworkRequestEvent(requestId, "progress");
        map.put("bytesEstimated", bytesEstimated);
        map.put("bytesTransferred", bytesTransferred);
        listener.invokeWith(map);
    }

    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Wraps a body so that each read reports cumulative progress; contentType and contentLength
     * pass straight through.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        /**
         * Built on the first source() call and then reused, so all reads go through one counting
         * source and the total is never reset.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override public long contentLength() {
            return responseBody.contentLength();
        }

        @Override public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the last, where done is true and the total
                    // is unchanged. For example, reads of 8192, 8192 and then -1 on a 16384-byte
                    // body report 8192, 16384, and 16384 with done set.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
