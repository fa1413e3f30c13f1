package com.renvifen.jarcore.login.datasource;

/**
 * Credentials stored earlier for this game's automatic login: whose account, the key to sign in
 * with, and whether the account is linked to Facebook.
 */
public class AutologinGetResponse {
    private long userId;
    private String secretKey;
    private String name;
    private boolean hasFacebook;

    public long getUserId() {
        return userId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getName() {
        return name;
    }

    public boolean hasFacebook() {
        return hasFacebook;
    }
}
