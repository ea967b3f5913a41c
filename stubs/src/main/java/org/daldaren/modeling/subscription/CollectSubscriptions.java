// Stands in for the platform's request that collects the history subscriptions of an experiment's
// model; here every variable at the default sampling interval.
package org.daldaren.modeling.subscription;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.simulation.experiment.IDynamicExperiment;

public class CollectSubscriptions implements Read<SubscriptionCollectionResult> {

    private final double defaultSamplingInterval;

    public CollectSubscriptions(IDynamicExperiment experiment, double defaultSamplingInterval) {
        this.defaultSamplingInterval = defaultSamplingInterval;
    }

    @Override
    public SubscriptionCollectionResult perform(ReadGraph graph) throws DatabaseException {
        return new SubscriptionCollectionResult(defaultSamplingInterval);
    }

}
