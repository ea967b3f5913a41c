// Stands in for the platform's graph database: a write request with a result. A request given a
// virtual graph writes into the same in-memory store as any other.
package org.daldaren.db.common.request;

import org.daldaren.db.VirtualGraph;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;

public abstract class WriteResultRequest<T> {

    public WriteResultRequest() {
    }

    public WriteResultRequest(VirtualGraph provider) {
    }

    public abstract T perform(WriteGraph graph) throws DatabaseException;

}
