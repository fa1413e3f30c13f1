package com.renvifen.core.util.analytics.datasource;

import java.util.Date;

/**
 * An event for the game's own analytics: its name and when it happened.
 */
public class ClientEvent {
    private final String name;
    private final Date date;

    public ClientEvent(String name, Date date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }
}
