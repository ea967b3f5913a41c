// Stands in for the platform's graph database: reading the in-memory graph of a session.
package org.daldaren.db;

import java.util.List;

import org.daldaren.databoard.binding.Binding;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;

public class ReadGraph implements RequestProcessor {

    final Session session;

    ReadGraph(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /**
     * The resource named by the URI; DatabaseException when there is none.
     */
    public Resource getResource(String uri) throws DatabaseException {
        Resource r = session.resolve(uri);
        if (r == null)
            throw new DatabaseException("No resource for URI " + uri);
        return r;
    }

    /**
     * The URI of the resource by names up its PartOf chain; DatabaseException when it has none.
     */
    public String getURI(Resource resource) throws DatabaseException {
        String uri = session.uri(resource);
        if (uri == null)
            throw new DatabaseException("Resource " + resource + " has no URI");
        return uri;
    }

    /**
     * The only object, or null; DatabaseException when there are several.
     */
    public Resource getPossibleObject(Resource subject, Resource relation) throws DatabaseException {
        List<Resource> objects = session.objects(subject, relation);
        if (objects.size() > 1)
            throw new DatabaseException("Several objects for " + subject + " " + relation);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public Resource getSingleObject(Resource subject, Resource relation) throws DatabaseException {
        Resource object = getPossibleObject(subject, relation);
        if (object == null)
            throw new DatabaseException("No object for " + subject + " " + relation);
        return object;
    }

    public boolean hasStatement(Resource subject, Resource relation, Resource object) {
        return session.objects(subject, relation).contains(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T getPossibleValue(Resource resource) {
        return (T) session.value(resource);
    }

    public <T> T getValue(Resource resource) throws DatabaseException {
        T value = getPossibleValue(resource);
        if (value == null)
            throw new DatabaseException("Resource " + resource + " has no value");
        return value;
    }

    /**
     * The value of the only object; DatabaseException when there is none or it is not of the
     * binding's type.
     */
    public <T> T getRelatedValue(Resource subject, Resource relation, Binding binding) throws DatabaseException {
        return checked(getValue(getSingleObject(subject, relation)), binding);
    }

    public <T> T getPossibleRelatedValue(Resource subject, Resource relation, Binding binding) throws DatabaseException {
        Resource object = getPossibleObject(subject, relation);
        return object == null ? null : checked(getPossibleValue(object), binding);
    }

    private static <T> T checked(T value, Binding binding) throws DatabaseException {
        if (value != null && !binding.isInstance(value))
            throw new DatabaseException("Value " + value + " is not of " + binding);
        return value;
    }

    @Override
    public <T> T syncRequest(Read<T> request) throws DatabaseException {
        return request.perform(this);
    }

    @Override
    public <T> T peekService(Class<T> api) {
        return session.peekService(api);
    }

    @Override
    public <T> T getService(Class<T> api) {
        return session.getService(api);
    }

    @Override
    public <T> void registerService(Class<T> api, T service) {
        session.registerService(api, service);
    }

}
