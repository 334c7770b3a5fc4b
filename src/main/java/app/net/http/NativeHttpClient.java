/*
 * Hands each RequestParams to a native network manager singleton and sends the outcome back to the
 * caller's Callback. execute picks a branch by the exact method string, calls createRequest to get
 * a handle, sets up sync mode, mode code, URL, timeouts and then headers, params, JSON body or
 * file paths on that handle, and calls execute on it last. Each handle is bound to a
 * RequestCallback, which logs the result, checks the status code, runs the body through a
 * ResultFilter and calls the caller's callback. The callback runs either on the thread the native
 * layer used or through TaskExecutor, depending on the request's thread mode.
 */
package app.net.http;

import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpAdapter;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.RequestParams;
import com.pellarix.framework.http.TaskExecutor;
import com.pellarix.framework.http.callback.Callback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.scm.http.NetWorkNativeManager;
import callback.ResponseCallback;
import parse.ResultFilter;

import java.io.File;
import java.util.Map;

public class NativeHttpClient implements HttpAdapter {

    /**
     * Used in place of any timeout or connect timeout that is zero or negative, and also shown in
     * the log. It is public and mutable, so a change affects every request sent after it.
     */
    public int defaultTimeout = 3;

    public NativeHttpClient() {
        // The proxy status is copied from HttpManager only here, once for each client built, and
        // is not read again by this class.
        NetWorkNativeManager.getInstanse().setProxyStatus(HttpManager.getInstanse().getProxyStatus());
    }

    // HttpAdapter接口实现
    @Override
    public void execute(final RequestParams request, final Callback callback) {

        // The match is exact and case-sensitive. A method string that matches no branch, such as
        // "put" or "PUT", creates no native request, so the callback is never called.
        if (request.getMethod().equals("GET")) {

            // 创建请求
            long reqId = NetWorkNativeManager.getInstanse().createRequest(new RequestCallback(callback, new NonEmptyStringFilter(), request));

            // 设置同步模式
            if (request.getAsyncMode() != null && !request.getAsyncMode().isEmpty()) {
                // "sync" maps to 0 and any other non-empty value maps to 1. A null or empty mode
                // skips SetSyncMode, so the native default stays in effect.
                if ("sync".equals(request.getAsyncMode())) {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 0);
                } else {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 1);
                }
            }


            // 设置请求方法
            NetWorkNativeManager.getInstanse().SetMode(reqId, 0);

            // 设置请求地址
            NetWorkNativeManager.getInstanse().SetUrl(reqId, request.getUrl());

            // 设置请求超时时间
            NetWorkNativeManager.getInstanse().SetTimeout(reqId, request.getTimeout() <= 0 ? defaultTimeout : request.getTimeout());

            // 设置连接超时时间
            NetWorkNativeManager.getInstanse().SetConnectTimeout(reqId, request.getConnectTimeout() <= 0 ? defaultTimeout : request.getConnectTimeout());

