/*
 * Resolves two ontology URIs to database resources and caches the holder object as a session
 * service. Both getInstance overloads look for a registered instance first. Only when none is
 * found do they build one from an independent graph and register it. A field is null if its URI
 * could not be resolved.
 */
package org.daldaren.fmi.rpcexperiment.ontology;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.RequestProcessor;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.db.service.QueryControl;

public class FMIRPCResource {

	/**
	 * Text forms of the URIs the constructor resolves, for callers that need the strings rather
	 * than resources.
	 */
	public static class URIs {
		public static final String Experiment = "http://www.daldaren.org/FMI-RPC-1.0/Experiment";
		public static final String Experiment_Run = "http://www.daldaren.org/FMI-RPC-1.0/Experiment/Run";
	}

	public final Resource Experiment;
	public final Resource Experiment_Run;

	/**
	 * A lookup failure is printed to standard error and becomes null, so construction never
	 * throws.
	 */
	public static Resource getResourceOrNull(ReadGraph graph, String uri) {
		try {
			return graph.getResource(uri);
		} catch (DatabaseException e) {
			System.err.println(e.getMessage());
			return null;
		}
	}

	public FMIRPCResource(ReadGraph graph) {
		Experiment = getResourceOrNull(graph, "http://www.daldaren.org/FMI-RPC-1.0/Experiment");
		Experiment_Run = getResourceOrNull(graph, "http://www.daldaren.org/FMI-RPC-1.0/Experiment/Run");
	}

	// Cached per session as a service; resolved through an independent graph
	public static FMIRPCResource getInstance(ReadGraph graph) {
		Session session = graph.getSession();
		FMIRPCResource ret = session.peekService(FMIRPCResource.class);
		// On a miss, a new instance is built and registered, and later calls receive that
		// registered instance.
		if (ret == null) {
			QueryControl qc = graph.getService(QueryControl.class);
			ret = new FMIRPCResource(qc.getIndependentGraph(graph));
			session.registerService(FMIRPCResource.class, ret);
		}
		return ret;
	}

	public static FMIRPCResource getInstance(RequestProcessor session) throws DatabaseException {
		FMIRPCResource ret = session.peekService(FMIRPCResource.class);
		if (ret == null) {
			// With no ReadGraph at hand, a synchronous read request supplies one, and this call
			// waits until perform returns.
			ret = session.syncRequest(new Read<FMIRPCResource>() {
				@Override
				public FMIRPCResource perform(ReadGraph graph) throws DatabaseException {
					QueryControl qc = graph.getService(QueryControl.class);
					return new FMIRPCResource(qc.getIndependentGraph(graph));
				}
			});
			session.registerService(FMIRPCResource.class, ret);
		}
		return ret;
	}
}
