package com.renvifen.core.invite.api.v3;

/**
 * One person an invitation goes to; the invitation requests carry lists of them.
 */
public class Invitee {
}
