// Stands in for the platform's graph database: a resource, one node of the in-memory graph.
package org.daldaren.db;

public final class Resource {

    private final long id;

    Resource(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "$" + id;
    }

}
