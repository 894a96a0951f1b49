/*
 * Carries a numeric error code together with a user-facing message. When no message is given, the
 * constructor picks one for the code through messageForCode, reading text from the BaseJuiceBoxApp
 * instance; codes without their own case get ServerClient.defaultErrorMessage. The update-app text
 * is loaded once, when the class is initialized, and kept in a static field. isCode lets callers
 * test any caught object for a given code without casting it first.
 */
package com.renlario.juicebox.model;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.network.ServerClient;

public class JuiceBoxException extends Exception {
    private int code;

    /**
     * Computed once during class initialization, so its value is fixed for as long as the class is
     * loaded.
     */
    public static final String updateAppMessage = loadUpdateAppMessage();

    private static String loadUpdateAppMessage() {
        String message = null;
        try {
            // Any failure here is swallowed so that loading the class cannot fail; the field
            // simply stays null.
            message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_update_app_message);
        } catch (Exception ignore) {

        }
        return message;
    }

    public JuiceBoxException(int code, String message, Throwable cause) {
        // A non-null message always wins; with null, e.g. new
        // JuiceBoxException(ERROR_CANNOT_CONNECT, null, e), the text comes from the case for 1200.
        super(message == null ? messageForCode(code) : message, cause);
        this.code = code;
    }

    /**
     * These lookups are not wrapped in a try, so an exception from getInstance or getString leaves
     * the constructor instead of being swallowed as in loadUpdateAppMessage.
     */
    private static String messageForCode(int code) {
        String message;
        switch (code) {
            case ERROR_INVALID_JSON:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_json_message);
                break;
            case ERROR_INVALID_COMMAND:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_command_message);
                break;
            case ERROR_INVALID_PASSWORD:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_password_message);
                break;
            case ERROR_INVALID_RESET_SESSION:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_reset_session_message);
                break;
            case ERROR_INVALID_RESET_SESSION_EXPIRED:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_expired_reset_session_message);
                break;
            case ERROR_INVALID_RESET_SESSION_OUT_OF_ORDER:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_reset_session_out_of_order_message);
                break;
            case ERROR_INVALID_BAX_ID:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_bax_id);
                break;
            case ERROR_INVALID_DEVICE:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_device);
                break;
            case ERROR_USER_NOT_OWNER:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_user_not_owner_message);
                break;
            case ERROR_NO_PIN_PROVIDED:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_nopin_box_message);
                break;
            case ERROR_INCORRECT_PIN:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_incorrect_pin_message);
                break;
            case ERROR_NOT_CONNECTED:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_notconnected_box_message);
                break;
            case ERROR_INVALID_TOKEN:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_token_message);
                break;
            // Reuses the cached field, so this case yields null if that lookup failed during class
            // initialization.
            case ERROR_UPDATE_APP:
                message = updateAppMessage;
                break;
            case ERROR_CANNOT_CONNECT:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_cannot_connect_message);
                break;
            case ERROR_INVALID_RESPONSE:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_response_message);
                break;
            case ERROR_INVALID_TRANSPORT:
                message = BaseJuiceBoxApp.getInstance().getString(StringResources2.error_invalid_transport_message);
                break;
            // Reached for any code without a case above, such as 0 or a code the server adds
            // later.
            default:
                message = ServerClient.defaultErrorMessage;
                break;
        }
        return message;
    }

    /**
     * These serve as switch labels, so they must stay compile-time constants, and giving two of
     * them the same value would stop messageForCode from compiling.
     */
    public static final int ERROR_INVALID_JSON = 1002;
    public static final int ERROR_INVALID_COMMAND = 1003;
    public static final int ERROR_INVALID_PASSWORD  = 1006;
    public static final int ERROR_INVALID_RESET_SESSION = 1100;
    public static final int ERROR_INVALID_RESET_SESSION_EXPIRED = 1101;
    public static final int ERROR_INVALID_RESET_SESSION_OUT_OF_ORDER = 1102;
    public static final int ERROR_INVALID_BAX_ID = 1004;
    public static final int ERROR_INVALID_DEVICE = 1005;
    public static final int ERROR_USER_NOT_OWNER = 1400;
    public static final int ERROR_NO_PIN_PROVIDED = 1009;
    public static final int ERROR_INCORRECT_PIN = 1500;
    public static final int ERROR_NOT_CONNECTED = 1008;
    public static final int ERROR_INVALID_TOKEN = 1007;
    public static final int ERROR_UPDATE_APP = 1010;
    public static final int ERROR_CANNOT_CONNECT = 1200;
    public static final int ERROR_INVALID_RESPONSE = 1201;
    public static final int ERROR_INVALID_TRANSPORT = 1202;

    public int getCode() {
        return code;
    }

    /**
     * A null or non-JuiceBoxException argument fails the instanceof test and returns false.
     */
    public static boolean isCode(Object v, int code) {
        return v instanceof JuiceBoxException && ((JuiceBoxException)v).code == code;
    }
}
