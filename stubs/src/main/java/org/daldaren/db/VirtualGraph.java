// Stands in for the platform's graph database: a named virtual graph. Writes made through it land
// in the same in-memory store as every other write.
package org.daldaren.db;

public final class VirtualGraph {

    private final String name;

    VirtualGraph(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
