/*
 * Connects an FMI engine to the database-driven experiment framework. The constructors resolve the
 * run from a URI, use its name as the identifier and the run's index root as the model, and
 * extract the model's FMU before building the engine through createExperiment. The main
 * constructor then applies the solver step length, creates the datasource and trend support, and
 * registers a thread listener. On each engine step the listener notifies the datasource, and on
 * each state change it fires stateRead; when the state is Disposed it also calls doDispose. Most
 * IFMIExperiment calls go straight to the engine, and framework states are translated in both
 * directions.
 */
package org.daldaren.fmi.studio.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.daldaren.charts.ITrendSupport;
import org.daldaren.databoard.Bindings;
import org.daldaren.databoard.accessor.Accessor;
import org.daldaren.databoard.binding.Binding;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.RequestProcessor;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.fmi.experiment.FMIExperimentHighPerformance;
import org.daldaren.fmi.experiment.FMIExperimentDataFrame;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.fmi.studio.stubs.FMIStudioResource;
import org.daldaren.fmil.core.FMILException;
import org.daldaren.graphfile.util.GraphFileUtil;
import org.daldaren.layer0.Layer0;
import org.daldaren.simulation.data.Datasource;
import org.daldaren.simulation.experiment.IDynamicExperiment;
import org.daldaren.simulation.experiment.IExperimentListener;
import org.daldaren.simulation.experiment.IExperimentStatusListener;
import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.daldaren.simulator.toolkit.db.ExperimentStateExternalRead;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps an IFMIExperiment for database-backed experiments. Almost every IFMIExperiment call goes
 * straight to fmiExperiment. The database and history operations of IDynamicExperiment that are
 * not supported here throw IllegalStateException.
 */
public class FMIExperimentDB implements IFMIExperiment, IDynamicExperiment {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(FMIExperimentDB.class);

    /**
     * Notified by the listener after every engine step; doDispose sets it to null, so
     * getDatasource returns null from then on.
     */
    private FMIDatasource datasource;
    /**
     * Returned by getService for ITrendSupport; doDispose sets it to null.
     */
    private TrendSupport trendSupport;
    
    /**
     * The run resource behind this experiment, exposed through getResource and read by
     * TrendSupport for its result directory.
     */
    private Resource run;
    /**
     * Index root of the run; the FMU is extracted from it, and TrendSupport passes it to the chart
     * editor.
     */
    private Resource model;
    
    /**
     * getState(ReadGraph) runs this inside the graph, and the listener fires it on every engine
     * state change.
     */
    private ExperimentStateExternalRead stateRead = new ExperimentStateExternalRead(this);

    /**
     * The engine that the delegating methods forward to; it is assigned once, as the first step of
     * the main constructor.
     */
    private IFMIExperiment fmiExperiment;

    /**
     * Reads the run's Layer0 name as a string. The constructors pass it to the engine as the id
     * and build the working directory name from it, so a run named "Run1" works in "hdf-Run1".
     */
    private static String getIdentifierFromRun(ReadGraph graph, Resource run) throws DatabaseException {
        return graph.getRelatedValue(run, Layer0.getInstance(graph).HasName, Bindings.STRING);
    }
    
    private static Resource getRun(ReadGraph graph, String runURI) throws DatabaseException {
        return graph.getResource(runURI);
    }
    
    /**
     * The model is the index root that contains the run.
     */
    private static Resource getModel(ReadGraph graph, Resource run) throws DatabaseException {
        return graph.syncRequest(new PossibleIndexRoot(run));
    }

    /**
     * Get the FMU file extracted from the model to the state directory.
     *
     * If the model does not contain FMU file data, an exception is thrown.
     *
     * @param graph a ReadGraph
     * @param model a FMI Model resource
     * @return The extracted FMU file location, under the plug-in state area
     * @throws DatabaseException if model does not have FMU data
     */
    public static File getFMUFile(ReadGraph graph, Resource model) throws DatabaseException {
        FMIStudioResource FMI = FMIStudioResource.getInstance(graph);

        // fmuPath is relative and is resolved against the plug-in state area; the file found there
        // is what the engine loads.
        String fmuPath = graph.getRelatedValue(model, FMI.Model_fmuPath, Bindings.STRING);
        Path fmuFile = Activator.stateLocation().resolve(fmuPath);
        // Data is extracted only when no file exists at the path. An existing file is reused as it
        // is, and the graph is not read again.
        if (!Files.exists(fmuFile)) {
            Resource file = graph.getPossibleObject(model, FMI.Model_fmuFile);

            if (file == null)
                throw new DatabaseException("FMU file data is not available.");

            try {
                // Parent directories are created first, because fmuPath may name a file in a
                // subdirectory of the state area.
                Files.createDirectories(fmuFile.getParent());
                GraphFileUtil.writeDataToFile(graph, file, fmuFile.toFile());
            } catch (IOException e) {
                // I/O failures are rethrown as DatabaseException, so callers handle a single
                // checked type.
                throw new DatabaseException(e);
            }
        }

        return fmuFile.toFile();
    }

