// Stands in for the platform's collected history subscriptions of a model. With no subscription
// items in the graph, every variable of the experiment is subscribed at the default interval.
package org.daldaren.modeling.subscription;

public class SubscriptionCollectionResult {

    private final double samplingInterval;

    public SubscriptionCollectionResult(double samplingInterval) {
        this.samplingInterval = samplingInterval;
    }

    /**
     * Seconds of simulation time between recorded samples.
     */
    public double getSamplingInterval() {
        return samplingInterval;
    }

}
