/*
 * Invite credit schemes, each with a fixed integer code; fromValue scans the constants for a
 * matching code and throws IllegalArgumentException for any other code, such as 5.
 */
package com.renvifen.core.invite.enums;

public enum CreditType {
    NONE(0),
    BATCH_INVITE_SEND(1),
    PER_INVITE_SEND(2),
    PER_INVITE_SIGNUP(3),
    PER_INVITE_SEND_AND_PER_INVITE_SIGNUP(4);

    private int value;

    private CreditType(int value) {
        this.value = value;
    }

    public static CreditType fromValue(int value) throws IllegalArgumentException {
        for (CreditType type : CreditType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException(String.format("Invalid CreditType value %d", value));
    }
}
