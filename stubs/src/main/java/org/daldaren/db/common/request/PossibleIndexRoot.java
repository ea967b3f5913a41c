// Stands in for the platform's graph database: the nearest index root (a model) up the PartOf
// chain of a resource, the resource itself included; null when there is none.
package org.daldaren.db.common.request;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.layer0.Layer0;

public class PossibleIndexRoot implements Read<Resource> {

    private final Resource resource;

    public PossibleIndexRoot(Resource resource) {
        this.resource = resource;
    }

    @Override
    public Resource perform(ReadGraph graph) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        for (Resource r = resource; r != null; r = graph.getPossibleObject(r, L0.PartOf)) {
            if (graph.hasStatement(r, L0.InstanceOf, L0.IndexRoot))
                return r;
        }
        return null;
    }

}
