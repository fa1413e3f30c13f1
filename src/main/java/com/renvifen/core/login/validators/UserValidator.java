package com.renvifen.core.login.validators;

import android.util.Patterns;

/**
 * Checks what a user types for an account before it is sent to the server.
 */
public class UserValidator {
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && !password.isEmpty();
    }

    public static boolean isValidUsername(String username) {
        return username != null && !username.trim().isEmpty();
    }
}
