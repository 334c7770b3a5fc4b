/*
 * Runs HTTP GET, form POST, JSON POST, multipart upload and file download over HttpURLConnection,
 * and reports each result through a Callback. Each public asynchronous method wraps one
 * synchronous worker (sendRequest, uploadMultipart or downloadFile) in a Runnable and hands it to
 * the instance's executor. That executor alone decides whether the work runs on a pool thread or
 * on the caller's thread. Holder keeps two instances: the pooled one that getInstance returns, and
 * SYNC, whose executor runs tasks inline. Failures are passed to onError and are never thrown to
 * the caller, and sendRequest and downloadFile treat any status other than 200 as a failure.
 */
package httpclient;

import android.util.Log;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.http.TaskExecutor;
import com.pellarix.framework.http.callback.Callback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.net.http.NonEmptyStringFilter;

/**
 * 基于HttpURLConnection实现http请求
 */
public class HttpClientUtils {

    /**
     * Built once when the class loads. Within this class only downloadFile installs it, and only
     * for https URLs.
     */
    public static HostnameVerifier hostnameVerifier = createHostnameVerifier();
    public static String[] emptyStrings = new String[0];
    /**
     * At most 100 requests run at once; further tasks wait in the pool's queue. Holder.SYNC runs
     * them on the calling thread instead.
     */
    public Executor executor = Executors.newFixedThreadPool(100);

    /**
     * Returns Holder.INSTANCE, the pooled instance. The inline instance must be read directly from
     * Holder.SYNC.
     */
    public static HttpClientUtils getInstance() {
        return Holder.getInstance();
    }

