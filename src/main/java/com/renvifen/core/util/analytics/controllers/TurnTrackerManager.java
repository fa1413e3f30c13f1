/*
 * Each finishTurn call hands one "turn_finished" client event, stamped with the current time, to
 * the shared RenviFenAnalyticsController.
 */
package com.renvifen.core.util.analytics.controllers;

import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

import java.util.Date;

/**
 * Records finished turns in the game's own analytics.
 */
public class TurnTrackerManager {

    public static void finishTurn() {
        RenviFenAnalyticsController.getInstance().log(new ClientEvent("turn_finished", new Date()));
    }
}
