// Stands in for the platform's simulation data source: listeners are told of every step with the
// time and the experiment's current values.
package org.daldaren.simulation.data;

import java.util.Map;

public interface Datasource {

    interface DatasourceListener {

        /**
         * @param values current values by variable id, taken after the step
         */
        void onStep(double time, Map<String, Object> values);

    }

    void addListener(DatasourceListener listener);

    void removeListener(DatasourceListener listener);

}
