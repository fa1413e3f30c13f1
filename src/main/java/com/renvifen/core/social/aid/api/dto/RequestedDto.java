package com.renvifen.core.social.aid.api.dto;

/**
 * A friend asking this player for aid. It carries the same fields as aid received.
 */
public class RequestedDto extends AcceptedDto
{
}
