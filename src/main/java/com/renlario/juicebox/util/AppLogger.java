/*
 * Static log4j wrapper that writes level-tagged messages to a rolling file in app storage and to
 * logcat. init must run first. Until it succeeds, every log call is dropped, because each one
 * checks the shared logger field. After each successful write, the whole file is re-read and
 * passed to logListener when one is set. Other helpers format request and response messages, read
 * the file, empty it, or share it through a FileProvider chooser intent.
 */
package com.renlario.juicebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AppLogger {

    /**
     * Null until init succeeds; logError, logWarning and logInfo all return early while it is
     * null.
     */
    private static Logger logger;
    private static StringResultListener logListener;
    private static Context appContext;
    private static final LogConfigurator configurator;

    static {
        configurator = new LogConfigurator();
    }

    /**
     * If configuring log4j throws, the method returns before logger is set, so later logging does
     * nothing instead of failing.
     */
    public static void init(Context context) {
        appContext = context;
        try {
        // Writes date, level and message lines to a file that rolls over at 512,000 bytes (1024 ×
        // 500), keeping one backup.
        configure("%d - %p : %m%n\n", 1, 1024 * 500);
        } catch (Exception ex) {
            ex.printStackTrace();

            return;
        }
        logger = Logger.getLogger("logger_name");
    }

    private static String getLogFilePath() {
        // Needs appContext, so calling this before init throws a NullPointerException.
        return appContext.getFilesDir().getAbsolutePath() + "/ev_juice_net/Logs/" + "EMWlog.log";
    }

    public static void logWiConnectResponse(String msg) {
        AppLogger.logInfo("WiConnect response: " + msg);
    }

    public static void logError(String msg) {
        if (logger == null)
            return;

        try {
            logger.error(msg);
            notifyLogListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWiConnectError(String msg) {
        AppLogger.logError("WiConnect error: " + msg);
    }

    public static void logWarning(String msg) {
        if (logger == null)
            return;

        try {
            logger.warn(msg);
            notifyLogListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWiConnectWarning(String msg) {
        AppLogger.logWarning("WiConnect error: " + msg);
    }

    public static void logErrorResponse(String request, String statusLine, String response) {
        AppLogger.logError(formatLogMessage(request, statusLine, response));
    }

    /**
     * Returns null rather than a File when nothing exists at the path, so callers must check for
     * null.
     */
    public static synchronized File getLogFile() {
        File file = new File(getLogFilePath());
        return file.exists() ? file : null;
    }

    /**
     * Reads the full log on every call and passes the text to the listener; a read failure is
     * printed and swallowed so logging itself never throws.
     */
    public static void notifyLogListener() {
        if (logListener == null)
            return;

        try {
            logListener.onResult(readLogContents());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWiConnectErrorResponse(String request, String statusLine) {
        AppLogger.logError("WiConnect error: " + formatLogMessage(request, statusLine, "non"));
    }

    private static void configure(String filePattern, int maxBackupSize, long maxFileSize) {
        configurator.setFileName(getLogFilePath());
        configurator.setMaxFileSize(maxFileSize);
        configurator.setFilePattern(filePattern);
        configurator.setMaxBackupSize(maxBackupSize);
        configurator.setUseLogCatAppender(true);
        configurator.configure();
    }

    /**
     * Locks on the class like getLogFile and clearLogFile, so a read cannot overlap a truncation;
     * returns "" when no file exists.
     */
    public synchronized static String readLogContents() throws IOException {
        File fl = getLogFile();
        if (fl != null) {
            return readFile(fl);
        } else {
            return "";
        }
    }

    public static void logWiConnectInfo(String msg) {
        AppLogger.logInfo("WiConnect : " + msg);
    }

    public static void logInfo(String msg) {
        if (logger == null)
            return;

        try {
            logger.info(msg);
            notifyLogListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logRequest(String url, boolean isPost) {
        if (isPost) {
            AppLogger.logInfo("WiConnect POST request: " + url);
        } else {
            AppLogger.logInfo("WiConnect GET request: " + url);
        }
    }

    /**
     * Adds "\n" back after every line, so the text always ends with a newline; "a\r\nb" comes out
     * as "a\nb\n".
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder fileContent = new StringBuilder();
        String lineData = bufferedReader.readLine();
        while (lineData != null) {
            fileContent.append(lineData).append("\n");
            lineData = bufferedReader.readLine();
        }
        bufferedReader.close();
        return fileContent.toString();
    }

    private static String readFile(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        String fileContent = readStream(fileInputStream);
        fileInputStream.close();
        return fileContent;
    }

    public static void logErrorResponse(String request, String statusLine) {
        AppLogger.logError(formatLogMessage(request, statusLine, "non"));
    }

    /**
     * Builds "statusLine; \nREQUEST: request; \nRESPONSE: response"; null arguments print as
     * "null".
     */
    public static String formatLogMessage(String request, String statusLine, String response) {
        String logString = null;
        try {
            logString = String.format("%s; \nREQUEST: %s; \nRESPONSE: %s", statusLine, request, response);
        } catch (Exception e) {
        }
        return logString;
    }

    /**
     * AUTHORITY + ".provider" must match a FileProvider declared for this app whose paths include
     * the log directory, or getUriForFile throws IllegalArgumentException.
     */
    public static void shareLogFile(Activity activity, String AUTHORITY) {
        File log = AppLogger.getLogFile();
        if (log != null) {
            String email = "logs@mail.example";

            Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            send.putExtra(Intent.EXTRA_SUBJECT, "EMW JuiceNet Log");

            Uri logUri = FileProvider.getUriForFile(activity, AUTHORITY + ".provider", log);

            ArrayList<Uri> files = new ArrayList<>();
            files.add(logUri);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            // Lets the chosen mail app read the content URI without any file-system permission of
            // its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(send, "Send email..."));
        } else {
            Toast.makeText(activity, "Can't find log file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opening a PrintWriter on a file truncates it to zero length, so closing it at once empties
     * the log but keeps the file.
     */
    public static synchronized void clearLogFile() {
        File log = AppLogger.getLogFile();
        if ((log != null) && log.exists()) {
            try {
                PrintWriter pr = new PrintWriter(log);
                pr.close();
            } catch (FileNotFoundException e) {
                logError(e.getMessage());
            }
        }
    }
}
