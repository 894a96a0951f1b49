/*
 * Stores and reads the user's name and email in the app instance's private USER_DATA_PREFERENCE
 * preferences. saveUserInfo writes only fields that have text, so blank form values leave earlier
 * ones in place, and the getters return null for anything never saved.
 */
package com.renlario.juicebox.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.model.RegistrationForm;

public class UserPrefs {
    public static void saveUserInfo(RegistrationForm registrationForm) {
        if (registrationForm.getFirstName() != null && !registrationForm.getFirstName().isEmpty()) {
            if (registrationForm.getLastName() != null && !registrationForm.getLastName().isEmpty()) {
                // When both names are present they are joined with one space, so "A" and "B" give
                // "A B"; a blank last name stores the first name alone.
                saveName(registrationForm.getFirstName() + " " + registrationForm.getLastName());
            } else {
                saveName(registrationForm.getFirstName());
            }
        }
        if (registrationForm.getEmail() != null && !registrationForm.getEmail().isEmpty()) {
            saveEmail(registrationForm.getEmail());
        }
    }

    public static String getEmail() {
        return preferences().getString("USER_EMAIL", null);
    }

    public static String getUserName() {
        return preferences().getString("USER_NAME", null);
    }

    private static void saveName(String s) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("USER_NAME", s);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    private static void saveEmail(String s) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("USER_EMAIL", s);
        editor.apply();
    }

    private static SharedPreferences preferences() {
        return JuiceBoxApp.getInstance().getSharedPreferences("USER_DATA_PREFERENCE", Context.MODE_PRIVATE);
    }
}