            // 请求头部
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                // getHeaders() is looped over with no null check, so it must return a map. An
                // empty map simply adds no headers.
                NetWorkNativeManager.getInstanse().AddHeader(reqId, entry.getKey(), entry.getValue());
            }

            // 执行请求
            NetWorkNativeManager.getInstanse().execute(reqId);
        }

        //POST请求
        else if (request.getMethod().equals("POST")) {

            // 创建请求
            long reqId = NetWorkNativeManager.getInstanse().createRequest(new RequestCallback(callback, new NonEmptyStringFilter(), request));

            // 设置同步模式
            if (request.getAsyncMode() != null && !request.getAsyncMode().isEmpty()) {
                if ("sync".equals(request.getAsyncMode())) {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 0);
                } else {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 1);
                }
            }

            // 设置请求方法
            NetWorkNativeManager.getInstanse().SetMode(reqId, 1);

            // 设置请求地址
            NetWorkNativeManager.getInstanse().SetUrl(reqId, request.getUrl());

            // 设置请求超时时间
            NetWorkNativeManager.getInstanse().SetTimeout(reqId, request.getTimeout() <= 0 ? defaultTimeout : request.getTimeout());

            // 设置连接超时时间
            NetWorkNativeManager.getInstanse().SetConnectTimeout(reqId, request.getConnectTimeout() <= 0 ? defaultTimeout : request.getConnectTimeout());

            // 设置请求头部
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                NetWorkNativeManager.getInstanse().AddHeader(reqId, entry.getKey(), entry.getValue());
            }

            // 请求参数
            for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
                // Each value is sent as String.valueOf(value): a null value becomes the text
                // "null", and other objects use their toString().
                NetWorkNativeManager.getInstanse().SetParams(reqId, entry.getKey(), String.valueOf(entry.getValue()));
            }

            // 执行请求
            NetWorkNativeManager.getInstanse().execute(reqId);
        }
        //POST JSON请求
        else if (request.getMethod().equals("POSTJSON")) {
            // 创建请求
            long reqId = NetWorkNativeManager.getInstanse().createRequest(new RequestCallback(callback, new NonEmptyStringFilter(), request));

            // 设置同步模式
            if (request.getAsyncMode() != null && !request.getAsyncMode().isEmpty()) {
                if ("sync".equals(request.getAsyncMode())) {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 0);
                } else {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 1);
                }
            }

            // 设置请求方法
            NetWorkNativeManager.getInstanse().SetMode(reqId, 2);

            // 设置请求地址
            NetWorkNativeManager.getInstanse().SetUrl(reqId, request.getUrl());

            // 设置请求超时时间
            NetWorkNativeManager.getInstanse().SetTimeout(reqId, request.getTimeout() <= 0 ? defaultTimeout : request.getTimeout());

            // 设置连接超时时间
            NetWorkNativeManager.getInstanse().SetConnectTimeout(reqId, request.getConnectTimeout() <= 0 ? defaultTimeout : request.getConnectTimeout());

            // 设置请求头部
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                NetWorkNativeManager.getInstanse().AddHeader(reqId, entry.getKey(), entry.getValue());
            }

            // 自定义请求参数
            if (request.getJsonBody() != null && !"".equals(request.getJsonBody())) {
                // A non-empty JSON body takes priority and the params map is then ignored
                // entirely. Only a null or empty body falls back to sending the params as
                // key/value pairs.
                NetWorkNativeManager.getInstanse().SetCustomizeParamsStr(reqId, request.getJsonBody());
            } else {
                // 请求参数
                for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
                    NetWorkNativeManager.getInstanse().SetParams(reqId, entry.getKey(), String.valueOf(entry.getValue()));
                }
            }


            // 执行请求
            NetWorkNativeManager.getInstanse().execute(reqId);
        }
        // 文件上传请求
        else if (request.getMethod().equals("POSTFILE")) {
            // One separate native request is made for each file entry, and each one carries all
            // the headers and params. So the same callback may get one response or error for each
            // file. An empty files map sends nothing and never calls the callback.
            for (Map.Entry<String, Object> filesEntry : request.getFiles().entrySet()) {
                String name = filesEntry.getKey();
                // Every value must be a File. Otherwise a ClassCastException leaves execute, after
                // the earlier entries have already been sent.
                File file = (File) filesEntry.getValue();

                // 创建请求
                long reqId = NetWorkNativeManager.getInstanse().createRequest(new RequestCallback(callback, new NonEmptyStringFilter(), request));

                // 设置同步模式
                if (request.getAsyncMode() != null && !request.getAsyncMode().isEmpty()) {
                    if ("sync".equals(request.getAsyncMode())) {
                        NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 0);
                    } else {
                        NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 1);
                    }
                }

                // 设置请求方法
                NetWorkNativeManager.getInstanse().SetMode(reqId, 4);

                // 设置请求地址
                NetWorkNativeManager.getInstanse().SetUrl(reqId, request.getUrl());

                // 设置请求超时时间
                NetWorkNativeManager.getInstanse().SetTimeout(reqId, request.getTimeout() <= 0 ? defaultTimeout : request.getTimeout());

                // 设置连接超时时间
                NetWorkNativeManager.getInstanse().SetConnectTimeout(reqId, request.getConnectTimeout() <= 0 ? defaultTimeout : request.getConnectTimeout());

                // 设置上传文件路径
                NetWorkNativeManager.getInstanse().SetStorageFile(reqId, file.getAbsolutePath());

                // 设置请求头部
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    NetWorkNativeManager.getInstanse().AddHeader(reqId, entry.getKey(), entry.getValue());
                }

                // 请求参数
                for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
                    NetWorkNativeManager.getInstanse().SetParams(reqId, entry.getKey(), String.valueOf(entry.getValue()));
                }

                // 执行请求
                NetWorkNativeManager.getInstanse().execute(reqId);
            }
        }
        //下载文件
        else if (request.getMethod().equals("DOWNLOAD")) {
            // 创建请求
            long reqId = NetWorkNativeManager.getInstanse().createRequest(new RequestCallback(callback, new DownloadedFileFilter(), request));

            // 设置同步模式
            if (request.getAsyncMode() != null && !request.getAsyncMode().isEmpty()) {
                if ("sync".equals(request.getAsyncMode())) {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 0);
                } else {
                    NetWorkNativeManager.getInstanse().SetSyncMode(reqId, 1);
                }
            }

            // 设置请求方法
            NetWorkNativeManager.getInstanse().SetMode(reqId, 3);

            // 设置请求地址
            NetWorkNativeManager.getInstanse().SetUrl(reqId, request.getUrl());

            // 设置请求超时时间
            NetWorkNativeManager.getInstanse().SetTimeout(reqId, request.getTimeout() <= 0 ? defaultTimeout : request.getTimeout());

            // 设置连接超时时间
            NetWorkNativeManager.getInstanse().SetConnectTimeout(reqId, request.getConnectTimeout() <= 0 ? defaultTimeout : request.getConnectTimeout());

            // 设置保存路径
            NetWorkNativeManager.getInstanse().SetStorageFile(reqId, request.getSaveFilePath());

            // 设置保存文件名称
            NetWorkNativeManager.getInstanse().SetStorageFileName(reqId, request.getSaveFileName());

            // 执行请求
            NetWorkNativeManager.getInstanse().execute(reqId);
        }
    }

    @Override
    public void release() {
        NetWorkNativeManager.getInstanse().release();
    }

    /**
     * A non-static inner class, so it can read the outer client's defaultTimeout when logging. One
     * instance is bound to each native request handle and carries that request's callback, filter
     * and parameters.
     */
    public class RequestCallback extends ResponseCallback {

        public Callback callback;
        public ResultFilter parser;
        public RequestParams request;

        public RequestCallback(Callback callback, ResultFilter parser, RequestParams request) {
            this.callback = callback;
            this.parser = parser;
            this.request = request;
        }

        @Override
        public void handleResponse(final String response, final long code, final double connectTimes, final double totleTimes) {

            // Logging happens before the thread switch, on whatever thread the native layer calls
            // from.
            logDetails(response, code, connectTimes, totleTimes);
            // Only HttpThreadMode.MAIN posts the work to TaskExecutor. Any other mode calls the
            // callback directly on the current thread.
            if (request.getThreadMode() == HttpThreadMode.MAIN) {

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                // Only 200 and 301 count as success; for example, 302 or 404 turns
                                // into an Exception "request error code: 404". The catch also
                                // covers exceptions from parser.filter and from onResponse itself,
                                // so a callback that throws inside onResponse then gets onError as
                                // well.
                                if (code == 200 || code == 301) {
                                    // With NonEmptyStringFilter, an empty body reaches onResponse
                                    // as null.
                                    callback.onResponse(parser.filter(response), code, connectTimes, totleTimes);
                                } else {
                                    throw new Exception("request error code: " + code);
                                }
                            } catch (Throwable e) {
                                callback.onError(e);
                            }
                        }
                    }
                });

            } else {
                if (callback != null) {
                    try {
                        // Same status rule and catch as the MAIN path, run synchronously.
                        if (code == 200 || code == 301) {
                            callback.onResponse(parser.filter(response), code, connectTimes, totleTimes);
                        } else {
                            throw new Exception("request error code: " + code);
                        }
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                }
            }
        }

        @Override
        public void handleError(final String error) {
            // The error text is logged in the Response slot, with code and times at 0, so those
            // log lines are left out.
            logDetails(error);
            if (request.getThreadMode() == HttpThreadMode.MAIN) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The native error string becomes the message of a plain Throwable. A
                            // null error gives a Throwable with a null message.
                            callback.onError(new Throwable(error));
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(new Throwable(error));
                }
            }
        }

        @Override
        public void handleProgress(final double total, final double progress) {
            if (request.getThreadMode() == HttpThreadMode.MAIN) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Progress is cut down to an int (99.7 becomes 99) and total to a
                            // long. The finished flag works out to progress >= 100, so 100.0 gives
                            // true and 0 or 99.9 gives false, whatever the total is.
                            callback.onProgress(Double.valueOf(progress).intValue(), Double.valueOf(total).longValue(),
                                    progress > 0 ? progress >= 100 : false);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onProgress(Double.valueOf(progress).intValue(), Double.valueOf(total).longValue(),
                            progress > 0 ? progress >= 100 : false);
                }
            }
        }

        @Override
        public void handleComplete(boolean isSuccess) {
            if (request.getThreadMode() == HttpThreadMode.MAIN) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }

        public final void logDetails(String resp) {
            // Passing zeros makes the long form leave out the code, connect time and total time
            // lines.
            logDetails(resp, 0, 0, 0);
        }

        public final void logDetails(String resp, long code, double connectTimes, double totleTimes) {

            StringBuilder builder = new StringBuilder();

            builder.append("[Request Info]********************************\n");
            builder.append("\turl: " + request.getUrl());
            builder.append("\n");

            builder.append("\tType: " + request.getMethod());
            builder.append("\n");

            // Shows the timeout that was actually sent after defaulting. The connect timeout is
            // not logged.
            builder.append("\tTimeOut: " + (request.getTimeout() <= 0 ? defaultTimeout : request.getTimeout()));
            builder.append("\n");

            // getThreadMode() must be non-null here, or toString() throws before anything is
            // logged.
            builder.append("\tCallBackThread: " + request.getThreadMode().toString());
            builder.append("\n");

            // The headers and params sections appear only when their map is non-null and has at
            // least one entry.
            if (request.getHeaders() != null && request.getHeaders().size() > 0) {
                builder.append("\tHeards: \n");
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    builder.append("\t\t" + entry.getKey() + "：" + entry.getValue());
                    builder.append("\n");
                }
            }

            if (request.getParams() != null && request.getParams().size() > 0) {
                builder.append("\tParams: \n");
                for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
                    builder.append("\t\t" + entry.getKey() + "：" + entry.getValue());
                    builder.append("\n");
                }
            }

            builder.append("\n");
            builder.append("[Request Result]********************************\n");

            // Zero is treated as "not available" for code and both times, so a real measured time
            // of exactly 0 is not printed.
            if (code != 0) {
                builder.append("\tResopnse Code: " + code);
                builder.append("\n");
            }

            if (connectTimes != 0) {
                builder.append("\tConnect Times: " + connectTimes);
                builder.append("\n");
            }

            if (totleTimes != 0) {
                builder.append("\tTotle Times: " + totleTimes);
                builder.append("\n");
            }

            // resp is appended as it is; a null response shows as "null".
            builder.append("\tResponse: \n").append("\t\t" + resp);

            // The whole report goes out as one debug log message, so its lines stay together.
            MLog.d(builder.toString());
        }
    }
}
