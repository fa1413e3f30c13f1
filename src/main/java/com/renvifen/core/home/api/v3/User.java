/*
 * Holds a player's profile fields and saves and loads them through the app's storage, keyed by the
 * user id. save takes the key from getUserId at the moment it is called, and get looks an entry up
 * by the same long key with User as the expected type, so the id has to be set before a user is
 * saved.
 */
package com.renvifen.core.home.api.v3;

import com.renvifen.core.Application;

import java.io.Serializable;

/**
 * A player as the server describes one, kept on the device by user id.
 */
public class User implements Serializable {
    private long userId;
    private String name;
    private String displayName;
    /**
     * Has no setter here, so it keeps whatever the object was filled with, 0 otherwise.
     */
    private int level;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;

    /**
     * The stored user with this id, or null.
     */
    public static User get(long userId) {
        // The class argument tells the storage which type to read back for this key.
        return Application.getStorage().get(userId, User.class);
    }

    public static void save(User user) {
        // The key is read at save time, so setUserId must come first; a user whose id was never
        // set is stored under 0.
        Application.getStorage().put(user.getUserId(), user);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getLevel() {
        return level;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    public void setPictureUrlSmall(String pictureUrlSmall) {
        this.pictureUrlSmall = pictureUrlSmall;
    }

    public void setPictureUrlLarge(String pictureUrlLarge) {
        this.pictureUrlLarge = pictureUrlLarge;
    }
}
