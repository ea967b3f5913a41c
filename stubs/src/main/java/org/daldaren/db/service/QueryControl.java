// Stands in for the platform's graph database: the query service.
package org.daldaren.db.service;

import org.daldaren.db.ReadGraph;

public interface QueryControl {

    /**
     * A read graph on the same session that is not tied to the given graph's request.
     */
    ReadGraph getIndependentGraph(ReadGraph graph);

}
