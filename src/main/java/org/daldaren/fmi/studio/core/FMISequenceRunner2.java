/*
 * Runs a sequence action on the project's active model. It looks up the model's child named
 * "Experiment" and activates it in a write request. A following read then builds a new
 * FMIExperimentDB from the URI of the model's active run, and FMISequenceRunner runs the action on
 * that engine.
 */
package org.daldaren.fmi.studio.core;

import org.daldaren.Daldaren;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.PossibleChild;
import org.daldaren.db.common.request.UniqueRead;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.request.PossibleActiveModel;
import org.daldaren.db.layer0.request.PossibleActiveRun;
import org.daldaren.db.layer0.variable.Variable;
import org.daldaren.fmi.experiment.FMISequenceRunner;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.scl.runtime.function.Function;
import org.daldaren.simulation.experiment.ExperimentUtil;
import org.daldaren.simulation.sequences.action.ActionContext;

public class FMISequenceRunner2 {

    /**
     * The steps run in order: the activation write completes before the read that asks for the
     * model's active run, so that lookup sees the activation.
     */
    public static ActionContext runAction(final Function action, final boolean simulateAndWaitCompletion) throws Exception {

        final Resource model = Daldaren.getSession().syncRequest(new PossibleActiveModel(Daldaren.getProjectResource()));
        final Resource experimentR = Daldaren.getSession().syncRequest(new PossibleChild(model, "Experiment"));
        
        Daldaren.getSession().syncRequest(new WriteRequest() {
            @Override
            public void perform(WriteGraph graph) throws DatabaseException {
                ExperimentUtil.activateExperiment(graph, experimentR);   
            }
        });

        // The engine is constructed directly instead of through FMISessionManager, so it is an
        // instance separate from any realm's engine.
        IFMIExperiment experiment = Daldaren.getSession().syncRequest(new UniqueRead<IFMIExperiment>(){

            @Override
            public IFMIExperiment perform(ReadGraph graph) throws DatabaseException {
                
                Variable run = graph.syncRequest(new PossibleActiveRun(model));
                String id = run.getURI(graph);
                
                try {
                    return new FMIExperimentDB(graph, id);
                } catch (Exception e) {
                    // Construction failures, such as a model without FMU data, are rethrown as
                    // DatabaseException from inside the read.
                    throw new DatabaseException(e);
                }
            }
            
        });
        
        // simulateAndWaitCompletion is passed through unchanged, and the returned ActionContext
        // comes from FMISequenceRunner.
        return FMISequenceRunner.runAction(experiment, action, simulateAndWaitCompletion);

    }

}
