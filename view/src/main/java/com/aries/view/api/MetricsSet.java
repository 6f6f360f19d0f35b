package com.aries.view.api;

import com.aries.view.api.data.Metrics;

/** The metric names the Open API serves: in "metrics" and, as before, at the top level. */
public class MetricsSet extends Metrics {
    private Metrics metrics;

    public Metrics getMetrics() {
        return metrics;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }
}