    /**
     * Constructor chain: the URI resolves to the run resource, the run gives the id, and the id
     * and run give the model and the working directory before the main constructor runs.
     */
    public FMIExperimentDB(ReadGraph graph, String runURI) throws Exception {
        this(graph, FMIExperimentDB.getRun(graph, runURI));
    }

    public FMIExperimentDB(ReadGraph graph, Resource run) throws Exception {
        this(graph, FMIExperimentDB.getIdentifierFromRun(graph, run), run);
    }

    private FMIExperimentDB(ReadGraph graph, String id, Resource run) throws Exception {
        this(graph, id, run, getModel(graph, run), FMIExperimentDB.getHDF5Directory(graph, id, run));
    }

    /**
     * The "hdf-<id>" directory under the run's experiment directory is the experiment's working
     * directory.
     */
    private static File getHDF5Directory(ReadGraph graph, String id, Resource run) throws Exception {
        return WorkspaceUtil.getExperimentDirectory(graph, run, true, "hdf-" + id);
    }

    /**
     * Overridable factory. T is inferred from the fmiExperiment field, so an override may return
     * any IFMIExperiment.
     */
    @SuppressWarnings("unchecked")
    protected <T extends IFMIExperiment> T createExperiment(File workingDirectory, File fmuFile, String id) throws Exception {
        return (T) new FMIExperimentHighPerformance(workingDirectory, fmuFile, id);
    }

    private FMIExperimentDB(ReadGraph graph, String id, Resource run, Resource model, File workingDirectory) throws Exception {
        // This runs before run, model and datasource are assigned, so an override of
        // createExperiment sees those fields as null. getFMUFile may write the FMU to disk at this
        // point.
        this.fmiExperiment = createExperiment(workingDirectory, getFMUFile(graph, model), id);
        
        Layer0 L0 = Layer0.getInstance(graph);
        FMIStudioResource STUDIO = FMIStudioResource.getInstance(graph);

        // Fetch experiment solver time step
        Resource experiment = graph.getPossibleObject(run, L0.PartOf);
        // The solver step lives on the experiment that the run is PartOf. If the run has no such
        // parent, or the parent has no step length, the engine keeps its own step.
        if (experiment != null) {
            Double solverTimeStep = graph.getPossibleRelatedValue(experiment, STUDIO.Experiment_solverStepLength, Bindings.DOUBLE);
            // The stored step length is converted with makeNanoSecondTime before it is set as the
            // nanosecond step.
            if (solverTimeStep != null)
                fmiExperiment.setSimulationStepNs(FMIExperimentHighPerformance.makeNanoSecondTime(solverTimeStep));
        }

        try {
            // run and model are assigned before the datasource and trend support are built: both
            // receive this, and TrendSupport reads getResource and getModel during initialization.
            this.model = model;
            this.run = run;
            this.datasource = new FMIDatasource(this);
            // The engine's own listener mechanism drives the datasource and the state read;
            // IExperimentListener registrations on this class play no part in it.
            fmiExperiment.addListener(new DynamicExperimentThreadListener() {
                @Override
                public void afterStep() {
                    datasource.notifyStep();
                }

                @Override
                public void stateChanged(ExperimentState newState) {
                    stateRead.fire();
                    if(StandardExperimentStates.Disposed.class.isInstance(newState)) {
                        doDispose();
                    }
                }
            });
            if (this.trendSupport != null)
                this.trendSupport.dispose();
            this.trendSupport = new TrendSupport(this);
            // A failure in history setup is logged and not rethrown. The experiment is still
            // constructed, but trendSupport may hold a partly initialized object.
            try {
                this.trendSupport.initializeHistoryCollection(graph);
            } catch (Exception e) {
                LOGGER.error("Failed to initialize history collection and trending. See exception for details.", e);
            }

        } catch (IllegalArgumentException e) {
            throw new DatabaseException(e);
        } catch (SecurityException e) {
            throw new DatabaseException(e);
        }
        // The state is set after the listener is registered, so this first STOPPED change already
        // fires stateRead.
        changeStateL(StandardExperimentStates.STOPPED);
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> clazz) {

        // Only an exact ITrendSupport class is answered here; every other class, including
        // subtypes of ITrendSupport, goes to the engine.
        if (ITrendSupport.class.equals(clazz)) {
            return (T) this.trendSupport;
        }

        return fmiExperiment.getService(clazz);
    }

