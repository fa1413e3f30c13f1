package com.renvifen.core.achievements;

/**
 * One report of progress on an achievement metric: the metric, how much (one occurrence) and the
 * game it happened in (none for actions outside a game).
 */
public class ProgressDto {
    private final String metric;

    public ProgressDto(String metric) {
        this.metric = metric;
    }

    public String getMetric() {
        return metric;
    }

    public int getQuantity() {
        return 1;
    }

    public String getGameId() {
        return null;
    }
}
