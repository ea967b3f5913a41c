// Stands in for the platform's graph database: a session on an in-memory graph of resources,
// statements (with inverses such as ConsistsOf/PartOf) and literal values. URIs are resolved by
// names: the root library is "http:/" and each segment is the HasName of a ConsistsOf child.
package org.daldaren.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.daldaren.db.common.request.WriteResultRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.db.service.QueryControl;
import org.daldaren.db.service.VirtualGraphSupport;
import org.daldaren.fmi.rpcexperiment.ontology.FMIRPCResource;
import org.daldaren.fmi.studio.stubs.FMIStudioResource;
import org.daldaren.layer0.Layer0;

public class Session implements RequestProcessor {

    static final String ROOT_URI = "http:/";

    private final Map<Resource, Map<Resource, Set<Resource>>> statements = new HashMap<>();
    private final Map<Resource, Resource> inverses = new HashMap<>();
    private final Map<Resource, Object> values = new HashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final Map<String, VirtualGraph> virtualGraphs = new ConcurrentHashMap<>();
    private long nextId = 1;

    final Resource root;
    private final Resource consistsOf;
    private final Resource hasName;

    /**
     * A new graph holding the root library and Layer0.
     */
    public Session() {
        root = createResource();
        consistsOf = createResource();
        Resource partOf = createResource();
        hasName = createResource();
        Resource nameOf = createResource();
        inverses.put(consistsOf, partOf);
        inverses.put(partOf, consistsOf);
        inverses.put(hasName, nameOf);
        inverses.put(nameOf, hasName);
        install(Layer0.URIs.ConsistsOf, consistsOf);
        install(Layer0.URIs.PartOf, partOf);
        install(Layer0.URIs.HasName, hasName);
        install(Layer0.URIs.NameOf, nameOf);
        for (String uri : new String[] { Layer0.URIs.InstanceOf, Layer0.URIs.String, Layer0.URIs.Double,
                Layer0.URIs.IndexRoot })
            install(uri, null);
        registerService(VirtualGraphSupport.class,
                (VirtualGraphSupport) name -> virtualGraphs.computeIfAbsent(name, VirtualGraph::new));
        registerService(QueryControl.class, (QueryControl) graph -> new ReadGraph(this));
    }

    /**
     * Installs the ontologies the FMI plug-ins use (FMI-RPC-1.0 and FMIStudio-1.0), as the host
     * does for installed ontology bundles.
     */
    public void installOntologies() {
        for (String uri : new String[] { FMIRPCResource.URIs.Experiment, FMIRPCResource.URIs.Experiment_Run,
                FMIStudioResource.URIs.Model_fmuPath, FMIStudioResource.URIs.Model_fmuFile,
                FMIStudioResource.URIs.Experiment_solverStepLength })
            install(uri, null);
    }

    @Override
    public <T> T syncRequest(Read<T> request) throws DatabaseException {
        return request.perform(new ReadGraph(this));
    }

    public <T> T syncRequest(WriteResultRequest<T> request) throws DatabaseException {
        return request.perform(new WriteGraph(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T peekService(Class<T> api) {
        return (T) services.get(api);
    }

    @Override
    public <T> T getService(Class<T> api) {
        T service = peekService(api);
        if (service == null)
            throw new IllegalStateException("No service " + api.getName());
        return service;
    }

    @Override
    public <T> void registerService(Class<T> api, T service) {
        services.put(api, service);
    }

    // The store; every operation holds the session's lock.

    synchronized Resource createResource() {
        return new Resource(nextId++);
    }

    synchronized void addStatement(Resource subject, Resource predicate, Resource object) {
        statements.computeIfAbsent(subject, s -> new LinkedHashMap<>())
                .computeIfAbsent(predicate, p -> new LinkedHashSet<>()).add(object);
    }

    synchronized Resource inverseOf(Resource predicate) {
        return inverses.get(predicate);
    }

    synchronized List<Resource> objects(Resource subject, Resource predicate) {
        Map<Resource, Set<Resource>> bySubject = statements.get(subject);
        Set<Resource> objects = bySubject != null ? bySubject.get(predicate) : null;
        return objects != null ? new ArrayList<>(objects) : new ArrayList<>();
    }

    synchronized void setValue(Resource resource, Object value) {
        values.put(resource, value);
    }

    synchronized Object value(Resource resource) {
        return values.get(resource);
    }

    String name(Resource resource) {
        List<Resource> names = objects(resource, hasName);
        return names.isEmpty() ? null : (String) value(names.get(0));
    }

    Resource parent(Resource resource) {
        List<Resource> parents = objects(resource, inverseOf(consistsOf));
        return parents.isEmpty() ? null : parents.get(0);
    }

    synchronized Resource child(Resource parent, String name) {
        for (Resource child : objects(parent, consistsOf))
            if (name.equals(name(child)))
                return child;
        return null;
    }

    /**
     * The resource of the URI, or null.
     */
    Resource resolve(String uri) {
        if (!uri.startsWith(ROOT_URI))
            return null;
        String rest = uri.substring(ROOT_URI.length());
        Resource r = root;
        if (rest.isEmpty())
            return r;
        if (!rest.startsWith("/"))
            return null;
        for (String segment : rest.substring(1).split("/", -1)) {
            r = child(r, unescape(segment));
            if (r == null)
                return null;
        }
        return r;
    }

    /**
     * The URI of the resource, or null when it is not named under the root library.
     */
    String uri(Resource resource) {
        if (resource == root)
            return ROOT_URI;
        Resource parent = parent(resource);
        String name = name(resource);
        if (parent == null || name == null)
            return null;
        String parentURI = uri(parent);
        return parentURI == null ? null : parentURI + "/" + escape(name);
    }

    /**
     * Places a resource (a new one when null) named by the last segment of the URI, creating the
     * missing resources on the way.
     */
    synchronized Resource install(String uri, Resource resource) {
        int slash = uri.lastIndexOf('/');
        String parentURI = uri.substring(0, slash);
        Resource parent = parentURI.equals("http:") ? root : resolve(parentURI);
        if (parent == null)
            parent = install(parentURI, null);
        String name = unescape(uri.substring(slash + 1));
        Resource existing = child(parent, name);
        if (existing != null)
            return existing;
        if (resource == null)
            resource = createResource();
        Resource literal = createResource();
        setValue(literal, name);
        link(resource, hasName, literal);
        link(parent, consistsOf, resource);
        return resource;
    }

    synchronized void link(Resource subject, Resource predicate, Resource object) {
        addStatement(subject, predicate, object);
        Resource inverse = inverseOf(predicate);
        if (inverse != null)
            addStatement(object, inverse, subject);
    }

    private static String escape(String name) {
        return name.replace("%", "%25").replace("/", "%2F");
    }

    private static String unescape(String segment) {
        return segment.replace("%2F", "/").replace("%25", "%");
    }

}
