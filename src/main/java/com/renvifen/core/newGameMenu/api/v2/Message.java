package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.jarcore.chat.datasource.V2MessagesGetResponseDto;

/**
 * A chat message delivered with a game; the same shape as the messages endpoint sends.
 */
public class Message extends V2MessagesGetResponseDto {
}
