/*
 * Drives a simulation model hosted by a separate server process over gRPC. Construction optionally
 * launches that process on a free local port, opens a channel, loads and instantiates the FMU,
 * reads every variable name with its type code, builds a folder tree from the dotted names and
 * subscribes to a stream of state changes. initializeSimulation must succeed before stepping; the
 * simulate methods call it lazily, and it opens a second stream whose messages replace the shared
 * data frame under frameMutex. Reads and writes of server variables are blocking calls with a
 * deadline, while other names live only in the local frame.
 */
package org.daldaren.fmi.rpcexperiment;

import com.google.protobuf.ProtocolStringList;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.daldaren.databoard.Bindings;
import org.daldaren.databoard.binding.Binding;
import org.daldaren.databoard.binding.BooleanBinding;
import org.daldaren.databoard.binding.NumberBinding;
import org.daldaren.databoard.binding.StringBinding;
import org.daldaren.databoard.binding.error.BindingConstructionException;
import org.daldaren.databoard.binding.error.BindingException;
import org.daldaren.databoard.binding.error.RuntimeBindingException;
import org.daldaren.fmi.experiment.FMIChildNode;
import org.daldaren.fmi.experiment.FMIExperimentDataFrame;
import org.daldaren.fmi.experiment.FMIFolderNode;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIValueNode;
import org.daldaren.fmi.experiment.FMIVariableNode;
import org.daldaren.fmi.experiment.HDF5Subscriptions;
import org.daldaren.fmi.experiment.HDF5Support;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.fmil.core.FMIBenchmark;
import org.daldaren.fmil.core.FMILException;
import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.daldaren.simulator.variable.exceptions.NoValueException;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FMIRPCExperiment implements IFMIExperiment {
	
	/**
	 * DEBUG and FORCE_DOUBLE are static and are only ever switched on, so once one instance sees
	 * the property set, every later instance in the same JVM keeps the flag.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(FMIRPCExperiment.class);
	private static boolean DEBUG = false;
	private static boolean FORCE_DOUBLE = false;
	
	/**
	 * Root of the node tree, with no parent and an empty name; createNodes hangs every variable
	 * path under it and getRootNode hands it out.
	 */
	private final FMIFolderNode ROOT = new FMIFolderNode(null, "");
	private ManagedChannel channel;
	private FMIServiceGrpc.FMIServiceBlockingStub blockingStub;
	private FMIServiceGrpc.FMIServiceStub stub;
	private JavaProcess process;
	private String id;
	/**
	 * Live key-set view of variableTypes, so both hold exactly the names the server reported in
	 * the constructor.
	 */
	private Set<String> variableNames;
	/**
	 * Variable name to FMU type code; built with -1 as the no-entry value, so a lookup for a name
	 * the server did not report returns -1.
	 */
	private TObjectIntMap<String> variableTypes;
	private FMIExperimentDataFrame frame;
	/**
	 * Guards every read and write of frame, which the value stream thread replaces on each message
	 * while caller threads read it.
	 */
	private Object frameMutex = new Object();
	/**
	 * Becomes true only after the server accepted initializeSimulation and the value stream was
	 * opened.
	 */
	private boolean initialized = false;
	/**
	 * Set by a failed constructor or by shutdown; most public methods then return early without
	 * touching the server.
	 */
	private boolean shutdown = false;
	/**
	 * Names the server already accepted for storing or subscribing; both act as caches so a
	 * repeated request makes no call.
	 */
	private Set<String> stored = new HashSet<>();
	private Set<String> subscribed = new HashSet<>();
	/**
	 * Both stream observers set their field to null when the server completes the stream.
	 */
	private StreamObserver<FMIProtos.ValueResponse> valueListener;
	private StreamObserver<FMIProtos.StateResponse> stateListener;
	private ExperimentState state = StandardExperimentStates.CREATED;
	/**
	 * Seconds allowed for ordinary blocking calls; initDeadline covers load, instantiate and
	 * shutdown. Properties read in loadParameters may override both.
	 */
	private int deadline = 5;
	private int initDeadline = 10;
	/**
	 * Starts with no permits; stopListener releases one when a STOPPED state arrives, and
	 * simulateDurationSync blocks on it.
	 */
	private Semaphore stopSemaphore = new Semaphore(0);
	/**
	 * When false the constructor skips the launch and connects to localhost on port 50001.
	 */
	private boolean launchProcess = true;
	/**
	 * Names that passed store(id, force) and were registered with the HDF5 writer; their list
	 * order fixes the column order of getSubscribedResults.
	 */
	private List<String> verifiedHdf5Subscriptions = new ArrayList<>();
	private HDF5Subscriptions subscriptions;
	private final HDF5Support hdf;
	private final FMIBenchmark bench;
	/** Last time we received data from Server */
	private long lastValueMessageNs = 0;
	
	/**
	 * Registered only for the duration of simulateDurationSync, so only STOPPED states reached
	 * during that wait release a permit.
	 */
	private DynamicExperimentThreadListener stopListener = new DynamicExperimentThreadListener() {
		@Override
		public void stateChanged(ExperimentState newState) {
			if (newState == StandardExperimentStates.STOPPED)
				stopSemaphore.release();
		}
	};
	
	/**
	 * Copy-on-write because simulateDurationSync adds and removes listeners while the stream
	 * thread iterates the list in the fire methods; each iteration works on a snapshot.
	 */
	private CopyOnWriteArrayList<DynamicExperimentThreadListener> listeners = new CopyOnWriteArrayList<>();
	
	/**
	 * A null subscription list means no HDF5 file is written.
	 */
	public FMIRPCExperiment(File workingDirectory, File fmuFile, String id) throws Exception {
		this(workingDirectory, fmuFile, id, null);
	}
	/**
	 * @param subs The list of variable names that will be saved in the created HDF5 datafile. Can be <i>null</i> if no HDF5 file is produced.
	 */
	public FMIRPCExperiment(File workingDirectory, File fmuFile, String id, List<String> subs) throws Exception {
		this.id = id;
		this.bench = FMIBenchmark.create("rpc-client id=" + id + " fmu=" + fmuFile.getName());
		
		// hdf and subscriptions are either both null or both set, and every HDF5 helper tests hdf
		// before touching either.
		if (subs == null || subs.size() == 0) {
			this.subscriptions = null;
			this.hdf = null;
		} else {
			// Setup HDF5 writing.
			this.subscriptions = new HDF5Subscriptions(subs);
			// The data file is always named data.h5 inside the working directory.
			this.hdf = new HDF5Support(new File(workingDirectory, "data.h5"));
		}
		
		// Boolean.parseBoolean yields true only for the text "true" in any case; a missing
		// property gives false.
		if (Boolean.parseBoolean(System.getProperty("org.daldaren.fmi.rpc.debug"))) {
			DEBUG = true;
		}

		if (Boolean.parseBoolean(System.getProperty("org.daldaren.fmi.forcedouble"))) {
			FORCE_DOUBLE = true;
		}
		
		if (DEBUG) {
			System.out.println("Starting FMU experiment with " + 
				workingDirectory.getAbsolutePath() + " " + 
				fmuFile.getAbsolutePath() + " " + 
				id);
		}
		LOGGER.info("Starting FMU experiment with " + 
				workingDirectory.getAbsolutePath() + " " + 
				fmuFile.getAbsolutePath() + " " + 
				id);
		try {
			// Used only when no server process is launched; otherwise replaced by a port found at
			// runtime.
			int port = 50001;
			if (launchProcess) {
				String serverExe = resolveServerExe();
				if (serverExe == null) {
					final String msg = "Cannot locate FMU Server executable. Use org.daldaren.fmi.rpc.exe property to define it.";
					if (DEBUG) {						
						System.out.println(msg);
					}
					LOGGER.error(msg);
					throw new FileNotFoundException(msg);
				}

				// Deadline overrides are read only on the launch path, so a connection without a
				// launch keeps the 5 and 10 second defaults.
				loadParameters();

				try {
					// The free port is found here and passed to the server as a system property
					// after -vmargs, so client and server agree on it.
					port = locateFreePort();
					if (DEBUG) {						
						System.out.println("Starting FMU Server at port " + port);
					}
					LOGGER.info("Starting FMU Server at port " + port);
					this.process = new ExtProcess(serverExe, "-vmargs", "-Dorg.daldaren.fmi.rpc.port=" + port);
					// The wait below gives the process time to start; an interrupt ends the wait
					// early and the liveness check still runs.
					process.execAsync();
					
					// Give the server some time to start. If server does not start, an exception is thrown.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				} 
				// A process that already exited aborts construction through the cleanup in the
				// catch block below.
				if (!process.getProcess().isAlive()) {
					throw new FMILException("Remote FMU process failed to start.");
				}
			}

			// Builds the channel and both stubs; every call below depends on them.
			init("localhost", port);

			// Load FMU-file through the connection
			FMIProtos.BasicResponse response = getDeadlineStub(initDeadline).load(FMIProtos.LoadRequest.newBuilder().
					setFmuFile(fmuFile.getAbsolutePath()).
					setWorkingDirectory(workingDirectory.getAbsolutePath()).build());
			if (!response.getSuccess()) {
				throw new FMILException("Remote FMU failed to load.");
			}

			// Request simulation
			response = getDeadlineStub(initDeadline).instantiateSimulation(FMIProtos.BasicRequest.getDefaultInstance());
			if (!response.getSuccess()) {
				throw new FMILException("Remote FMU failed to instantiate.");
			}

			// Names and types come back as parallel lists paired by index; this call carries no
			// deadline.
			FMIProtos.VariablesResponse variablesResponse = blockingStub.getAllVariables(FMIProtos.BasicRequest.getDefaultInstance());
			ProtocolStringList names = variablesResponse.getNameList();
			List<Integer> types = variablesResponse.getTypeList();
			
			// Capacity is the name count with load factor 0.5; a duplicate name keeps the type of
			// its last occurrence.
			variableTypes = new TObjectIntHashMap<>(names.size(), 0.5f, -1);
			for (int i = 0; i < names.size(); i++) {
				variableTypes.put(names.get(i), types.get(i));
			}
			variableNames = variableTypes.keySet();

			// An empty variable list is treated as a failed start.
			if (variableNames.size() == 0) {
				throw new FMILException("Remote FMU failed to report variable names.");
			}

			createNodes(variableNames);

			// The frame starts empty so it is never null once construction succeeds. Several
			// readers below dereference it without a null check, and getEngineValueById fetches
			// from the server what it does not hold yet.
			synchronized (frameMutex) {
				frame = new FMIExperimentDataFrame(0.0, variableNames.size());
			}

			// State ids -10 and -20 mark the start and end of a step and only notify listeners;
			// any other id is mapped to an ExperimentState, and ids that map to null are dropped.
			stateListener = new StreamObserver<FMIProtos.StateResponse>() {
				@Override
				public void onNext(FMIProtos.StateResponse message) {
					if (message.getStateId() == -10) {
						fireBeforeStep();
					} else if (message.getStateId() == -20) {
						fireAfterStep();
					} else {
						ExperimentState state = FMIUtil.getState(message.getStateId());
						if (state != null) {
							// Assigns the outer field; the local variable of the same name shadows
							// it inside this method.
							FMIRPCExperiment.this.state = state;
							fireStateChanged(state);
						}
					}
				}

				@Override
				public void onCompleted() {
					stateListener = null;
				}

				@Override
				public void onError(Throwable t) {
				}
			};

			// The current state is read synchronously before the stream is opened, so getStateL
			// has a value before the first stream message.
			this.state = FMIUtil.getState(blockingStub.getState(FMIProtos.BasicRequest.getDefaultInstance()).getStateId());
			stub.getStateChanges(FMIProtos.BasicRequest.getDefaultInstance(), stateListener);

			if (DEBUG) {				
				System.out.println("Remote FMU process started.");
			}
			LOGGER.info("Remote FMU process started.");
			
		} catch (Exception e) {
			// Marking shutdown first makes later calls on this half-built object return early;
			// each cleanup step swallows its own failure so the following ones still run, and the
			// original exception is rethrown.
			shutdown = true;
			try {
				if (blockingStub != null) {					
					blockingStub.shutdown(FMIProtos.BasicRequest.getDefaultInstance());
				}
			} catch (Exception e1) {
			}
			
			try {
				if (this.channel != null) {					
					this.channel.shutdownNow();
				}
			} catch (Exception e1) {
			}
			
			if (process != null) {
				try {
					process.dispose();
				} catch (Exception e1) {
				}
			}
			
			if (DEBUG) {
				e.printStackTrace();
			}
			LOGGER.error(e.getMessage(), e);
			
			throw e;
		}
		
	}
	
	/**
	 * Returns path to Daldaren FMI Server executable. Property org.daldaren.fmi.rpc.exe overrides automatic detection.
	 * @return null if cannot resolve any existing exe
	 */
	private String resolveServerExe() {
		// The property wins when it names an existing executable file. Otherwise the path is built
		// from the parent of user.dir, e.g. user.dir C:\app\bin gives
		// C:\app\fmiserver\fmiServer.exe.
		String serverExe = System.getProperty("org.daldaren.fmi.rpc.exe");
		if (!checkExists(serverExe)) {
			String userDir = System.getProperty("user.dir");
			// Without a separator in user.dir there is no parent folder, so the property value is
			// kept and then checked again.
			if (userDir != null && userDir.indexOf(File.separator) != -1)
				serverExe = userDir.substring(0, userDir.lastIndexOf(File.separator)) + "\\fmiserver\\fmiServer.exe";
		}
		// Whatever candidate remains must exist and be executable, otherwise null tells the
		// constructor to fail.
		if (!checkExists(serverExe))
			serverExe = null;
		return serverExe;
	}
	
	/**
	 * Unparsable values leave the defaults; parsed values are clamped to at least 1, so "0" and
	 * "-3" both become 1 second.
	 */
	private void loadParameters() {
		try {
			String deadlineString = System.getProperty("org.daldaren.fmi.rpc.deadline");
			if (deadlineString != null) {
				deadline = Math.max(1, Integer.parseInt(deadlineString));
			}
		} catch (Exception e) {
		}
		
		try {
			String initDeadlineString = System.getProperty("org.daldaren.fmi.rpc.initdeadline");
			if (initDeadlineString != null) {
				initDeadline = Math.max(1, Integer.parseInt(initDeadlineString));
			}
		} catch (Exception e) {
		}
	}
	
	private boolean checkExists(String serverExe) {
		if (serverExe == null)
			return false;
		File file = new File(serverExe);
		if (file.exists() && file.canExecute())
			return true;
		return false;
	}
	
	/**
	 * Binding to null makes the OS pick an ephemeral port on the wildcard address; the socket is
	 * closed so the server can bind that port.
	 */
	private int locateFreePort() throws IOException {
		Socket socket = new Socket();
		socket.bind(null);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
	
	private void init(String host, int port) {
		// Plaintext connection with no TLS; the blocking and async stubs share this one channel.
		this.channel = NettyChannelBuilder.forAddress(host, port).usePlaintext().build();
		this.blockingStub = FMIServiceGrpc.newBlockingStub(channel);
		this.stub = FMIServiceGrpc.newStub(channel);
	}
	
	private FMIServiceGrpc.FMIServiceBlockingStub getDeadlineStub() {
		return getDeadlineStub(deadline);
	}
	
	/**
	 * withDeadlineAfter returns a new stub whose deadline starts counting at creation, which is
	 * why a fresh stub is built for every call instead of kept in a field.
	 */
	private FMIServiceGrpc.FMIServiceBlockingStub getDeadlineStub(int seconds) {
		return blockingStub.withDeadlineAfter(seconds, TimeUnit.SECONDS);
	}
	
	public int getDeadline() {
		return deadline;
	}

	/**
	 * Unlike the property path this value is not clamped; it applies to every later call made
	 * through getDeadlineStub().
	 */
	public void setDeadline(int deadline) {
		this.deadline = deadline;
	}

	@Override
	public <T> T getService(Class<T> clazz) {
		// Returns null for every requested class.
		return null;
	}

	@Override
	public String getIdentifier() {
		return id;
	}

	/**
	 * The boolean result of initializeSimulation is ignored here; a failed attempt leaves
	 * initialized false, so the next call tries again.
	 */
	private void checkInitialization() {
		if (!initialized)
			initializeSimulation();
	}
	
	@Override
	public boolean initializeSimulation() {

		// Repeated calls return true once initialized; after shutdown they return false without
		// contacting the server.
		if (initialized)
			return true;
		if (shutdown)
			return false;
		
		// Pre-initialize HDF5 if needed.
		try {			
			// HDF5 storing must run before initialized is set, because store(id, force) throws
			// once the simulation is initialized.
			prepareHDF5DataWrite();
		} catch (FMILException e) {
			// Log and ignore
			LOGGER.error("Failure during HDF5 preparation step in initializeSimulation for " + id, e);
		}
		
		// A refused initialization returns false with initialized still false, so a later call
		// repeats the HDF5 preparation and the request.
		FMIProtos.BasicResponse response = getDeadlineStub().initializeSimulation(FMIProtos.BasicRequest.getDefaultInstance());
		if (!response.getSuccess())
			return false;
		
		valueListener = new StreamObserver<FMIProtos.ValueResponse>() {
			
			@Override
			public void onNext(FMIProtos.ValueResponse message) {
				// Benchmark timing wraps the frame update; inter-arrival is measured between
				// consecutive messages only when a benchmark exists.
				long t0 = FMIBenchmark.now();
				if (bench != null) {
					if (lastValueMessageNs != 0)
						bench.record("rpc.client.stream.interArrival", t0 - lastValueMessageNs);
					lastValueMessageNs = t0;
				}
				try {
					onValueMessage(message);
				} finally {
					if (bench != null)
						bench.lap("rpc.client.stream.onNext", t0);
				}
			}

			private void onValueMessage(FMIProtos.ValueResponse message) {
				// Names and values in the message are paired by index; a value whose case matches
				// none below is logged at debug level and left out of the frame.
				synchronized (frameMutex) {
					// Replace the frame instead of mutating the previous one
					if (frame != null)
						frame = new FMIExperimentDataFrame(message.getTime(), frame);
					else
						frame = new FMIExperimentDataFrame(message.getTime(), message.getNameCount());
					for (int i = 0; i < message.getNameCount(); i++) {
						String name = message.getName(i);
						FMIProtos.ValueOption valueOption = message.getValue(i);
						switch (valueOption.getValueCase()) {
							case REALVALUE:
								frame.setValue(name, valueOption.getRealValue());
								break;
							case INTVALUE:
								frame.setValue(name, valueOption.getIntValue());
								break;
							case BOOLVALUE:
								frame.setValue(name, valueOption.getBoolValue());
								break;
							case STRINGVALUE:
								frame.setValue(name, valueOption.getStringValue());
								break;
							default:
								LOGGER.debug("Unknown value response type " + valueOption.getValueCase());
						}
					}
				}
			}
			
			@Override
			public void onError(Throwable t) {
			}
			
			@Override
			public void onCompleted() {
				valueListener = null;
			}
		};
		// Values start streaming only after the server confirmed initialization, and initialized
		// is set only once the stream is requested.
		this.stub.getSubscribedValues(FMIProtos.BasicRequest.getDefaultInstance(), valueListener);
		this.initialized = true;
		return true;
	}

	@Override
	public void shutdown(IProgressMonitor monitor) {
		// The final benchmark report is written only on the first shutdown, since the flag is set
		// right after.
		if (bench != null && !shutdown) {
			bench.report("final");
		}
		try {
			shutdown = true;
			// Shutdown uses the longer initialization deadline; each of the steps below is
			// attempted even if an earlier one failed, and the HDF5 file is closed last.
			getDeadlineStub(initDeadline).shutdown(FMIProtos.BasicRequest.getDefaultInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (this.channel != null)					
				this.channel.shutdownNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (process != null) {
			try {
				this.process.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Close hdf5 if it was in use.
		endHDF5();
	}
	
	@Override
	public ExperimentState getStateL() {
		// Returns the cached state, which changes only when the state stream or the constructor
		// reports one.
		return state;
	}

	@Override
	public void changeStateL(ExperimentState state) {
		if(shutdown) return;
		long t0 = FMIBenchmark.now();
		// The local state is not set here; it follows once the server reports the change on the
		// state stream.
		getDeadlineStub().setState(FMIProtos.StateRequest.newBuilder().setStateId(FMIUtil.getStateIndex(state)).build());
		if (bench != null)
			bench.lap("rpc.client.changeState.roundTrip", t0);
	}

	@Override
	public void simulate(boolean enabled) {
		if(shutdown) return;
		checkInitialization();
		long t0 = FMIBenchmark.now();
		getDeadlineStub().simulate(FMIProtos.SimulateRequest.newBuilder().setEnabled(enabled).build());
		if (bench != null)
			bench.lap("rpc.client.simulate.roundTrip", t0);
		updateHDF5SubscriptionsAndTime();
	}

	@Override
	public void simulateDuration(double duration) {
		if(shutdown) return;
		checkInitialization();
		long t0 = FMIBenchmark.now();
		getDeadlineStub().simulateDuration(FMIProtos.SimulateDurationRequest.newBuilder().setDuration(duration).build());
		if (bench != null)
			bench.lap("rpc.client.simulateDuration.roundTrip", t0);
		updateHDF5SubscriptionsAndTime();
	}

	@Override
	public void simulateDurationSync(double duration) {
		if(shutdown) return;
		checkInitialization();
		// The listener is added before the request so a STOPPED state that arrives quickly still
		// releases the semaphore; the finally block removes it and writes an HDF5 row even when
		// the wait is interrupted.
		addListener(stopListener);
		try {
			getDeadlineStub().simulateDuration(FMIProtos.SimulateDurationRequest.newBuilder().setDuration(duration).build());
			stopSemaphore.acquire();
		} catch (InterruptedException e) {
			LOGGER.warn("simulateDurationSync interrupted", e);
		} finally {
			removeListener(stopListener);
			updateHDF5SubscriptionsAndTime();
		}
	}

	@Override
	public void setVariableValueById(String id, Object value, Binding binding) {
		if(shutdown) return;
		if (variableNames.contains(id)) {
			FMIProtos.ValueOption.Builder valueBuilder = FMIProtos.ValueOption.newBuilder();
			try {
				switch (variableTypes.get(id)) {
				case TYPE_REAL:
					if (binding instanceof NumberBinding) {
						valueBuilder.setRealValue(((NumberBinding)binding).getValue(value).doubleValue());
					} else {
						throw new IllegalArgumentException("Invalid binding (" + binding.getClass().getName() + ") for real variable");
					}
					break;
				case TYPE_INTEGER:
				// Enumeration variables travel as integer values.
				case TYPE_ENUMERATION: // Special case for enum
					if (binding instanceof NumberBinding) {
						valueBuilder.setIntValue(((NumberBinding)binding).getValue(value).intValue());
					} else {
						throw new IllegalArgumentException("Invalid binding (" + binding.getClass().getName() + ") for integer variable");
					}
					break;
				case TYPE_BOOLEAN:
					if (binding instanceof BooleanBinding) {
						valueBuilder.setBoolValue(((BooleanBinding)binding).getValue_(value));
					} else {
						throw new IllegalArgumentException("Invalid binding (" + binding.getClass().getName() + ") for boolean variable");
					}
					break;
				case TYPE_STRING:
					if (binding instanceof StringBinding) {
						valueBuilder.setStringValue(((StringBinding)binding).getValue(value));
					} else {
						throw new IllegalArgumentException("Invalid binding (" + binding.getClass().getName() + ") for string variable");
					}
					break;
				default:
					throw new IllegalStateException("Unknown variable type for variablel '" + id + "'");
				}
			} catch (BindingException e) {
				throw new RuntimeBindingException(e);
			}
			
			long t0 = FMIBenchmark.now();
			getDeadlineStub().setValue(FMIProtos.SetValueRequest.newBuilder().addName(id).addValue(valueBuilder.build()).build());
			if (bench != null)
				bench.lap("rpc.client.setValue.roundTrip", t0);
		} else {
			// Variables unknown to the FMU are only kept in the local frame.
			synchronized (frameMutex) {
				// Names the server did not report exist only in this frame, so they are never sent
				// to the server.
				frame.setValue(id, value);
			}
		}
	}

	@Override
	public Object getVariableValueById(String id) {
		if(shutdown)
			return null;
		if (variableNames.contains(id)) {
			long t0 = FMIBenchmark.now();
			FMIProtos.ValueResponse response = getDeadlineStub().getValue(FMIProtos.GetValueRequest.newBuilder().addName(id).build());
			if (bench != null)
				bench.lap("rpc.client.getValue.roundTrip", t0);
			FMIProtos.ValueOption valueMsg = response.getValue(0);
			switch (valueMsg.getValueCase()) {
				case REALVALUE:
					return valueMsg.getRealValue();
				case INTVALUE:
					return valueMsg.getIntValue();
				case BOOLVALUE:
					return valueMsg.getBoolValue();
				case STRINGVALUE:
					return valueMsg.getStringValue();
				default:
					return null;
			}
		} else {
			synchronized (frameMutex) {
				return frame.getValue(id);
			}
		}
	}
	
	@Override
	public Collection<String> getVariables() {
		// Returns the live key-set view, not a copy.
		return variableNames;
	}
	
	@Override
	public double getSimulationTime() {
		// Before any streamed message the frame built in the constructor reports time 0.0.
		synchronized (frameMutex) {
			if(frame!=null) {
				return frame.getTime();
			}
		}
		return 0;
	}
	
	/**
	 * Is the simulation initialized??
	 * @return true if it is, otherwise, not.
	 */
	public boolean isInitialized() {
		return this.initialized;
	}
	
	/**
	 * A success records the name as both stored and subscribed, so a later subscribe(id) makes no
	 * call; failures are not cached and are retried next time.
	 */
	public boolean store(String id) throws FMILException {
		if (shutdown) 
			return false;
		
		if (this.stored.contains(id))
			return true;
		FMIProtos.BasicResponse response = getDeadlineStub().store(FMIProtos.SubscribeRequest.newBuilder().addName(id).build());
		if (response.getSuccess()) {
			this.stored.add(id);
			this.subscribed.add(id);
		}
		return response.getSuccess();
	}
	
	/**
	 * Only accepted names are cached; a refused name is sent again on the next call.
	 */
	public boolean subscribe(String id) throws FMILException {
		if (shutdown) 
			return false;
		
		if (this.subscribed.contains(id))
			return true;
		FMIProtos.BasicResponse response = getDeadlineStub().subscribe(FMIProtos.SubscribeRequest.newBuilder().addName(id).build());
		if (response.getSuccess())
			this.subscribed.add(id);
		return response.getSuccess();
	}
	
	private void createNodeImpl(FMIFolderNode folder, String variableName) {
		// Splits a dotted name into folders and a final variable, e.g. "a.b.c" gives folder a,
		// folder b inside it and variable c; existing folders are reused, and a name without dots
		// becomes a variable directly under the given folder.
		String[] parts = variableName.split("\\.");
		for (int i = 0; i < parts.length; i++) {
			if (i == parts.length - 1) {
				FMIVariableNode variable = new FMIVariableNode(folder, parts[i]);
				folder.addChild(variable);
			} else {
				FMIChildNode node = folder.getChild(parts[i]);
				if (node == null) {
					FMIFolderNode child = new FMIFolderNode(folder, parts[i]); 
					folder.addChild(child); 
					folder = child;
				} else
					folder = (FMIFolderNode)node;
			}
		}
	}
	
	@Override
	public FMINodeBase getRootNode() {
		return ROOT;
	}

	private void createNodes(Collection<String> names) {
		for (String s : names) {
			createNodeImpl(ROOT, s);
		}
	}
	
	@Override
	public Object getEngineValue(FMINodeBase node) throws NodeManagerException {
		if (node instanceof FMIValueNode) {
			// A value node's parent is the variable node, whose path is the variable name.
			String id = ((FMIChildNode)node.parent).getPath();
			return getEngineValueById(id);
		}
		return null;
	}
	
	@Override
	public Object getEngineValueById(String id) throws NodeManagerException {
		try {
			// Subscribing first makes the server stream this variable into later frames.
			subscribe(id);
		} catch (FMILException e) {
			throw new NodeManagerException(e);
		}
		
		synchronized (frameMutex) {
			// On a miss the value is fetched with a blocking call while frameMutex is held, so
			// stream updates wait meanwhile; the fetched value, even null, is then stored in the
			// frame.
			Object value = frame.getValue(id);
			if(value != null) return value;
			// data not available, fetch from FMIServer
			Object val = getVariableValueById(id);
			frame.setValue(id, val);
			return val;
		}
	}
	
	/**
	 * Returns the latest value frame from the FMIServer
	 */
	public FMIExperimentDataFrame getCurrentDataFrame() {
		// Returns the current frame object; incoming messages replace the reference, so a caller's
		// frame no longer changes after the next message.
		synchronized (frameMutex) {
			return frame;
		}
	}
	
	@Override
	public Binding getEngineBinding(FMINodeBase node)
			throws NodeManagerException {
		// With forced doubles every node reports a double binding whatever its type code.
		if (!FORCE_DOUBLE) {
			String id = node.getVariableName();
			if (variableNames.contains(id)) {
		        switch (variableTypes.get(id)) {
		            case TYPE_REAL:
		            	return Bindings.DOUBLE;
		            case TYPE_INTEGER:
		            case TYPE_ENUMERATION: // Special case for enum
		            	return Bindings.INTEGER;
		            case TYPE_BOOLEAN:
		                return Bindings.BOOLEAN;
		            case TYPE_STRING:
		                return Bindings.STRING;
		            default:
		            	throw new IllegalStateException("Unknown FMU type code ("+variableTypes.get(id)+") for variable '"+id+"'");
		        }
			} else {
				// For names the server did not report, the binding follows the runtime class of
				// the value in the frame; with no value a NoValueException is raised.
				Object value = null;
				synchronized (frameMutex) {
					value = frame.getValue(id);
				}
				if (value != null) {
					try {
						return Bindings.getBinding(value.getClass());
					} catch (BindingConstructionException e) {
						throw new NodeManagerException("Value of unknown type ("+value.getClass()+") for variable '"+id+"'", e);
					}
				} else {
					throw new NoValueException();
				}
			}
		} else {
			return Bindings.DOUBLE;
		}
	}
	
	@Override
	public void setEngineValue(FMINodeBase node, Object value)
			throws NodeManagerException {
		// The value's Java type must match the variable's type code, e.g. a Boolean for a real
		// variable raises IllegalArgumentException; this call uses the stub without a deadline and
		// turns a refused write into NodeManagerException.
		if(shutdown) return;
		try {
			String name = node.getVariableName();
			FMIProtos.ValueOption.Builder valueBuilder = FMIProtos.ValueOption.newBuilder();
	        switch (variableTypes.get(name)) {
	            case TYPE_REAL:
	                if (value instanceof Number) {
	                	valueBuilder.setRealValue(((Number)value).doubleValue());
	                } else {
	                	throw new IllegalArgumentException("Illegal value type ("+value.getClass()+") for real variable '"+name+"'");
	                }
	                break;
	            case TYPE_INTEGER:
	            case TYPE_ENUMERATION: // Special case for enum
	                if  (value instanceof Number) {
	                	valueBuilder.setIntValue(((Number)value).intValue());
	                } else {
	                	throw new IllegalArgumentException("Illegal value type ("+value.getClass()+") for integer variable '"+name+"'");
	                }
	                break;
	            case TYPE_BOOLEAN:
	                if (value instanceof Boolean) {
	                	valueBuilder.setBoolValue(((Boolean)value).booleanValue());
	                } else {
	                	throw new IllegalArgumentException("Illegal value type ("+value.getClass()+") for boolean variable '"+name+"'");
	                }
	                break;
	            case TYPE_STRING:
	            	if  (value instanceof String) {
	                	valueBuilder.setStringValue((String)value);
	                } else {
	                	throw new IllegalArgumentException("Illegal value type ("+value.getClass()+") for string variable '"+name+"'");
	                }
	            	break;
	            default:
	            	throw new IllegalStateException("Unknown FMU type code ("+variableTypes.get(name)+") for variable '"+name+"'");
	        }
	        long t0 = FMIBenchmark.now();
	        FMIProtos.BasicResponse response = blockingStub.setValue(
	        		FMIProtos.SetValueRequest.newBuilder().addName(name).addValue(valueBuilder.build()).build());
	        if (bench != null)
				bench.lap("rpc.client.engineSetValue.roundTrip", t0);
	        if (!response.getSuccess()) {
	        	throw new FMILException("Could not set FMU value");
	        }
            // While stopped, the frame is updated directly so reads from it see the written value.
            if (getStateL()==StandardExperimentStates.STOPPED) {
                synchronized (frameMutex) {
                    frame.setValue(name, value);
                }
            }
		} catch (FMILException e) {
			throw new NodeManagerException(e);
		}
	}
	
	@Override
	public String getName(FMINodeBase node) {
		return node.name;
	}

	@Override
	public Map<String, FMINodeBase> getChildren(FMINodeBase node) {
		if (node instanceof FMIChildNode) {
			List<FMINodeBase> childList = ((FMIChildNode)node).getChildren();
			// Children are keyed by name, so if two share a name the later one replaces the
			// earlier.
			HashMap<String, FMINodeBase> result = new HashMap<String, FMINodeBase>(childList.size());
			for (FMINodeBase child : childList) {
				result.put(child.name, child);
			}
			return result;
		}
		return Collections.emptyMap();
	}
	
	@Override
	public Map<String, FMINodeBase> getProperties(FMINodeBase node) {
		// Only variable nodes have properties; every other node gives an empty map.
		if (node instanceof FMIVariableNode) {
			List<FMINodeBase> childList = ((FMIVariableNode)node).getProperties();
			HashMap<String, FMINodeBase> result = new HashMap<String, FMINodeBase>(childList.size());
			for (FMINodeBase child : childList) {
				result.put(child.name, child);
			}
			return result;
		}
		return Collections.emptyMap();
	}

	public void addListener(DynamicExperimentThreadListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(DynamicExperimentThreadListener listener) {
		listeners.remove(listener);
	}
	
	protected void fireStateChanged(ExperimentState newState) {
		// Fire methods run on the state stream's callback thread.
		listeners.forEach( l -> l.stateChanged(newState) );
	}

	protected void fireAfterStep() {
		for (DynamicExperimentThreadListener listener : listeners)
			listener.afterStep();
	}

	protected void fireBeforeStep() {
		for (DynamicExperimentThreadListener listener : listeners)
			listener.beforeStep();
	}

	@Override
	public Object getVariableValueById(String id, Binding binding) {
	    if(shutdown) return null;
		if (variableNames.contains(id)) {
		    long t0 = FMIBenchmark.now();
		    FMIProtos.ValueResponse response = getDeadlineStub().getValue(FMIProtos.GetValueRequest.newBuilder().addName(id).build());
		    if (bench != null)
				bench.lap("rpc.client.getValue.roundTrip", t0);
		    FMIProtos.ValueOption valueMsg = response.getValue(0);
            try {
                switch (variableTypes.get(id)) {
                case TYPE_REAL:
                    if (binding instanceof NumberBinding) {
                        return ((NumberBinding)binding).create(valueMsg.getRealValue());
                    } else {
                        throw new IllegalArgumentException("Non-suitable binding for real variable '" + id + "': " + binding);
                    }
                case TYPE_INTEGER:
                case TYPE_ENUMERATION: // Special case for enum
                    if (binding instanceof NumberBinding) {
                        return ((NumberBinding)binding).create(valueMsg.getIntValue());
                    } else {
                        throw new IllegalArgumentException("Non-suitable binding for integer variable '" + id + "': " + binding);
                    }
                case TYPE_BOOLEAN:
                    if (binding instanceof BooleanBinding) {
                        return ((BooleanBinding)binding).create(valueMsg.getBoolValue());
                    } else {
                        throw new IllegalArgumentException("Non-suitable binding for boolean variable '" + id + "': " + binding);
                    }
                case TYPE_STRING:
                    if (binding instanceof StringBinding) {
                        return ((StringBinding)binding).create(valueMsg.getStringValue());
                    } else {
                        throw new IllegalArgumentException("Non-suitable binding for string variable '" + id + "': " + binding);
                    }
                default:
                    throw new IllegalStateException("Unknown FMI variable type code ("+variableTypes.get(id)+") for variable '"+id+"'");
                }
            } catch (BindingException e) {
                throw new RuntimeBindingException(e);
            }
        } else {
            Object value;
            synchronized (frameMutex) {
                value = frame.getValue(id);
            }
            if (value == null) return value;
            if (!binding.isInstance(value)) {
                throw new IllegalArgumentException("Non-suitable binding for variable '" 
                        + id + "' (" + value.getClass().getName() + "): " + binding);
            }
            return value;
        }
	}
	
	public static FMIRPCExperiment createFmiRpcExperiment( final File workingDir, final File fmuFile, final List<String> subscriptions ) throws Exception {
		// A random UUID becomes the experiment identifier.
		return new FMIRPCExperiment(workingDir, fmuFile, UUID.randomUUID().toString(), subscriptions);
	}
	
	private void prepareHDF5DataWrite() throws FMILException {
		if (this.hdf == null) return; // Don't do anything if hdf is not setup
		
		List<String> notSuccessful = new ArrayList<>();
		// A first pass stores only names that return a non-null value; names that fail are then
		// stored with force, and the writer starts only after both passes.
		for (String sub : this.subscriptions.getAll()) {
			// First call should always be with force=false.
			if (!store(sub, false))
				notSuccessful.add(sub);
		}
		for (String sub : notSuccessful) {
			store(sub, true);
		}
		hdf.start();
	}
	
	private List<String> getSubscribedNames() {
		// Returns the live list, so the names match the order used by getSubscribedResults.
		return this.verifiedHdf5Subscriptions;
	}
	
	/**
	 * Creates a new double[] of the given (instance-specific) subscription with the latest values. 
	 * If a given value is unusable (not a number or boolean) a negative infinity is placed in the place of the unknown variable.
	 */
	private double[] getSubscribedResults() {
		// Each name costs one blocking getValue call, bypassing the frame; e.g. an int 2, true and
		// a string give 2.0, 1.0 and negative infinity.
		double[] results = new double[verifiedHdf5Subscriptions.size()];
		
		for (int i = 0; i < verifiedHdf5Subscriptions.size(); i++) {
			String variableId = this.verifiedHdf5Subscriptions.get(i);
			Object v = getVariableValueById(variableId);
			if (DEBUG) {
				System.out.println(this.id + " | " + variableId + " was " + ((v==null) ? "null" : v.toString()));
			}
			if (v == null)
				results[i] = Double.NEGATIVE_INFINITY;
			else if (v instanceof Number) { 
				results[i] = ((Number)v).doubleValue();
			} else if (v instanceof Boolean) {
				results[i] = ((Boolean)v).booleanValue() ? 1.0 : 0.0;
			} else {
				results[i] = Double.NEGATIVE_INFINITY;
			}
		}
		
		return results;
	}
	
	private void endHDF5() {
		if (hdf != null)
			this.hdf.end();
	}
	
	private void updateHDF5SubscriptionsAndTime() {
		if (hdf != null) {
			// The time comes from the latest streamed frame, while the values come from direct
			// server reads; write errors are logged, not thrown.
			final double time = getSimulationTime();
			final List<String> subs = getSubscribedNames();
			final double[] results = getSubscribedResults();
			long t0 = FMIBenchmark.now();
			try {
				hdf.update(subs, results, time);
			} catch (Throwable e) {
				LOGGER.error("fetchSubscriptionsAndTime in FMIRPCExperiment encountered error writing to hdf file for experiment id " + id, e);
			}
			if (bench != null)
				bench.lap("rpc.client.hdf5Update", t0);
		}
	}

	public boolean store(String id, boolean force) throws FMILException {
		// Must run before initialization; afterwards it throws instead of returning false.
		if (this.initialized) 
			throw new IllegalStateException("Stored variables cannot be set after initialization.");
		
		try {
			// Forcing skips the value check; the method returns true whether or not the server
			// accepts the store, and only accepted names are added to the verified list and the
			// HDF5 writer.
			if (force) {
				subscribe(id);
				if (store(id)) {
					this.verifiedHdf5Subscriptions.add(id);
					hdf.store(id);
				}
				return true;				
			} else {
				// Without force a null value is taken to mean the variable cannot be stored, and
				// false sends it into the forced second pass.
				Object value = getVariableValueById(id);
				if (value != null) {					
					subscribe(id);
					if (store(id)) {
						this.verifiedHdf5Subscriptions.add(id);
						hdf.store(id);
					}
					return true;
				} else {
					LOGGER.error("Tried to subscribe to a variable that might be Internal datatype: <"+id+">. Ignoring.");
					System.err.println("Tried to subscribe to a variable that might be Internal datatype: <"+id+">. Ignoring.");
					return false;
				}				
			}
		} catch (Exception e) {
			LOGGER.error("Failed to subscribe/store variable <"+id+">. Ignoring", e);
			System.err.println("Failed to subscribe/store variable <"+id+">. Ignoring due to: "+e.getMessage());
			return false;
		}
	}


	@Override
	public void setSimulationStepNs(long ns) {
		// Step size cannot be set through this client.
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() {
		// Reset is not supported by this client.
		throw new UnsupportedOperationException();
	}
}
