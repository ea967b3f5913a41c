// Stands in for the platform's graph database: writing the in-memory graph of a session.
package org.daldaren.db;

import org.daldaren.databoard.binding.Binding;
import org.daldaren.db.common.request.WriteResultRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

public class WriteGraph extends ReadGraph {

    WriteGraph(Session session) {
        super(session);
    }

    public Resource newResource() {
        return session.createResource();
    }

    /**
     * Adds the statement, and its inverse when the relation has one (ConsistsOf/PartOf,
     * HasName/NameOf).
     */
    public void claim(Resource subject, Resource relation, Resource object) {
        session.link(subject, relation, object);
    }

    /**
     * Adds the statement and, when inverse is not null, the inverse statement.
     */
    public void claim(Resource subject, Resource relation, Resource inverse, Resource object) {
        session.addStatement(subject, relation, object);
        if (inverse != null)
            session.addStatement(object, inverse, subject);
    }

    public void claimValue(Resource resource, Object value) {
        session.setValue(resource, value);
    }

    /**
     * A new literal of the type holding the value, related to the subject.
     */
    public void addLiteral(Resource subject, Resource relation, Resource inverse, Resource type, Object value,
            Binding binding) {
        Resource literal = newResource();
        claim(literal, Layer0.getInstance(this).InstanceOf, null, type);
        claimValue(literal, value);
        claim(subject, relation, inverse, literal);
    }

    public <T> T syncRequest(WriteResultRequest<T> request) throws DatabaseException {
        return request.perform(this);
    }

}
