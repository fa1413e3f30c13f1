/*
 * Maps numeric push codes from the server to notification kinds, each with a flag for whether it
 * plays sound.
 */
package com.renvifen.core.push;

public enum PushType {
    UNKNOWN(0, false),
    TURN(100),
    INVITE(101),
    FORFEIT(102),
    NUDGE(103),
    MESSAGE_NEW(200),
    SOCIAL_PUSH(300),
    PROMO(400, false),
    TOURNAMENT_INVITE(501),
    ADMIN_BROADCAST(1000, false),
    ADMIN_TEST(1001, false),
    ADMIN_MAINTENANCE(1002, false);

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Constants built with the one-argument constructor keep this default of true; UNKNOWN, PROMO
     * and the three ADMIN types set it false.
     */
    private boolean soundEnabled = true;

    public boolean isSoundEnabled() {
        return soundEnabled;
    }


    PushType(int value) {
        this.value = value;
    }

    PushType(int value, boolean soundEnabled) {
        this.value = value;
        this.soundEnabled = soundEnabled;
    }


    /**
     * Linear scan over all constants; a code that matches none, such as 999, yields UNKNOWN
     * instead of throwing.
     */
    public static PushType valueOf(int value) {
        for (PushType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return UNKNOWN;  // fall back
    }
}
