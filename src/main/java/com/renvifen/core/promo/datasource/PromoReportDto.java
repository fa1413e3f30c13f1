/*
 * Holds a report body made of step updates, each tying a step name and chosen response key to a
 * message id with an integer step status.
 */
package com.renvifen.core.promo.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PromoReportDto {
    private static final String TAG = PromoReportDto.class.getCanonicalName();

    public static class Update {
        @Expose private String step;
        @Expose private String responseKey;
        @Expose private int stepStatus;
        @Expose private String messageId;

        public Update(String step, String responseKey, int stepStatus, String messageId) {
            this.step = step;
            this.responseKey = responseKey;
            this.stepStatus = stepStatus;
            this.messageId = messageId;
        }
    }

    @Expose private List<Update> updates;

    public PromoReportDto(List<Update> updates) {
        // Keeps the caller's list reference as given; nothing here copies it.
        this.updates = updates;
    }
}
