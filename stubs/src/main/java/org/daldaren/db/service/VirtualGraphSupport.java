// Stands in for the platform's graph database: the service that hands out virtual graphs.
package org.daldaren.db.service;

import org.daldaren.db.VirtualGraph;

public interface VirtualGraphSupport {

    /**
     * The memory-persistent virtual graph of the name, the same handle for the same name.
     */
    VirtualGraph getMemoryPersistent(String name);

}
