/*
 * Sends commands to the charger server and turns its JSON replies into results or
 * JuiceBoxException. sendRequest adds device id, session token, command name and any account token
 * to the caller's JSON, posts it over HttpURLConnection with app and locale headers, parses the
 * reply and passes it through checkResponse. uploadFile posts a single file as a multipart form
 * through a shared OkHttp client and checks the reply the same way. All state is static and shared
 * by every caller: the account token, the app identifiers sent as headers, the logging flags and
 * the session-expired listener. setAppIdentifiers and setAccountToken should run before requests,
 * or the headers go out as empty strings and no account token is attached.
 */
package com.renlario.juicebox.network;

import android.os.SystemClock;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.ProgressRequestBody;
import com.renlario.juicebox.model.StringResources2;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.util.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient {

    /**
     * Only uploadFile uses this shared client; sendRequest opens its own HttpURLConnection each
     * time.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Resolved when the class first loads, so BaseJuiceBoxApp.getInstance() must already return
     * the app by then.
     */
    public static final String defaultErrorMessage =
            BaseJuiceBoxApp.getInstance().getString(StringResources2.default_error_message);

    /**
     * One listener for the whole app; each setSessionExpiredListener call replaces the previous
     * one.
     */
    private static SessionExpiredListener sessionExpiredListener;

    /**
     * Empty until setAppIdentifiers runs, and sent on every request from both sendRequest and
     * uploadFile.
     */
    private static String appBundleId = "";
    private static String appVersion = "";

    /**
     * Added to a request as account_token only when it is non-null and non-empty.
     */
    private static String accountToken;

    private static boolean debugToggle = false;
    private static boolean fileLogging = false;

    /**
     * Picks the error text from the first source that has one: a non-empty error_message, then
     * result.error, then result.message; a missing key there only prints a stack trace. It returns
     * the same object on success and throws otherwise.
     */
    private static JSONObject checkResponse(JSONObject response) throws JuiceBoxException {

        String errorMessage = response.optString("error_message", null);
        if (errorMessage != null && errorMessage.isEmpty()) {
            errorMessage = null;
        }

        if (errorMessage == null && response.has("result")) {
            try {
                errorMessage = response.getJSONObject("result").getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (errorMessage == null && response.has("result")) {
            try {
                errorMessage = response.getJSONObject("result").getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Falls back to 1001 when the reply has no error_code.
        int errorCode = response.optInt("error_code", 1001);

        // "success" may be a boolean or the number 0/1
        Boolean success = response.optBoolean("success", true);
        // optBoolean returns true when the key is absent, so the numeric check runs. For
        // "success": 0, result is 0 and success becomes false. For 1 it stays true, and any other
        // number, or -1 when absent, leaves it unchanged. A literal false skips this block.
        if (success) {
            int result = response.optInt("success", -1);
            if (result > -1 && result < 2) {
                success = (result == 0) ? false : true ;
            }
        }

        if (success && errorMessage == null) {
            return response;
        } else {
            // On code 1010 the listener is told first, and the exception is still thrown
            // afterwards, so callers see both.
            if (errorCode == 1010) {
                if (sessionExpiredListener != null) {
                    sessionExpiredListener.onSessionExpired();
                }
            }
            // errorMessage can be null here when only the success flag marked the failure.
            throw new JuiceBoxException(errorCode, errorMessage, null);
        }
    }

    // Copy of a request with its tokens masked, for logging
    private static JSONObject redactSecrets(JSONObject request) {
        JSONObject copy = new JSONObject();
        try {
            copy = new JSONObject(request.toString());
            if (copy.has("token")) {
                copy.put("token", "***");
            }
            if (copy.has("account_token")) {
                copy.put("account_token", "***");
            }
        } catch (JSONException e) {
            // log whatever could be copied
        }
        return copy;
    }

    /**
     * Always writes to logcat; the file log gets the line only when fileLogging is true.
     */
    protected static void logRequest(JSONObject request) {

        String requestText = redactSecrets(request).toString();
        Log.d("EMW_SERVER_REQUEST", requestText);
        if (fileLogging ) {
            AppLogger.logInfo("EMW_SERVER_REQUEST: " + requestText);
        }
    }

    public static String getApiVersion() {
        return "1.7.2226";
    }

    /**
     * Builds the Accept-Language value; for example "zh_CN" becomes "zh-CN".
     */
    private static String localeTag() {
        String mLocaleTag = Locale.getDefault().toString(); // e.g. "zh_CN"
        mLocaleTag = mLocaleTag.replaceAll("_", "-");
        return mLocaleTag ;
    }


    public static void toggleDebugMode() {
        debugToggle = !debugToggle;
    }

    private static String userAgent() {
        return "Android" + " " + android.os.Build.VERSION.RELEASE;
    }

    public static void setAccountToken(String token) {

        accountToken = token;
    }


    /**
     * Mutates args in place. device_id and token are added only when id and apiToken are non-null,
     * and cmd is always set. A URL, I/O or timeout failure becomes ERROR_CANNOT_CONNECT. An empty
     * or non-JSON body becomes ERROR_INVALID_RESPONSE. Server-reported errors come from
     * checkResponse.
     */
    public static JSONObject sendRequest(String serverEndpoint, JSONObject args,
                                         String cmd, String id, String apiToken)
            throws JuiceBoxException {

        SystemClock.elapsedRealtime();
        OutputStreamWriter w;
        HttpURLConnection c = null;
        JSONObject response;
        try {
            try {
                if (id != null) {
                    args.put("device_id", id);
                }
                if (apiToken != null) {
                    args.put("token", apiToken);
                }
                args.put("cmd", cmd);
                if (accountToken != null && accountToken.length() > 0) {
                    args.put("account_token", accountToken);
                }
            } catch (JSONException e) {
                // impossible
            }
            logRequest(args);

            URL url = new URL(serverEndpoint);
            // Routes through an HTTP proxy whenever ApiEndpoint provides a local socket address.
            if (ApiEndpoint.getLocalSocketAddress() != null) {
                c = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, ApiEndpoint.getLocalSocketAddress()));
            } else {
                c = (HttpURLConnection) url.openConnection();
            }
            // 2 * 60 * 1000 = 120000 ms, giving two minutes each for the connect and read phases.
            c.setConnectTimeout(2 * 60 * 1000);
            c.setReadTimeout(2 * 60 * 1000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-type", "application/json");
            c.setRequestProperty("Cache-Control", "no-cache");
            c.setRequestProperty("User-Agent", userAgent());
            c.setRequestProperty("app-bundle-identifier", appBundleId);
            c.setRequestProperty("app-version", appVersion);
            c.setRequestProperty("api-version", getApiVersion());
            c.setRequestProperty("Accept-Language", localeTag());
            c.setDoInput(true);
            c.setRequestProperty("Accept", "application/json");

            // The body is written as UTF-8 JSON through the output stream before the reply is
            // read.
            w = new OutputStreamWriter(new BufferedOutputStream(c.getOutputStream()), "UTF-8");
            w.write(args.toString());
            w.flush();

            c.connect();
            String responseString = VersionMonitor.readConnection(c);
            if (responseString == null || responseString.isEmpty()) {
                Log.d("EMW_SERVER_ERROR", "invalid server response");
                AppLogger.logErrorResponse(serverEndpoint + "; " + redactSecrets(args), "invalid server response") ;

                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE,
                        "Internal error: invalid server response", null);
            }

            try {
                response = new JSONObject(responseString);
            } catch (JSONException e1) {
                Log.d("EMW_SERVER_ERROR", serverEndpoint + "; cannot parse server response." +
                        " Response: " + responseString);
                AppLogger.logErrorResponse(serverEndpoint + "; " + redactSecrets(args), "cannot parse server response", responseString);
                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE,
                        "Internal error: cannot parse server response", e1);
            }
        } catch (IOException ex) {
            Log.d("EMW_SERVER_ERROR", serverEndpoint + "; Cannot execute request: " + cmd + ": " + ex.getLocalizedMessage());
            AppLogger.logErrorResponse(serverEndpoint + "; " + redactSecrets(args), "Cannot execute request: " + cmd + ": " + ex.getLocalizedMessage()) ;
            throw new JuiceBoxException(JuiceBoxException.ERROR_CANNOT_CONNECT,
                    null, ex);
        } finally {
            // Runs on every path, so the connection is released even when parsing fails.
            if (c != null) {
                c.disconnect();
            }
        }

        // Server-reported errors are checked after the connection is closed, logged with redacted
        // args, and rethrown unchanged.
        try {
            checkResponse(response);
        } catch (JuiceBoxException ex) {
            Log.d("EMW_SERVER_ERROR",
                    String.format("url: %s; Error: %s; Response: %s",
                            serverEndpoint, ex.getLocalizedMessage(), response));
            AppLogger.logErrorResponse(serverEndpoint + "; " + redactSecrets(args), ex.getLocalizedMessage(), response.toString());
            throw ex;
        }
        // Only successful replies reach the response log.
        logResponse(response.toString(), serverEndpoint, cmd) ;

        return response;
    }

    private static void logResponse(String responseText, String serverEndpoint, String cmd) {

        Log.d("EMW_SERVER_RESPONSE", String.format("url: %s; %s: %s", serverEndpoint, cmd, responseText));
        if (fileLogging) {
            AppLogger.logInfo("EMW_SERVER_RESPONSE: " +
                    String.format("url: %s; %s: %s", serverEndpoint, cmd, responseText)) ;
        }
    }

    /**
     * Defaults to image/jpeg. When MimeTypeMap finds an extension, its mapping wins if there is
     * one. Otherwise the text after the last dot is lowercased, so "scan.PDF" gives
     * application/pdf and "x.png" gives image/png. Any exception leaves the default.
     */
    public static String getMimeType( String url ) {

        String type = "image/jpeg";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url) ;
            if (extension != null && extension.length() > 0 ) {
                String mapped = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mapped != null) {
                    type = mapped;
                }
            } else {
                String[] split = url.split("\\.");
                String ext = split[split.length-1].toLowerCase();
                if (ext.equals("pdf") ) {
                    type = "application/pdf";
                } else if (ext.equals("png") ) {
                    type = "image/png";
                }
            }

        } catch ( Exception e ) {

        }
        return type ;
    }

    /**
     * Sends the file as the form part "images[0]", wrapped in ProgressRequestBody so the listener
     * can follow the upload. The request carries no JSON args or tokens, only the common headers.
     * Unlike sendRequest, neither the request nor the reply is logged.
     */
    public static JSONObject uploadFile( String serverEndpoint, File file, ProgressRequestBody.ProgressListener progressListener)
            throws JuiceBoxException {

        SystemClock.elapsedRealtime();
        JSONObject response;
        try {

            RequestBody requestBody;

            MultipartBody.Builder mpEntityBuilder = new MultipartBody.Builder();
            mpEntityBuilder.setType(MultipartBody.FORM);
            mpEntityBuilder.addFormDataPart("images[0]", file.getName(),
                    RequestBody.create(MediaType.parse(getMimeType(file.getPath())), file));


            requestBody = new com.renlario.juicebox.model.ProgressRequestBody(mpEntityBuilder.build(), progressListener);

            Request request = new Request.Builder()
                    .url(serverEndpoint)
                    .post(requestBody)
                    .addHeader("User-Agent", userAgent())
                    .addHeader("app-bundle-identifier", appBundleId)
                    .addHeader("app-version", appVersion)
                    .addHeader("api-version", getApiVersion())
                    .addHeader("Accept-Language", localeTag())
                    .build();

            Log.d("Header", request.headers().toString());


            Response httpResponse = httpClient.newCall(request).execute();

            // isSuccessful covers HTTP 200–299; the response is closed before throwing so the
            // connection is released.
            if (!httpResponse.isSuccessful()) {
                httpResponse.close();
                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE, "Internal error: invalid server", null);
            }

            // string() reads the whole body and closes it.
            String responseText = httpResponse.body().string();
            if (responseText == null || responseText.isEmpty()) {
                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE, "Internal error: invalid server", null);
            }

            try {
                response = new JSONObject(responseText);
            } catch (JSONException e1) {
                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE, "Internal error: can't parse Json from server response", e1);
            }
        } catch (IOException ex) {
            Log.e("ServerAPI", serverEndpoint + "; Cannot execute request: " + "upload_file" + ": " + ex.getLocalizedMessage());
            throw new JuiceBoxException(JuiceBoxException.ERROR_CANNOT_CONNECT,
                    null, ex);
        }

        // Server-reported errors, including code 1010 with its listener call, propagate from here
        // without extra logging.
        checkResponse(response);

        return response;
    }

    /**
     * Sets the values sent in the app-bundle-identifier and app-version headers.
     */
    public static void setAppIdentifiers(String bundleIdentifier, String version) {
        appBundleId = bundleIdentifier;
        appVersion = version;
    }

    /**
     * Passing null stops expiry notifications, since checkResponse checks for null.
     */
    public static void setSessionExpiredListener(SessionExpiredListener listener) {
        sessionExpiredListener = listener;
    }

    public static String getAccountToken() {
        return accountToken;
    }
}
