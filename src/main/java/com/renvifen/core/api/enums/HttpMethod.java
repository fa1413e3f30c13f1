/*
 * The four HTTP verbs a request can be sent with.
 */
package com.renvifen.core.api.enums;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
