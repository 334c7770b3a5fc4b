/*
 * Writes log messages as text lines to one file per day under logDir, the file name being the
 * current date as yyyy-MM-dd in the default time zone. log turns each message string into a
 * LogRecord, and write checks today's date against the date of the open DailyFile, closing and
 * reopening it when they differ, before appending the line. The constructor first deletes entries
 * in logDir whose last modification is older than maxAge milliseconds. DailyFile and LogRecord are
 * inner classes, so they read the exporter's logDir.
 */
package exporter;

import com.pellarix.framework.log.Exporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FileExporter extends Exporter {

    public String logDir;
    public DailyFile file;
    /**
     * Compared in milliseconds against now minus each file's lastModified.
     */
    public long maxAge;        //开发者自定义的最大保留时长

    public FileExporter(String logDir, long maxAge) {
        this.logDir = logDir;
        this.maxAge = maxAge;
        file = new DailyFile();
        // Cleanup happens here; write never calls it, so files that age during a long run stay
        // until cleanOldFiles is called again.
        cleanOldFiles();        //清理旧日志
    }

    @Override
    public void log(int priority, String tag, String[] message, String[] extra, long time) {
        // Every string becomes its own line with the same time, priority and tag; extra is not
        // written.
        for (String line : message) {
            write(new LogRecord(time, priority, tag, line));
        }
    }

    public final String today() {
        // The file is chosen by the wall clock, not by the record's time, so a record stamped
        // before midnight but written after it goes into the next day's file.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(System.currentTimeMillis()));
    }

    public final void write(LogRecord line) {
        // date is null before the first open and after any failed open, so every later write
        // retries opening. A new day closes the old day's file and opens one for today.
        String date = today();
        if (!date.equals(file.getDate())) {       //还没创建文件，中途创建失败了，或已到新的一天
            if (file.isOpen()) {
                file.close();
            }
            // A failed open drops this record; because open resets date to null, the next write
            // tries again.
            if (!file.open(date)) {
                return;
            }
        }

        file.writeLine(line.toLine());
    }

    /**
     * Holds at most one writer; open sets writer, date and file together and close clears them
     * together.
     */
    public class DailyFile {
        public String date;
        public BufferedWriter writer;
        public File file;

        public DailyFile() {
        }

        /**
         * The fields are cleared even when close throws, so a half-closed writer is never reused;
         * false only comes from that IOException.
         */
        public boolean close() {
            boolean ret = true;
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
                writer = null;
                date = null;
                file = null;
            }
            return ret;
        }

        public boolean isOpen() {
            return writer != null;
        }

        public String getDate() {
            return date;
        }

        /**
         * The file is opened in append mode, so a restart on the same day continues the existing
         * file instead of truncating it.
         */
        public boolean open(String date) {
            this.date = date;
            file = new File(logDir, date);
            if (!file.exists()) {
                try {
                    File folder = file.getParentFile();
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    this.date = null;
                    file = null;
                    return false;
                }
            }
            try {
                writer = new BufferedWriter(new FileWriter(file, true));
            } catch (Exception e) {
                e.printStackTrace();
                this.date = null;
                file = null;
                return false;
            }
            return true;
        }

        /**
         * Flushing after every line puts each record on disk at once; an IOException is printed
         * and the line is lost.
         */
        public void writeLine(String line) {
            try {
                writer.write(line);
                writer.newLine();
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final class LogRecord {
        // Header
        public long timestamp;
        public int level;
        public String tag;
        // Body
        public String message;

        public LogRecord(long timestamp, int level, String tag, String message) {
            this.timestamp = timestamp;
            this.level = level;
            this.tag = tag;
            this.message = message;
        }

        public String toLine() {
            // E.g. level 3, tag "Net", message "ok" gives "<yy-MM-dd HH:mm:ss>--3--Net:ok".
            return header() + message;
        }

        public String header() {
            return formatTime(timestamp) + "--" + level + "--" + tag + ":";
        }

        public final String formatTime(long timestamp) {
            return new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA).format(timestamp);
        }
    }

    /**
     * 清理日志
     */
    public final void cleanOldFiles() {
        //日志保留时长设为 0 或负数都不生效
        if (maxAge <= 0L) {
            return;
        }
        // E.g. with maxAge 86400000 (one day), a file last modified 25 hours ago is deleted and
        // one from 23 hours ago is kept.
        long maxAnchor = System.currentTimeMillis();
        File logRoot = new File(logDir);
        File[] files = logRoot.listFiles();
        // listFiles gives null when logDir is missing or not a directory; then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File logFile : files) {
            if (maxAnchor - logFile.lastModified() > maxAge) {
                logFile.delete();
            }
        }
    }
}
