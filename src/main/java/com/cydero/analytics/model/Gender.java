/*
 * The gender values in the analytics model, with UNKNOWN as a third choice.
 */
package com.cydero.analytics.model;

public enum Gender {
    MALE, FEMALE, UNKNOWN
}
