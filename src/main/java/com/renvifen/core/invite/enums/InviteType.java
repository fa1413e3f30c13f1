/*
 * Invite channels with integer codes 1, 3 and 5; fromValue maps a code back by linear search and
 * throws IllegalArgumentException for any other code, such as 2.
 */
package com.renvifen.core.invite.enums;

public enum InviteType {
	SMS(1),
	FACEBOOK(3),
	SMS_AND_FACEBOOK(5);

	private int value;

	private InviteType(int value) {
		this.value = value;
	}

	public static InviteType fromValue(int value) throws IllegalArgumentException {
		for (InviteType type : InviteType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException(String.format("Invalid InviteType value %d", value));
	}
}
