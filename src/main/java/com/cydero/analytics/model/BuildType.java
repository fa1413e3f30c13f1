/*
 * The two build kinds known to the analytics model: debug and production.
 */
package com.cydero.analytics.model;

public enum BuildType {
    DEBUG, PRODUCTION
}
