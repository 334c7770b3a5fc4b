/*
 * Translates RequestParams into one HttpClientUtils call. execute picks the inline or pooled
 * instance from the async mode and, for MAIN thread mode, wraps the callback so every event is
 * posted through TaskExecutor. It then converts the second-based timeouts to milliseconds and
 * routes on the method string. release does nothing.
 */
package httpclient;

import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpAdapter;
import com.pellarix.framework.http.RequestParams;
import com.pellarix.framework.http.TaskExecutor;
import com.pellarix.framework.http.callback.Callback;

import java.io.File;
import java.util.Map;

/**
 *分发请求到HttpClientUtils
 */
public class RequestDispatcher implements HttpAdapter {

    @Override
    public void execute(RequestParams requestParams, Callback callback) {
        // Sync() 在调用线程执行；MAIN 模式回调切到主线程；超时以秒给出
        HttpClientUtils http = "sync".equals(requestParams.getAsyncMode()) ? HttpClientUtils.Holder.SYNC : HttpClientUtils.getInstance();
        // A null callback is left unwrapped, so the workers simply skip reporting.
        if (callback != null && requestParams.getThreadMode() == HttpThreadMode.MAIN) {
            callback = onMainThread(callback);
        }
        // For example, 5 seconds becomes 5000 ms, and 0 stays 0, which HttpClientUtils replaces
        // with its own defaults.
        int connectTimeout = requestParams.getConnectTimeout() * 1000;
        int readTimeout = requestParams.getTimeout() * 1000;
        // Matching is exact and case-sensitive. A method that matches no branch issues no request,
        // and the callback never fires.
        if (requestParams.getMethod().equals("GET")) {
            http.get(requestParams.getUrl(), requestParams.getHeaders(), connectTimeout, readTimeout, callback);
        } else if (requestParams.getMethod().equals("POST")) {
            http.post(requestParams.getUrl(), requestParams.getParams(), requestParams.getHeaders(), connectTimeout, readTimeout, callback);
        } else if (requestParams.getMethod().equals("POSTJSON")) {
            http.postJson(requestParams.getUrl(), requestParams.getJsonBody(), requestParams.getParams(), requestParams.getHeaders(), connectTimeout, readTimeout, callback);
        } else if (requestParams.getMethod().equals("POSTFILE")) {
            // One upload is sent per map entry, each with the same params, headers and callback.
            // The callback therefore receives one result per file, and each entry's key becomes
            // that part's filename.
            Map<String, Object> files = requestParams.getFiles();
            for (Map.Entry<String, Object> entry : files.entrySet()) {
                String key = entry.getKey();
                File file = (File) entry.getValue();
                http.postFile(requestParams.getUrl(), key, requestParams.getParams(), requestParams.getHeaders(), file, connectTimeout, readTimeout, callback);
            }
        } else if (requestParams.getMethod().equals("DOWNLOAD")) {
            // The name is joined to the path with a separator unless it is null, empty or the text
            // "null". For example, path dir and name a.bin give dir/a.bin.
            String dir = requestParams.getSaveFilePath();
            if (requestParams.getSaveFileName() != null && requestParams.getSaveFileName().length() > 0 && !"null".equals(requestParams.getSaveFileName())) {
                dir += File.separator + requestParams.getSaveFileName();
            }
            http.request(requestParams.getUrl(), dir, requestParams.getHeaders(), connectTimeout, readTimeout, callback);
        }
    }

    @Override
    public void release() {

    }

    /**
     * 把回调转到主线程执行；onResponse 抛出的异常交给 onError
     */
    public static Callback onMainThread(final Callback callback) {
        return new Callback() {
            @Override
            public void onError(final Throwable e) {
                TaskExecutor.getInstance().execute(() -> callback.onError(e));
            }

            @Override
            public void onResponse(final Object response, final long code, final double speed, final double progress) {
                TaskExecutor.getInstance().execute(() -> {
                    try {
                        // If the wrapped onResponse throws, the same posted task turns that into
                        // an onError call.
                        callback.onResponse(response, code, speed, progress);
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onProgress(final int progress, final long total, final boolean done) {
                TaskExecutor.getInstance().execute(() -> callback.onProgress(progress, total, done));
            }
        };
    }

}
