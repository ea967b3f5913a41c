/*
 * Creates a new experiment run under the given experiment and returns it. The work runs as a
 * nested synchronous write request bound to the virtual graph that VirtualGraphSupport gives for
 * "experiments", not directly in the caller's graph. The run is typed as an experiment run, named,
 * and attached to the experiment.
 */
package org.daldaren.fmi.rpcexperiment.db;

import java.util.UUID;

import org.daldaren.databoard.Bindings;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteResultRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.service.VirtualGraphSupport;
import org.daldaren.fmi.rpcexperiment.ontology.FMIRPCResource;
import org.daldaren.layer0.Layer0;

public class FMIRPCSCL {

    public static Resource createFMIRun(WriteGraph graph, final Resource experiment) throws DatabaseException {
        
        final VirtualGraphSupport vgs = graph.getService(VirtualGraphSupport.class);
        // syncRequest blocks until perform finishes and hands back the resource it returns.
        return graph.syncRequest(new WriteResultRequest<Resource>(vgs.getMemoryPersistent("experiments")) {
            
            @Override
            public Resource perform(WriteGraph graph) throws DatabaseException {
                
                final Layer0 L0 = Layer0.getInstance(graph);
                final FMIRPCResource FMI_RPC = FMIRPCResource.getInstance(graph);
                
                final Resource run = graph.newResource();
                graph.claim(run, L0.InstanceOf, FMI_RPC.Experiment_Run);
                // A random UUID string gives each run a distinct name without a counter or a
                // lookup of existing names.
                graph.addLiteral(run, L0.HasName, L0.NameOf, L0.String, UUID.randomUUID().toString(), Bindings.STRING);
                // The run is linked as a part of the experiment passed in by the caller.
                graph.claim(experiment, L0.ConsistsOf, run);
                
                return run;
            }
            
        });
    }

}
