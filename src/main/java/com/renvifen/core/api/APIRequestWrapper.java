package com.renvifen.core.api;

/**
 * A request DTO: its @Expose fields are the parameters, and toAPIRequest says where and how they
 * are sent.
 */
public abstract class APIRequestWrapper {
    public abstract APIRequest toAPIRequest();
}
