/*
 * The stages of an ad that analytics events can report, from request to click.
 */
package com.cydero.analytics.model;

public enum AdEvent {
    REQUEST, LOADED, FAILURE, SHOW, CLICK
}