    public Resource getResource() {
        return run;
    }

    public Resource getModel() {
        return model;
    }

    /**
     * Each step checks for null and clears its field, so a second call does nothing. The listener
     * calls this when the engine reports Disposed.
     */
    protected void doDispose() {
        if(trendSupport != null) {
            trendSupport.dispose();
            trendSupport = null;
        }
        if(datasource != null) {
            datasource.dispose();
            datasource = null;
        }
    }

    /**
     * IExperimentListener registrations are accepted and ignored; callers that need step or state
     * events register a DynamicExperimentThreadListener.
     */
    @Override
    public void addListener(IExperimentListener listener) {
    }

    @Override
    public void removeListener(IExperimentListener listener) {
    }

    @Override
    public void addStatusListener(IExperimentStatusListener listener) {
        throw new IllegalStateException();
    }

    @Override
    public void removeStatusListener(IExperimentStatusListener listener) {
        throw new IllegalStateException();
    }

    @Override
    public Lock getDatasourceLock() {
        throw new IllegalStateException();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Accessor getAccessor() {
        throw new IllegalStateException();
    }

    @Override
    public void refresh(Session session) {
        throw new IllegalStateException();
    }

    @Override
    public void refresh(RequestProcessor session) {
        throw new IllegalStateException();
    }

    @Override
    public void rewindTo(double time) {
        throw new IllegalStateException();
    }

    @Override
    public void saveState() {
        throw new IllegalStateException();
    }

    @Override
    public Datasource getDatasource() {
        return datasource;
    }

    /**
     * Maps framework states to toolkit states one to one; any value without a case throws
     * IllegalStateException.
     */
    private ExperimentState translateState(org.daldaren.simulation.experiment.ExperimentState state) {
        switch(state) {
        case INITIALIZING: return StandardExperimentStates.INITIALIZING;
        case RUNNING: return StandardExperimentStates.RUNNING;
        case STOPPED: return StandardExperimentStates.STOPPED;
        case TO_BE_DISPOSED: return StandardExperimentStates.TO_BE_DISPOSED;
        case DISPOSED: return StandardExperimentStates.DISPOSED;
        default: throw new IllegalStateException("Unsupported state: " + state);
        }
    }

    /**
     * Several toolkit states share one framework state: Created and Instantiated map to
     * INITIALIZING, Initialized and Failure map to STOPPED, and Disposing maps to TO_BE_DISPOSED.
     * For example, a Failure is read back through getState as STOPPED. An unlisted state throws
     * IllegalStateException.
     */
    private org.daldaren.simulation.experiment.ExperimentState translateState(ExperimentState state) {
        if(state instanceof StandardExperimentStates.Initializing)
            return org.daldaren.simulation.experiment.ExperimentState.INITIALIZING;
        if(state instanceof StandardExperimentStates.Running)
            return org.daldaren.simulation.experiment.ExperimentState.RUNNING;
        if(state instanceof StandardExperimentStates.Stopped)
            return org.daldaren.simulation.experiment.ExperimentState.STOPPED;
        if(state instanceof StandardExperimentStates.ToBeDisposed)
            return org.daldaren.simulation.experiment.ExperimentState.TO_BE_DISPOSED;
        if(state instanceof StandardExperimentStates.Disposed)
            return org.daldaren.simulation.experiment.ExperimentState.DISPOSED;
        if(state instanceof StandardExperimentStates.Created)
            return org.daldaren.simulation.experiment.ExperimentState.INITIALIZING;
        if(state instanceof StandardExperimentStates.Disposing)
            return org.daldaren.simulation.experiment.ExperimentState.TO_BE_DISPOSED;
        if(state instanceof StandardExperimentStates.Initialized)
            return org.daldaren.simulation.experiment.ExperimentState.STOPPED;
        if(state instanceof StandardExperimentStates.Instantiated)
            return org.daldaren.simulation.experiment.ExperimentState.INITIALIZING;
        if(state instanceof StandardExperimentStates.Failure)
            return org.daldaren.simulation.experiment.ExperimentState.STOPPED;
        throw new IllegalStateException("Unsupported state: " + state);
    }

    @Override
    public void changeState(org.daldaren.simulation.experiment.ExperimentState state) {
        // The translated state goes through the engine's changeStateL, so registered thread
        // listeners see the change and stateRead fires.
        fmiExperiment.changeStateL(translateState(state));
    }

    @Override
    public org.daldaren.simulation.experiment.ExperimentState getState() {
        return translateState(getStateL());
    }

    @Override
    public org.daldaren.simulation.experiment.ExperimentState getState(ReadGraph graph) throws DatabaseException {
        // Running stateRead within the graph ties this read to it, and stateChanged fires
        // stateRead on each engine transition. The value itself comes from the engine.
        graph.syncRequest(stateRead);
        return getState();
    }

    @Override
    public void addListener(DynamicExperimentThreadListener listener) {
        fmiExperiment.addListener(listener);
    }

    @Override
    public void removeListener(DynamicExperimentThreadListener listener) {
        fmiExperiment.removeListener(listener);
    }

    @Override
    public FMINodeBase getRootNode() {
        return fmiExperiment.getRootNode();
    }

    /**
     * Unlike changeState, this takes a toolkit state and forwards it without translation.
     */
    @Override
    public void changeStateL(ExperimentState state) {
        fmiExperiment.changeStateL(state);
    }

    @Override
    public Map<String, FMINodeBase> getChildren(FMINodeBase node) {
        return fmiExperiment.getChildren(node);
    }

    @Override
    public FMIExperimentDataFrame getCurrentDataFrame() {
        return fmiExperiment.getCurrentDataFrame();
    }

    @Override
    public Binding getEngineBinding(FMINodeBase node) throws NodeManagerException {
        return fmiExperiment.getEngineBinding(node);
    }

    @Override
    public Object getEngineValue(FMINodeBase node) throws NodeManagerException {
        return fmiExperiment.getEngineValue(node);
    }

    @Override
    public Object getEngineValueById(String id) throws NodeManagerException {
        return fmiExperiment.getEngineValueById(id);
    }

    @Override
    public String getIdentifier() {
        return fmiExperiment.getIdentifier();
    }

    @Override
    public String getName(FMINodeBase node) {
        return fmiExperiment.getName(node);
    }

    @Override
    public Map<String, FMINodeBase> getProperties(FMINodeBase node) {
        return fmiExperiment.getProperties(node);
    }

    @Override
    public double getSimulationTime() {
        return fmiExperiment.getSimulationTime();
    }

    @Override
    public ExperimentState getStateL() {
        return fmiExperiment.getStateL();
    }

    @Override
    public Collection<String> getVariables() {
        return fmiExperiment.getVariables();
    }

    @Override
    public Object getVariableValueById(String id) {
        return fmiExperiment.getVariableValueById(id);
    }

    @Override
    public Object getVariableValueById(String id, Binding binding) {
        return fmiExperiment.getVariableValueById(id, binding);
    }

    @Override
    public boolean initializeSimulation() {
        return fmiExperiment.initializeSimulation();
    }

    @Override
    public boolean isInitialized() {
        return fmiExperiment.isInitialized();
    }

    @Override
    public void setEngineValue(FMINodeBase node, Object value) throws NodeManagerException {
        fmiExperiment.setEngineValue(node, value);
    }

    @Override
    public void setVariableValueById(String id, Object value, Binding binding) {
        fmiExperiment.setVariableValueById(id, value, binding);
    }

    @Override
    public void shutdown(IProgressMonitor monitor) {
        fmiExperiment.shutdown(monitor);
    }

    @Override
    public void simulate(boolean enabled) {
        fmiExperiment.simulate(enabled);
    }

    @Override
    public void simulateDuration(double duration) {
        fmiExperiment.simulateDuration(duration);
    }

    @Override
    public void simulateDurationSync(double duration) {
        fmiExperiment.simulateDurationSync(duration);
    }

    @Override
    public void simulateStepsSync(int steps, double stepLengthSeconds) {
        fmiExperiment.simulateStepsSync(steps, stepLengthSeconds);
    }

    @Override
    public void simulateStepsAsync(int steps, double stepLengthSeconds) {
        fmiExperiment.simulateStepsAsync(steps, stepLengthSeconds);
    }

    @Override
    public void waitForSteps() {
        fmiExperiment.waitForSteps();
    }

    @Override
    public boolean store(String id) throws FMILException {
        return fmiExperiment.store(id);
    }

    @Override
    public boolean subscribe(String id) throws FMILException {
        return fmiExperiment.subscribe(id);
    }

    /**
     * Sets the step directly in nanoseconds, as the constructor does from the solver step length.
     */
    public void setSimulationStepNs(long ns) {
        fmiExperiment.setSimulationStepNs(ns);
    }

    @Override
    public void reset() {
        fmiExperiment.reset();
    }

}
