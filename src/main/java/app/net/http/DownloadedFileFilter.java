/*
 * Turns the saved path text of a download into a File, with null or empty text giving null.
 */
package app.net.http;

import java.io.File;

import parse.ResultFilter;

/**
 * 下载结果：原生返回的保存路径转成 File，空结果为 null
 */
public class DownloadedFileFilter extends ResultFilter<String, File> {

    @Override
    public File filter(String path) {
        return path != null && path.length() >= 1 ? new File(path) : null;
    }
}
