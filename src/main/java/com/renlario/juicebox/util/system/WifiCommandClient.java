/*
 * Sends text commands to the device at a fixed local address over HTTP and turns its JSON replies
 * into strings or WifiCommandException. Every public command helper goes through sendCommand or
 * sendCommandWithLog into executeCommand. executeCommand chooses GET or POST, reads the whole
 * body, lets parseResponse accept or reject the device's code and maps transport failures to
 * localized messages. setWifiCredentials builds an "nve wifi" command, derives a PBKDF2 key for
 * most security types and retries through sendCredentialsWithRetry. Commands that carry an SSID or
 * password run with logging off.
 */
package com.renlario.juicebox.util.system;

import android.os.SystemClock;
import android.util.Log;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;
import com.renlario.juicebox.network.ApiEndpoint;
import com.renlario.juicebox.util.AppLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiCommandClient {

    //region Logic

    public static String setWifiCredentials(WifiNetwork network, String password) throws WifiCommandException {
        return sendCredentialsWithRetry(network, password, 0);
    }


    /**
     * Looks the name up in a fixed list, so "WPA2-AES" gives 4. The empty name and any unknown
     * name both give 0.
     */
    public static Integer securityTypeIndex(String securityType) {
        String[] securityTypes = {
                "", "WEP", "WPA-AES", "WPA-TKIP", "WPA2-AES", "WPA2-Mixed", "WPA2-TKIP"
        };
        List<String> securityList = new ArrayList<>(Arrays.asList(securityTypes));

        Integer index = securityList.indexOf(securityType);
        return (index == -1) ? 0 : index;
    }
    //endregion

    public static final int cantConnectMessageId = StringResources2.cant_connect_to_device;
    public static final int internalErrorMessageId = StringResources2.internal_error_wlan_util;

    public static String loadBoxId() throws WifiCommandException {
        // GET commands travel in the URL path, so their spaces are sent as %20, while POST
        // commands go in a JSON body and keep literal spaces.
        String boxId = sendCommand("get%20email.name_address", false, 5000);
        // Removes CRLF pairs inside the parsed reply value; readLine has already dropped line
        // breaks between body lines.
        boxId = boxId.replaceAll("\\r\\n", "");
        Log.d("MyLog", "response loadBoxID " + boxId);
        return boxId;
    }

    public static String loadOsVersion() throws WifiCommandException {
        String softId = sendCommand("get%20system.version", false, 5000);
        softId = softId.replaceAll("\\r\\n", "");
        Log.d("MyLog", "response loadOSVersion " + softId);
        return softId;
    }

    public static String scanWlans() throws WifiCommandException {
        // Runs with logging off and a 10 s timeout. A reply that parses to no networks is turned
        // into a localized failure.
        String response = sendCommandWithLog("wlan_scan%20-v", false, 10000, false);

        if (WifiNetwork.parseScanLines(response).isEmpty()) {
            throw new WifiCommandException(BaseJuiceBoxApp.getInstance().getString(StringResources2.cant_load_wlans));
        }
        return response;
    }

    public static String reboot() throws WifiCommandException {
        return sendCommand("reboot", true, 5000);
    }

    public static String saveSettings() throws WifiCommandException {
        return sendCommand("save", true, 15000);
    }

    public static String enableWlan() throws WifiCommandException {
        return sendCommand("set wl o e 1", true, 15000);
    }

    /**
     * Retries by recursion: retryCount 0, 1 and 2 each send the command, and a call with 3 throws
     * the wrong-credential message, so at most three attempts run. A transport error or a reply
     * without "Success" moves on to the next count. An error whose text contains "Command failed"
     * ends the loop at once with a localized message.
     */
    private static String sendCredentialsWithRetry(WifiNetwork network, String password, int retryCount) throws WifiCommandException {
        // A retry is pointless once the phone has left the JuiceBox hotspot
        try {
            // Only WifiCommandException escapes this check. Any other exception from the status
            // lookup is printed, and the attempt goes ahead.
            if (retryCount > 0 && !DeviceRequestQueue.requireInstance().isOnJuiceNetWifi()) {
                throw new WifiCommandException(BaseJuiceBoxApp.getInstance().getString(StringResources2.wlan_util_lost_connection));
            }
        } catch (WifiCommandException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (retryCount >= 3) {
            throw new WifiCommandException(BaseJuiceBoxApp.getInstance().getString(StringResources2.wlan_util_wrong_credential));
        }

        String response;
        try {
            String command;
            // Type 0 sends no password and type 1 sends the password as typed. Every other type
            // sends the 64-hex-character PBKDF2 key derived with the SSID as salt.
            if (network.getSecurityType() == 0)
                command = String.format("nve wifi \"%s\" %s %d", network.getSsid(), network.getBssid(), network.getChannel());
            else if (network.getSecurityType() == 1) {
                command = String.format("nve wifi \"%s\" %s %d %d %s",
                        network.getSsid(), network.getBssid(), network.getChannel(),
                        network.getSecurityType(), password);
            } else {
                command = String.format("nve wifi \"%s\" %s %d %d %s",
                        network.getSsid(),
                        network.getBssid(),
                        network.getChannel(),
                        network.getSecurityType(),
                        encryptPassword(network.getSsid(), password));
            }

            // Logging stays off, so the password or derived key is not passed to AppLogger. Each
            // attempt waits at most 3.5 s.
            response = sendCommandWithLog(command, true, 3500, false);
        } catch (WifiCommandException e) {
            if (e.getLocalizedMessage().contains("Command failed"))
                throw new WifiCommandException(BaseJuiceBoxApp.getInstance().getString(StringResources2.command_failed_text));
            // Other errors, such as a timeout reported with the cannot-connect text, try again
            // with the next count.
            return sendCredentialsWithRetry(network, password, retryCount + 1);
        }

        // This check also catches the empty string that executeCommand returns when reading fails
        // after a 200 status.
        if (!response.contains("Success")) {
            return sendCredentialsWithRetry(network, password, retryCount + 1);
        }
        return response;
    }

    public static String setPassphrase(String password) throws WifiCommandException {
        String command = String.format("set wl p \"%s\"", password);
        return sendCommandWithLog(command, true, 15000, false);
    }

    public static String setSsid(String ssid) throws WifiCommandException {
        String command = String.format("set wl s \"%s\"", ssid);
        return sendCommandWithLog(command, true, 15000, false);
    }

    //region Networking
    private static String executeCommand(String cmdStr, Boolean post, int timeout, boolean enableLogging) throws WifiCommandException {
        SystemClock.elapsedRealtime();

        String response = "";
        int responseCode = 0;
        URL url;

        HttpURLConnection httpURLConnection = null;
        try {
            // GET puts the command in the URL path. POST uses the bare path with a JSON body
            // holding flags 0 and the command.
            if (!post) {
                url = new URL("http://10.10.10.1/command/" + cmdStr);
            } else {
                url = new URL("http://10.10.10.1/command/");
            }

            // When ApiEndpoint supplies a local socket address, the request goes through it as an
            // HTTP proxy; otherwise it connects directly.
            httpURLConnection = ApiEndpoint.getLocalSocketAddress() != null
                    ? (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, ApiEndpoint.getLocalSocketAddress()))
                    : (HttpURLConnection) url.openConnection();

            // The same timeout bounds both the connect and each read, for example 5000 ms for
            // loadBoxId.
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setReadTimeout(timeout);

            if (post) {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-type", "application/json");
                httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setDoOutput(true);

                JSONObject jBody = new JSONObject();
                jBody.put("flags", 0);
                jBody.put("command", cmdStr);
                // The body may carry credentials, so it is only logged when logging is enabled
                if (enableLogging) {
                    Log.d("WiConnect POST request:", String.valueOf(jBody));
                    AppLogger.logRequest(jBody.toString(), post);
                }

                OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(httpURLConnection.getOutputStream()), "UTF-8");
                out.write(jBody.toString());
                out.flush();
            } else {
                Log.d("WiConnect GET request:", String.valueOf(httpURLConnection.getURL()));
                if (enableLogging) {
                    AppLogger.logRequest(cmdStr, post);
                }
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Accept", "application/json");
            }

            // Connect to the device
            httpURLConnection.connect();
            // The status is read before the body so the catch blocks can see it. For error
            // statuses, getInputStream throws an IOException, which is handled below.
            responseCode = httpURLConnection.getResponseCode();

            // Wait for response
            BufferedReader r = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder total = new StringBuilder();
            String line;
            // readLine drops line terminators, so the body is concatenated into a single line.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }

            r.close();
            response = total.toString();

            if (response == null || response.isEmpty()) {
                AppLogger.logErrorResponse(cmdStr, getInternalErrorMessage());
                throw new WifiCommandException(getInternalErrorMessage());
            }

        } catch (IOException e) {
            String error = (e.getMessage() == null || e.getMessage().isEmpty()) ? getNetworkErrorMessage() : e.getMessage();
            Log.d("WiConnect error: ", error);
            AppLogger.logWiConnectErrorResponse(cmdStr, error);
            // A 200 status followed by a read failure returns "" without parsing. Any other I/O
            // failure throws the cannot-connect message.
            if (responseCode == 200) {
                return "";
            } else {
                throw new WifiCommandException(getNetworkErrorMessage());
            }

        } catch (Exception e) {
            String error = (e.getMessage() == null || e.getMessage().isEmpty()) ? getNetworkErrorMessage() : e.getMessage();
            Log.d("WiConnect error: ", error);
            AppLogger.logWiConnectErrorResponse(cmdStr, error);
            throw new WifiCommandException(getNetworkErrorMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        Log.d("WiConnect response:", String.valueOf(response));
        AppLogger.logWiConnectResponse(response);

        // Parsing runs before the status check, so a non-200 reply that carries a rejected device
        // code surfaces that code's message. A body that is not JSON becomes the internal-error
        // message.
        String result = parseResponse(response);
        if (result == null) {
            throw new WifiCommandException(getInternalErrorMessage());
        }

        // A parsable body with an accepted code but a status other than 200 throws, using the raw
        // body as the message.
        if (responseCode != 200) {
            throw new WifiCommandException(response);
        }

        return result;
    }


    /**
     * Derives the key with PBKDF2-HMAC-SHA1, using the SSID's UTF-8 bytes as salt, 4096 iterations
     * and 32 output bytes. These are the parameters WPA and WPA2 use for a passphrase, and the
     * result is 64 lowercase hex characters.
     */
    public static String encryptPassword(String salt, String password) {
        byte[] saltBytes = salt.getBytes(Charset.forName("UTF-8"));
        byte[] encrypted;
        try {
            encrypted = pbkdf2(password.toCharArray(), saltBytes, 4096, 32);
        } catch (Exception e) {
            e.printStackTrace();
            return password;
        }

        return org.apache.commons.codec.binary.Hex.encodeHexString(encrypted).toLowerCase();
    }

    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        // PBEKeySpec takes the key length in bits, so 32 bytes become 256.
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return skf.generateSecret(spec).getEncoded();
    }

    public static String startUpdate(boolean multiModule) throws WifiCommandException {
        // Both update commands are POSTs with a 5 s timeout; multiModule selects the dfuu command
        // instead of "ota".
        return multiModule ? sendCommand("dfuu -i wlan --multi", true, 5000) :
                sendCommand("ota", true, 5000);
    }


    public static String sendCommand(String cmdStr, Boolean post, int timeout) throws WifiCommandException {
        // Shortcut with logging on. Commands that carry credentials call sendCommandWithLog with
        // logging off instead.
        return sendCommandWithLog(cmdStr, post, timeout, true);
    }

    public static String sendCommandWithLog(String cmdStr, Boolean post, int timeout, boolean enableLogging) throws WifiCommandException {
        return executeCommand(cmdStr, post, timeout, enableLogging);
    }
    //endregion

    private static String getNetworkErrorMessage() {
        return BaseJuiceBoxApp.getInstance().getString(cantConnectMessageId);
    }

    private static String getInternalErrorMessage() {
        return BaseJuiceBoxApp.getInstance().getString(internalErrorMessageId);
    }


    private static String parseResponse(String response) throws WifiCommandException {
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing "code" defaults to -101 and is accepted, like 0, 10 and 11. Any other code
            // throws with the device's "response" text.
            Integer errorCode = jObj.optInt("code", -101);
            // getString throws JSONException when "response" is absent. Such a reply therefore
            // returns null, which becomes the internal-error message.
            String errorMessage = jObj.getString("response");
            if (errorCode == -101 || errorCode == 0 || errorCode == 10 || errorCode == 11) {
                return errorMessage;
            } else {
                if (errorMessage == null)
                    errorMessage = BaseJuiceBoxApp.getInstance().getString(StringResources2.wlan_util_cant_execute);
                throw new WifiCommandException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