    //异步发送get请求
    public void get(final String url, final Map<String, String> headers,
                    final int connectTimeout, final int readTimeout, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No body is passed, so sendRequest never opens the output stream and the URL is
                // sent exactly as given. Headers may be null.
                sendRequest("GET", url, null, headers, connectTimeout, readTimeout, callback);
            }
        });
    }

    //异步发送post请求
    public void post(final String url, final Map<String, Object> params, final Map<String, String> headers,
                     final int connectTimeout, final int readTimeout, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The form string is built on the worker thread without encoding. For example, a=1
                // and b=x y give "a=1&b=x y", in the map's iteration order. Null or empty params
                // give a null body, so nothing is written.
                String queryParams = buildQueryString(params, false);
                sendRequest("POST", url, queryParams, headers, connectTimeout, readTimeout, callback);
            }
        });
    }

    //异步发送json格式的post请求
    public void postJson(final String url, final String jsonBody, final Map<String, Object> params, final Map<String, String> headers,
                         final int connectTimeout, final int readTimeout, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null headers map is replaced by a fresh one. Otherwise Content-Type is put
                // into the caller's own map, which replaces any value it held under that exact
                // key, so that map must be mutable.
                if (headers == null) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    // The body is the addJsonStr text; without one it is the params as a JSON
                    // object. Null or empty params then give a null body, and nothing is written.
                    String jsonString = jsonBody != null && !jsonBody.isEmpty() ? jsonBody
                            : params == null || params.isEmpty() ? null : GsonUtil.toJson(params);
                    sendRequest("POST", url, jsonString, headers, connectTimeout, readTimeout, callback);
                } else {
                    headers.put("Content-Type", "application/json");
                    String jsonString = jsonBody != null && !jsonBody.isEmpty() ? jsonBody
                            : params == null || params.isEmpty() ? null : GsonUtil.toJson(params);
                    sendRequest("POST", url, jsonString, headers, connectTimeout, readTimeout, callback);
                }
            }
        });
    }

    //异步实现上传
    public void postFile(final String url, final String fileName, final Map<String, Object> params, final Map<String, String> headers,
                         final File file, final int connectTimeout, final int readTimeout, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // readFile returns null when the file cannot be read. uploadMultipart then throws
                // when it writes the array, and the exception reaches onError.
                byte[] bytes = readFile(file);
                uploadMultipart(url, fileName, params, headers, bytes, connectTimeout, readTimeout, callback);
            }
        });
    }

    //异步实现下载
    public void request(final String url, final String saveFileName, final Map<String, String> headers,
                        final int connectTimeout, final int readTimeout, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // saveFileName is the full target path. downloadFile creates any missing parent
                // directories before writing.
                downloadFile(url, saveFileName, headers, connectTimeout, readTimeout, callback);
            }
        });
    }

    /*
     *同步发送请求
     */
    public final void sendRequest(String method, String url, String body, Map<String, String> headers, int connectTimeout, int readTimeout, Callback callback) {
        // Both streams are declared outside the try so that the finally block can close whichever
        // ones were opened.
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            URL reqUrl = new URL(url);
            // Proxy.NO_PROXY bypasses any system proxy. A URL that is not http or https makes the
            // cast fail, and that exception is passed to onError.
            HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection(Proxy.NO_PROXY);
            conn.setRequestMethod(method);
            // Zero selects the 5000 ms default. A negative value makes the setter throw
            // IllegalArgumentException, which the catch below reports.
            conn.setConnectTimeout(connectTimeout == 0 ? 5000 : connectTimeout);//设置连接超时
            conn.setReadTimeout(readTimeout == 0 ? 5000 : readTimeout);//设置读取超时，单位：毫秒
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0;");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            if (headers != null) {
                for (String headKey : headers.keySet()) {
                    // addRequestProperty appends rather than replaces, so a header already set
                    // above, such as Accept-Language, is sent with both values.
                    conn.addRequestProperty(headKey, headers.get(headKey));
                }
            }
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Output is enabled only when there is a body. Opening the output stream sends the
            // request headers, so every property must be set before this point.
            if (body != null && !body.isEmpty()) {
                conn.setDoOutput(true);
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                out.write(body);
                out.flush();
                out.close();
            }

            conn.connect();
            //获取内容长度
            conn.getContentLength();
            // Only exactly 200 counts as success. Any other code, even 201, goes to onError with
            // the code in the message.
            if (conn.getResponseCode() == 200) {
                //将得到的inputStream读入内存
                inputStream = conn.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(data)) != -1) {
                    byteArrayOutputStream.write(data, 0, len);
                }
                // toString decodes the bytes with the platform default charset.
                String result = byteArrayOutputStream.toString();
                Log.e("HttpClientUtils", " result:" + result);
                if (callback != null) {
                    // The code passed here is always 200, and the speed and progress arguments are
                    // 0.
                    callback.onResponse(new NonEmptyStringFilter().filter(result), conn.getResponseCode(), 0, 0);
                }
            } else {
                if (callback != null) {
                    callback.onError(new Throwable("请求失败 code:" + conn.getResponseCode()));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            // A failure while closing produces a second onError call, after onResponse or onError
            // has already run.
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

    }

    /**
     * 表单上传
     */
    public final void uploadMultipart(final String url, final String fileName, final Map<String, Object> params, final Map<String, String> headers, final byte[] datas,
                                 final int connectTimeout, final int readTimeout, Callback callback) {
        try {
            // The boundary is a run of '=' followed by the current time in milliseconds. Two
            // uploads started in the same millisecond therefore share a boundary.
            String BOUNDARY = String.format("=========%s", System.currentTimeMillis());
            URL reqUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection(Proxy.NO_PROXY);
            conn.setRequestMethod("POST");
            // Uploads default to a 10 s connect timeout and a 30 s read timeout when zero is
            // given.
            conn.setConnectTimeout(connectTimeout == 0 ? 10000 : connectTimeout);
            conn.setReadTimeout(readTimeout == 0 ? 30000 : readTimeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            if (headers != null) {
                for (String headKey : headers.keySet()) {
                    conn.addRequestProperty(headKey, headers.get(headKey));
                }
            }
            OutputStream out = new DataOutputStream(conn.getOutputStream());
            // 表单参数
            StringBuilder sb = new StringBuilder();
            // Each form field is written as this delimiter followed by its disposition header, a
            // blank line and the value. For example, a=1 gives --B CRLF, Content-Disposition:
            // form-data; name="a", CRLF CRLF, 1, CRLF.
            byte[] delimiter = ("--" + BOUNDARY + "\r\n").getBytes();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String parameterTemp = "Content-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
                    // Concatenating with an empty string turns a null value into the text "null".
                    String val = entry.getValue() + "";
                    parameterTemp = String.format(parameterTemp, entry.getKey(), val);
                    // getBytes uses the platform default charset.
                    byte[] param = parameterTemp.getBytes();
                    out.write(delimiter);
                    out.write(param);
                }
            }
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            // The file part is always named "file", and fileName is inserted into the quoted
            // filename without escaping.
            sb.append("Content-Disposition: form-data;name=\"file\";filename=\"" + fileName + "\"\r\n");
            sb.append("Content-Type:application/octet-stream\r\n\r\n");
            byte[] data = sb.toString().getBytes();
            out.write(data);
            out.write(datas);
            byte[] line = "\r\n".getBytes();
            out.write(line);
            // Together with the CRLF above, the file bytes are followed by "\r\n--" + BOUNDARY
            // + "--\r\n", which closes the multipart body.
            byte[] end = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
            out.write(end);
            out.flush();
            out.close();
            StringBuffer sbn = new StringBuffer();
            // Asking for the input stream completes the request. A status of 400 or above makes
            // getInputStream throw, and that goes to onError. readLine drops line breaks, so the
            // joined response text has none.
            BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String linen = null;
            while ((linen = read.readLine()) != null) {
                sbn.append(linen);
            }
            read.close();
            if (callback != null) {
                // The status is passed on unchecked, so any code below 400 arrives here.
                callback.onResponse(new NonEmptyStringFilter().filter(sbn.toString()), conn.getResponseCode(), 0, 0);
            }
        } catch (final Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * 将文件转为字节流
     */
    public final byte[] readFile(File file) {
        // try-with-resources closes the file stream. Any failure, such as a missing file, prints
        // the stack trace and returns null.
        try (FileInputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下载文件
     */
    public final void downloadFile(final String url, final String saveFileName,
                              final Map<String, String> headers,
                              final int connectTimeout,
                              final int readTimeout,
                              final Callback callback) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection conn;
        try {
            URL reqUrl = new URL(url);
            // The prefix test is case-sensitive. https URLs get the hostname verifier and use the
            // default proxy selection, while every other URL bypasses proxies.
            if (url.startsWith("https")) {
                conn = (HttpsURLConnection) reqUrl.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
            }else {
                conn = (HttpURLConnection) reqUrl.openConnection(Proxy.NO_PROXY);
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(connectTimeout == 0 ? 60000 : connectTimeout);
            conn.setReadTimeout(readTimeout == 0 ? 60000 : readTimeout);
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Asking for identity encoding keeps the server from compressing the body, so
            // Content-Length matches the bytes read and progress is computed against it.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Charset", "UTF-8");
            if (headers != null) {
                for (String str : headers.keySet()) {
                    conn.addRequestProperty(str, headers.get(str));
                }
            }
            // No body is sent. With output enabled, the platform connection would turn the GET
            // into a POST.
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    // getContentLength returns -1 when the server sends no length or the length
                    // exceeds an int.
                    int length = conn.getContentLength();
                    final File file = new File(saveFileName);
                    // A bare file name has no parent directory to create.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    inputStream = conn.getInputStream();
                    fileOutputStream = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    int len = 0;
                    // The start time is fixed once, so after the first second has passed, every
                    // later chunk posts a progress event.
                    final long currentTime = System.currentTimeMillis();
                    long totalLength = 0;
                    while ((len = inputStream.read(data)) != -1) {
                        long temCurrentTime = System.currentTimeMillis();
                        totalLength = totalLength + len;
                        fileOutputStream.write(data, 0, len);
                        if (temCurrentTime - currentTime >= 1000) {
                            // For example, 512000 of 1024000 bytes gives 100*512000/1024000 = 50.
                            // The done flag is true only once this reaches 100.
                            final long progress = 100 * totalLength / length;
                            // Progress is posted through TaskExecutor, while writing continues on
                            // this thread.
                            TaskExecutor.getInstance().execute(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress((int) progress, length, progress >= 100 ? true : false);
                                    }
                                }
                            });
                        }
                    }
                    if (callback != null) {
                        // On success the callback receives the saved File object rather than text.
                        callback.onResponse(file, conn.getResponseCode(), 0.0, 0.0);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } finally {
                    // This inner finally closes the streams on the success path. The outer catch
                    // handles failures from connecting and from the status check.
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {
                        if (callback != null)
                            callback.onError(e);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(new Throwable("请求失败 code:" + conn.getResponseCode()));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    //构造请求参数
    public final String buildQueryString(Map<String, Object> map, boolean isEncode) {
        // Returns null for a null or empty map, and also when encoding throws.
        if (map == null || map.size() < 1) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String key : map.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                // String.valueOf turns a null value into the text "null".
                String dataValue = String.valueOf(map.get(key));
                if (isEncode) {
                    // With isEncode set, both key and value are form-encoded, so "a b" becomes
                    // "a+b". The post method passes false.
                    key = URLEncoder.encode(key, "UTF-8");
                    dataValue = URLEncoder.encode(dataValue, "UTF-8");
                }
                sb.append(key).append("=").append(dataValue);
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Both instances are created the first time Holder is accessed. The static block then replaces
     * SYNC's pool with an inline executor, so the pool that SYNC created never receives tasks.
     */
    public static class Holder {
        public static final HttpClientUtils INSTANCE = new HttpClientUtils();
        public static final HttpClientUtils SYNC = new HttpClientUtils();

        static {
            // Runnable::run executes each task on the calling thread, so callbacks fire before
            // get, post and the other methods return.
            SYNC.executor = Runnable::run;
        }

        public static HttpClientUtils getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Each call builds a new verifier that looks up the current default verifier on every check. A
     * later change to HttpsURLConnection's default therefore still applies.
     */
    public static final HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {

            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
