/*
 * Places in the app from which an invite flow can be started, plus Unknown.
 */
package com.renvifen.core.invite.enums;

public enum InviteContext {
    Unknown,

    Achievement,
    DiceInviteThing,
    EndTurnOverlay,
    GameRequest,
    MainMenu,
    NewGame,
    Promo,

    NewUserFlow,
    IAPScreen,
    InviteAd,
    NotificationAction,
    Leaderboards,
    DeepLink


}
