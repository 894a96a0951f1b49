/*
 * Checked failure types thrown by the form checks. Catching each subtype lets a caller stop at the
 * first bad field.
 */
package com.renlario.juicebox.rewards;

public class ValidationException extends Throwable {
    public static class InvalidPhoneException extends ValidationException {
    }

    public static class InvalidEmailException extends ValidationException {
    }

    public static class BlankFieldException extends ValidationException {
    }
}
