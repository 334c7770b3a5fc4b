package httpclient;

import com.pellarix.framework.http.RequestHandler;
import com.pellarix.framework.http.RequestParams;
import com.pellarix.framework.http.callback.Callback;

import java.io.File;
import java.util.Map;

/**
 *分发请求到HttpClientUtils
 */
public class RequestDispatcher implements RequestHandler {

    @Override
    public void execute3(RequestParams requestParams, Callback callback) {
        // The method string is matched exactly and case-sensitively against five values; any other
        // value starts no request and never calls the callback.
        if (requestParams.getMethod().equals("GET")) {
            HttpClientUtils.getInstance().get(requestParams.getUrl(), requestParams.getHeaders(), requestParams.getConnectTimeout(), requestParams.getReadTimeout(), callback);
        } else if (requestParams.getMethod().equals("POST")) {
            HttpClientUtils.getInstance().post(requestParams.getUrl(), requestParams.getParams(), requestParams.getHeaders(), requestParams.getConnectTimeout(), requestParams.getReadTimeout(), callback);
        } else if (requestParams.getMethod().equals("POSTJSON")) {
            HttpClientUtils.getInstance().postJson(requestParams.getUrl(), requestParams.getParams(), requestParams.getHeaders(), requestParams.getConnectTimeout(), requestParams.getReadTimeout(), callback);
        } else if (requestParams.getMethod().equals("POSTFILE")) {
            // Each file entry becomes its own upload task sharing one callback, so the callback
            // fires once per file. The map key is sent as that part's filename.
            Map<String, Object> files = requestParams.getFiles();
            for (Map.Entry<String, Object> entry : files.entrySet()) {
                String key = entry.getKey();
                File file = (File) entry.getValue();
                HttpClientUtils.getInstance().postFile(requestParams.getUrl(), key, requestParams.getParams(), requestParams.getHeaders(), file, requestParams.getConnectTimeout(), requestParams.getReadTimeout(), callback);
            }
        } else if (requestParams.getMethod().equals("DOWNLOAD")) {
            String dir = requestParams.getSaveDir();
            // The save name is appended only when it is non-empty and not the literal text "null".
            // For example, dir "/sdcard/dl" and name "a.apk" give "/sdcard/dl/a.apk"; otherwise
            // saveDir itself is used as the file path.
            if (requestParams.getSaveFileName() != null && requestParams.getSaveFileName().length() > 0 && !"null".equals(requestParams.getSaveFileName())) {
                dir += File.separator + requestParams.getSaveFileName();
            }
            HttpClientUtils.getInstance().request(requestParams.getUrl(), dir, requestParams.getHeaders(), requestParams.getConnectTimeout(), requestParams.getReadTimeout(), callback);
        }
    }

    @Override
    public void release2() {

    }

}
