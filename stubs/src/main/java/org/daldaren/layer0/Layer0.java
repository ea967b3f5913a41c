// Stands in for the platform's Layer0 ontology: the basic relations and types of the graph.
package org.daldaren.layer0;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.exception.DatabaseException;

public class Layer0 {

    public static class URIs {
        public static final String ConsistsOf = "http://www.daldaren.org/Layer0-1.0/ConsistsOf";
        public static final String Double = "http://www.daldaren.org/Layer0-1.0/Double";
        public static final String HasName = "http://www.daldaren.org/Layer0-1.0/HasName";
        public static final String IndexRoot = "http://www.daldaren.org/Layer0-1.0/IndexRoot";
        public static final String InstanceOf = "http://www.daldaren.org/Layer0-1.0/InstanceOf";
        public static final String NameOf = "http://www.daldaren.org/Layer0-1.0/NameOf";
        public static final String PartOf = "http://www.daldaren.org/Layer0-1.0/PartOf";
        public static final String String = "http://www.daldaren.org/Layer0-1.0/String";
    }

    public final Resource ConsistsOf;
    public final Resource Double;
    public final Resource HasName;
    /** The type of models: resources InstanceOf it are index roots. */
    public final Resource IndexRoot;
    public final Resource InstanceOf;
    public final Resource NameOf;
    public final Resource PartOf;
    public final Resource String;

    private static Resource resource(ReadGraph graph, String uri) {
        try {
            return graph.getResource(uri);
        } catch (DatabaseException e) {
            throw new IllegalStateException(e);
        }
    }

    private Layer0(ReadGraph graph) {
        ConsistsOf = resource(graph, URIs.ConsistsOf);
        Double = resource(graph, URIs.Double);
        HasName = resource(graph, URIs.HasName);
        IndexRoot = resource(graph, URIs.IndexRoot);
        InstanceOf = resource(graph, URIs.InstanceOf);
        NameOf = resource(graph, URIs.NameOf);
        PartOf = resource(graph, URIs.PartOf);
        String = resource(graph, URIs.String);
    }

    /**
     * Cached per session as a service.
     */
    public static Layer0 getInstance(ReadGraph graph) {
        Session session = graph.getSession();
        Layer0 ret = session.peekService(Layer0.class);
        if (ret == null) {
            ret = new Layer0(graph);
            session.registerService(Layer0.class, ret);
        }
        return ret;
    }

}
