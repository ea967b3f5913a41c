package org.daldaren.fmi.experiment;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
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
import org.daldaren.fmil.core.FMIBenchmark;
import org.daldaren.fmil.core.FMIL;
import org.daldaren.fmil.core.FMILException;
import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.DynamicExperimentThread;
import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.daldaren.simulator.variable.exceptions.NoValueException;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FMIExperimentHighPerformance implements IFMIExperiment {

	private static final Logger LOGGER = LoggerFactory.getLogger(FMIExperimentHighPerformance.class);

	private static boolean FORCE_DOUBLE = false;
	private FMIExperimentDataFrame frame;

	// Set by the simulator thread on initialization, cleared on disposal.
	private volatile FMIL fmu;
	private String identifier;
	private HDF5Subscriptions subscriptions;

	/** Set on initialization of the simulator thread. */
	private Set<String> variableNames;
	/** Type codes of the FMU variables, set on initialization of the simulator thread. */
	private TObjectIntMap<String> variableTypes;

	protected FMISimulatorThread thread;

	private final FMIFolderNode ROOT = new FMIFolderNode(null, "");

	private HDF5Support hdf;

	/**
	 * Null unless benchmarking.
	 */
	private final FMIBenchmark bench;

	/** Set in the simulator thread, read from other threads. */
	private volatile boolean initialized = false;

	private Semaphore stopSemaphore = new Semaphore(0);

	private long simulationStepNs = makeNanoSecondTime(0.1);
	/** Last step length passed to {@code fmu.setStepLength}. NaN until the first step. Simulator thread only. */
	private double lastStepLengthSeconds = Double.NaN;

	// ------------------------------------------------------------------------
	// Completion gate
	// ------------------------------------------------------------------------

	/**
	 * Guards {@link #busy}, {@link #closed}, {@link #asyncFailure} and serves as the wait/notify
	 * monitor.
	 * <p>
	 * The threads may be:
	 * <ol>
	 * <li>the simulator thread: FMU operations execute directly;</li>
	 * <li>other threads: FMU operations are queued onto the simulator thread and the calling
	 * thread waits for completion;</li>
	 * </ol>
	 */
	private final Object gate = new Object();

	/** Number of queued or running operations plus running simulator-thread steps. */
	private int busy = 0;

	/** Disposed or dead; no further operations are accepted. */
	private boolean closed = false;

	/** Failure of an asynchronous operation, logged on the next wait for the idle state. */
	private Throwable asyncFailure;

	/** The gate check interval; the periodic checks detect a silently dead simulator thread. */
	private static final long GATE_POLL_MS = 1000;

	/** A first warning if the simulator thread does not become idle within this time. */
	private static final long GATE_WARN_NS = 10_000_000_000L;

	private DynamicExperimentThreadListener stopListener = new DynamicExperimentThreadListener() {

		public void stateChanged(ExperimentState newState) {
			if(newState == StandardExperimentStates.STOPPED)
				stopSemaphore.release();
		}
	};

	@Override
	public FMINodeBase getRootNode() {
		return ROOT;
	}

	private void createNodeImpl(FMIFolderNode folder, String variableName) {
		// For example, "a.b.c" creates or reuses folders a and b and adds variable c under b.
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
				} else {
					folder = (FMIFolderNode) node;
				}
			}
		}
	}

	private void createNodes(String[] names) {
		for (String name : names)
			createNodeImpl(ROOT, name);
	}

	private static final int CLASS_REAL = 0;
	private static final int CLASS_INTEGER = 1;
	private static final int CLASS_BOOLEAN = 2;
	private static final int CLASS_STRING = 3;

	/**
	 * Per-variable state: the value reference, the type code and the indices to the pending
	 * inputs and the output snapshot.
	 */
	private static final class Slot {

		final String name;
		final int vr;
		final int type;

		/**
		 * Index to the pending inputs, {@code -1} if not pending. {@code gate} only.
		 */
		int pendingIndex = -1;

		/**
		 * Index to the output snapshot, {@code -1} if not watched. Written on the simulator
		 * thread, read from other threads.
		 */
		volatile int outputIndex = -1;

		Slot(String name, int vr, int type) {
			this.name = name;
			this.vr = vr;
			this.type = type;
		}
	}

	/** Coalesced last-write-wins inputs; the slot indices enable coalescing in constant time. */
	private static final class PendingInputs {

		Slot[] slots = new Slot[16];
		Object[] values = new Object[16];
		int count;

		void clear() {
			// Only the first count entries can be non-null, so only they are cleared.
			Arrays.fill(slots, 0, count, null); // Release references
			Arrays.fill(values, 0, count, null);
			count = 0;
		}
	}

	/** The watched value references of one storage class. */
	private static final class WatchList {

		int[] vrs = new int[16];
		int count;

		int add(int vr) {
			// The capacity doubles on growth: 16, 32, 64.
			if (count == vrs.length)
				vrs = Arrays.copyOf(vrs, 2 * count);
			vrs[count] = vr;
			return count++;
		}
	}

	/**
	 * Values of the watched outputs as of the latest fetch. Immutable after publication,
	 * published through a volatile reference.
	 */
	private static final class OutputSnapshot {

		static final OutputSnapshot EMPTY = new OutputSnapshot(new double[0], new long[0], new boolean[0], new String[0]);

		final double[] reals;
		final long[] integers;
		final boolean[] booleans;
		final String[] strings;

		OutputSnapshot(double[] reals, long[] integers, boolean[] booleans, String[] strings) {
			this.reals = reals;
			this.integers = integers;
			this.booleans = booleans;
			this.strings = strings;
		}
	}

	/** Slots of the variables accessed so far; only variables in {@link #variableNames} get one. */
	private final ConcurrentHashMap<String, Slot> slots = new ConcurrentHashMap<>();

	/**
	 * Variables subscribed through {@link #getEngineValueById(String)}; their reads from other
	 * threads are served from the frame. Populated in the simulator thread only, read concurrently.
	 */
	private final Set<String> engineSubscribed = ConcurrentHashMap.newKeySet();

	/** {@code gate} only; swapped with the spare when taken. */
	private PendingInputs pendingInputs = new PendingInputs();
	private PendingInputs spareInputs = new PendingInputs();

	/** Simulator thread only; indexed by storage class. */
	private final WatchList[] watchLists = { new WatchList(), new WatchList(), new WatchList(), new WatchList() };

	private volatile OutputSnapshot snapshot = OutputSnapshot.EMPTY;

	// Batch buffers of writeInputs. Simulator thread only.
	private int[] realVrBuffer = new int[16];
	private int[] integerVrBuffer = new int[16];
	private int[] booleanVrBuffer = new int[16];
	private double[] realValueBuffer = new double[16];
	private long[] integerValueBuffer = new long[16];
	private boolean[] booleanValueBuffer = new boolean[16];

	/** Set on initialization of the simulator thread, before the constructor is released. */
	private volatile boolean fmi3;

	class FMISimulatorThread extends DynamicExperimentThread {

		final Semaphore started;
		private final File fmuFile;
		private final String id;
		Exception error = null;

		/** Nanotime of the end of the previous timed step. 0 = no timing yet. */
		volatile long lastStepEndNs = 0;

		FMISimulatorThread(Semaphore started, File fmuFile, String id) {
			this.started = started;
			this.fmuFile = fmuFile;
			this.id = id;
		}

		public void step(double stepLengthNanoSeconds) {
			beginOpInThread();
			try {
				stepOnce(stepLengthNanoSeconds, true);
			} finally {
				endOp();
			}
		}

		/**
		 * Runs one step, timing it when benchmarking. {@code cycle.gap} is the time from the end
		 * of the previous step to the start of this one.
		 *
		 * @param takePendingInputs {@code false} when the caller has written the inputs already
		 */
		boolean stepOnce(double stepLengthNanoSeconds, boolean takePendingInputs) {
			if(bench == null) {
				fireBeforeStep();
				double stepLengthSeconds = 1.0e-9 * stepLengthNanoSeconds;
				boolean ok = doStep(stepLengthSeconds, takePendingInputs);
				fireAfterStep();
				return ok;
			}
			long t0 = System.nanoTime();
			if(lastStepEndNs != 0)
				bench.record("cycle.gap", t0 - lastStepEndNs);
			fireBeforeStep();
			long t1 = bench.lap("cycle.beforeStep", t0);
			double stepLengthSeconds = 1.0e-9 * stepLengthNanoSeconds;
			boolean ok = doStep(stepLengthSeconds, takePendingInputs);
			long t2 = bench.lap("cycle.doStep", t1);
			fireAfterStep();
			long t3 = bench.lap("cycle.afterStep", t2);
			bench.record("cycle.total", t3 - t0);
			lastStepEndNs = t3;
			return ok;
		}

		public void initialize() throws Exception {
			try {
				identifier = id;
				fmu = null;
				FMIL tempFmu = new FMIL();
				final String absPath = fmuFile.getAbsolutePath();
				if (subscriptions == null) {
					subscriptions = new HDF5Subscriptions(fmuFile.getAbsolutePath());
				}
				tempFmu.loadFMUFile(absPath);
				tempFmu.instantiateSimulation();

				// FMI 3 integers are read and written as 64-bit values, FMI 2 integers as
				// 32-bit values.
				boolean isFmi3;
				try {
					isFmi3 = tempFmu.getFMIVersion() == 3;
				} catch (FMILException e) {
					isFmi3 = false;
				}
				fmi3 = isFmi3;

				// Initialization of variables
				final String[] names = tempFmu.getAllVariables();
				createNodes(names);
				// Assumes the variable types do not change during the experiment.
				final int[] types = tempFmu.getAllVariableTypes();
				// -1 is the no-entry value. get returns it for an unknown name, and storageClass
				// rejects it as an invalid code.
				variableTypes = new TObjectIntHashMap<String>(names.length, 0.5f, -1);
				for (int i = 0; i < names.length; i++) {
					variableTypes.put(names[i], types[i]);
				}
				variableNames = variableTypes.keySet();

				frame = new FMIExperimentDataFrame(0.0, 16);
				changeStateL(StandardExperimentStates.INSTANTIATED);

				// fmu is assigned only after loading, instantiation and the type tables succeed.
				// The constructor treats a null fmu as a failed start.
				fmu = tempFmu;

				// This runs on the simulator thread before initialized is set, so store is allowed
				// and subscribes directly.
				for(final Object sub: subscriptions.getAll())
					store(sub.toString(), true);
			} catch (FMILException e) {
				error = e;
				throw new Exception(e);
			}catch (IllegalArgumentException e) {
				error = e;
				throw new Exception(e);
			}catch (SecurityException e) {
				error = e;
				throw new Exception(e);
			} finally {
				// The release is in finally, so the constructor's acquire returns on failure too.
				// An exception of any other type leaves error null and is reported as "No fmu
				// loaded!".
				started.release();
			}
		}

		public void deinitialize() throws Exception {
			doDispose();
		}
	}

	public static FMIExperimentHighPerformance createFmiExperiment2(File workingDir, File fmuFile, List<String> subscriptions) throws Exception {
		final HDF5Subscriptions subs = new HDF5Subscriptions(subscriptions);
		return new FMIExperimentHighPerformance(workingDir, fmuFile, UUID.randomUUID().toString(), subs);
	}

	public FMIExperimentHighPerformance(File fmuFile) throws Exception {
		this(new File(Paths.get(".").toAbsolutePath().normalize().toString()), fmuFile, UUID.randomUUID().toString());
	}

	public FMIExperimentHighPerformance(File workingDirectory, File fmuFile, String id, HDF5Subscriptions subs) throws Exception {

		this.subscriptions = subs;
		this.bench = FMIBenchmark.create("experiment id=" + id + " fmu=" + fmuFile.getName());
		Semaphore started = new Semaphore(0);
		this.hdf = new HDF5Support(new File(workingDirectory, "data.h5"));
		thread = new FMISimulatorThread(started, fmuFile, id);
		// This is set before the thread starts; the flag is static and never reset.
		if(Boolean.parseBoolean(System.getProperty("org.daldaren.fmi.forcedouble"))) {
			FORCE_DOUBLE = true;
		}
		thread.start();
		// This blocks until initialize has finished, whether it succeeded or failed.
		started.acquire();
		if(thread.error != null)
			throw thread.error;
		if(fmu == null)
			throw new IllegalStateException("No fmu loaded!");
	}

	public FMIExperimentHighPerformance(File workingDirectory, File fmuFile, String id) throws Exception {
		this(workingDirectory, fmuFile, id, null);
	}

	@Override
	public void addListener(DynamicExperimentThreadListener listener) {
		thread.addListener(listener);
	}

	@Override
	public void removeListener(DynamicExperimentThreadListener listener) {
		thread.removeListener(listener);
	}

	public <T> T getService(Class<T> clazz) {
		return null;
	}

	@Override
	public Collection<String> getVariables() {
		return variableNames;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean subscribe(final String id) throws FMILException {

		if (Thread.currentThread() != thread)
			return callInThreadFMIL("subscribe", () -> subscribe(id));

		return fmu.subscribe(id);

	}

	/** Like {@link #callInThread}, but with {@code FMILException} as the checked exception. */
	@SuppressWarnings("unchecked")
	private <V> V callInThreadFMIL(String op, Callable<V> call) throws FMILException{
		try {
			return callInThreadChecked(op, call);
		} catch (FMILException | RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new FMILException(e.getMessage(), e);
		}
	}

	/**
	 * Subscribes the variable and stores it to the HDF5 file. Allowed only before initialization.
	 */
	@Override
	public boolean store(String id) throws FMILException {
		return store(id, true);
	}

	/**
	 * @param force
	 *            <code>true</code> stores the variable without first checking that it has a
	 *            readable value.
	 */
	public boolean store(final String id, boolean force) throws FMILException {
		// The check is outside the try, so the IllegalStateException reaches the caller instead of
		// being logged.
		if (initialized) {
			throw new IllegalStateException("Stored variables cannot be set after initialization.");
		}
		try {
			if (force) {
				subscribe(id);
				hdf.store(id);
				return true;
			} else {
				// With force false, a variable whose value reads as null is not stored, and false
				// is returned.
				Object value = getVariableValueById(id);
				if (value != null) {
					subscribe(id);
					hdf.store(id);
					return true;
				} else {
					LOGGER.error("Tried to subscribe to a variable that might be Internal datatype: <" + id + ">. Ignoring."); 
					System.err.println("Tried to subscribe to a variable that might be Internal datatype: <" + id + ">. Ignoring."); 
					return false;
				}
			}
		} catch (Exception e) {
			LOGGER.error("Failed to subscribe/store variable <" + id + ">. Ignoring", e);
			return false;
		}
	}

	// ------------------------------------------------------------------------
	// Marshalling of an operation onto the simulator thread
	// ------------------------------------------------------------------------

	/**
	 * Executes on the simulator thread and marshals the call otherwise. Runtime exceptions and
	 * errors surface to the caller; checked exceptions are logged and {@code null} is returned.
	 */
	@SuppressWarnings("unchecked")
	protected <V> V callInThread(Callable<V> call) {
		return callInThread("other", call);
	}

	/** {@code op} groups the benchmark laps: one of the public operation names. */
	@SuppressWarnings("unchecked")
	protected <V> V callInThread(String op, Callable<V> call) {
		try {
			return callInThreadChecked(op, call);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			// A checked failure becomes null, which callers cannot tell apart from a null result.
			LOGGER.error("Error from FMU task", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private <V> V callInThreadChecked(String op, Callable<V> call) throws Exception {

		// On the simulator thread the call runs inline, without any gate accounting.
		if (Thread.currentThread() == thread)
			return call.call();

		// Register the operation before queueing it; this waits for earlier operations to finish
		synchronized (gate) {
			beginOpLocked();
		}

		Semaphore done = new Semaphore(0);
		// The queueing time is measured from here
		final long tQueued = FMIBenchmark.now();
		// Outcome of the task, published to this thread through the semaphore
		final Throwable[] error = new Throwable[1];
		final Object[] value = new Object[1];
		try {
			// The task calls endOp before releasing done, so when the caller returns, busy no
			// longer counts this operation. A task that finds the experiment closed throws instead
			// of touching the disposed FMU, and the caller gets that IllegalStateException.
			thread.queue(() -> {
				long tStart = FMIBenchmark.now();
				if(bench != null)
					bench.record("marshal." + op + ".queueWait", tStart - tQueued);
				try {
					if(isClosed())
						throw new IllegalStateException("FMU operation '" + op + "' was not run, the FMI experiment " + identifier + " is disposed");
					value[0] = call.call();
				} catch (Throwable failure) {
					error[0] = failure;
				} finally {
					if(bench != null)
						bench.lap("marshal." + op + ".exec", tStart);
					endOp();
					done.release();
				}
			});
		} catch (RuntimeException | Error e) {
			// The task was never queued, so the count taken by beginOpLocked is returned here.
			// Otherwise busy would stay above zero, and every later wait for the idle state would
			// block until the thread dies or the gate closes.
			endOp();
			throw e;
		}
		awaitTask(done, op);
		if(bench != null)
			bench.lap("marshal." + op + ".total", tQueued);
		Throwable t = error[0];
		if(t instanceof Exception)
			throw (Exception) t;
		if(t instanceof Error)
			throw (Error) t;
		if(t != null)
			throw new RuntimeException(t);
		return (V) value[0];
	}

	/**
	 * Waits for the task to complete, with the periodic checks against a silently dead simulator
	 * thread. Throws when the experiment gets closed before the task has completed.
	 */
	private void awaitTask(Semaphore done, String op) {
		try {
			while(!done.tryAcquire(GATE_POLL_MS, TimeUnit.MILLISECONDS)) {
				boolean dead = !thread.isAlive();
				// A dead simulator thread cannot execute the task, so declaring the task failed is safe
				synchronized (gate) {
					if(dead && !closed)
						closeLocked("FMI simulator thread " + thread.getName() + " has terminated");
					if(closed) {
						// Completion and closing can race. The task may have finished just as the
						// gate closed, so one last non-blocking acquire keeps its result instead
						// of reporting it as not run.
						if(done.tryAcquire())
							break;
						throw new IllegalStateException("FMU operation '" + op + "' was not run, the FMI experiment " + identifier + " is disposed");
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException("Wait for FMI simulation thread " + thread.getName() + " was interrupted", e);
		}
	}

	// ------------------------------------------------------------------------
	// Completion gate (all the methods ending with Locked require the gate lock)
	// ------------------------------------------------------------------------

	/**
	 * Waits until no operations are pending, the experiment is closed or the simulator thread
	 * has terminated. Logs a pending asynchronous failure.
	 */
	private void awaitIdleLocked() {
		if(busy > 0 && !closed) {
			long tWait = FMIBenchmark.now();
			long start = System.nanoTime();
			boolean warned = false;
			try {
				while(busy > 0 && !closed) {
					// wait releases the gate, so endOp and closeLocked on other threads can
					// proceed. The timeout lets the loop notice a dead thread that will never call
					// endOp.
					gate.wait(GATE_POLL_MS);
					if(busy == 0 || closed)
						break;
					if(!thread.isAlive()) {
						// An uncontrolled death of the simulator thread: nothing to wait for any more
						closeLocked("FMI simulator thread " + thread.getName() + " has terminated");
						break;
					}
					if(!warned && System.nanoTime() - start > GATE_WARN_NS) {
						warned = true;
						Throwable stack = new Throwable("Stack of the simulator thread " + thread.getName());
						stack.setStackTrace(thread.getStackTrace());
						LOGGER.warn("Waited more than 10 s for " + busy + " FMU operation(s) of FMI experiment " + identifier + " to finish."
								+ " If this persists, the simulator thread may be deadlocked,"
								+ " for example by a step listener that waits for another thread using this experiment.", stack);
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException("Wait for FMI simulation thread " + thread.getName() + " was interrupted", e);
			} finally {
				if(bench != null)
					bench.lap("async.wait", tWait);
			}
		}
		reportAsyncFailureLocked();
	}

	/** Registers an operation. Waits for the idle state first. */
	private void beginOpLocked() {
		awaitIdleLocked();
		if(closed)
			throw new IllegalStateException("The FMI experiment " + identifier + " is disposed");
		busy++;
	}

	/** Registers an operation which will immediately execute on the simulator thread. */
	private void beginOpInThread() {
		// There is no wait for the idle state here. The queued operations such a wait would be for
		// run on this same thread, so the wait would never end.
		synchronized (gate) {
			busy++;
		}
	}

	private void endOp() {
		synchronized (gate) {
			if(busy > 0)
				busy--;
			if(busy == 0)
				gate.notifyAll();
		}
	}

	/**
	 * Acts only on the first call, so the error log keeps the first cause.
	 *
	 * @param reason the error message, or {@code null} for an intentional disposal
	 */
	private void closeLocked(String reason) {
		if(closed)
			return;
		closed = true;
		if(reason != null)
			LOGGER.error(reason + ", FMI experiment " + identifier + " is closed");
		gate.notifyAll();
	}

	private boolean isClosed() {
		synchronized (gate) {
			return closed;
		}
	}

	private void reportAsyncFailureLocked() {
		Throwable t = asyncFailure;
		if(t != null) {
			asyncFailure = null;
			LOGGER.error("Asynchronous FMU step failed", t);
		}
	}

	// ------------------------------------------------------------------------
	// Slots and types
	// ------------------------------------------------------------------------

	/**
	 * Returns the slot of a known variable, {@code null} for a variable unknown to the FMU. The
	 * slot is created on the first access and retained thereafter.
	 *
	 * @throws IllegalStateException when the experiment is disposed and the slot is not known
	 */
	private Slot slot(String id) {
		Slot s = slots.get(id);
		if(s != null)
			return s;
		if(!variableNames.contains(id))
			return null;
		FMIL f = fmu;
		if(f == null)
			throw new IllegalStateException("The FMI experiment " + identifier + " is disposed");
		Slot created = new Slot(id, f.getValueReference(id), variableTypes.get(id));
		// Two threads may create a slot for the same id at once. Both get the first stored
		// instance, so pendingIndex and outputIndex live in one object per variable.
		s = slots.putIfAbsent(id, created);
		return s != null ? s : created;
	}

	/** Type codes: 0 real, 1, 4 and 5 integer-valued, 2 boolean, 3 string. */
	private static int storageClass(int type) {
		switch (type) {
		case TYPE_REAL:
			return CLASS_REAL;
		case TYPE_INTEGER:
		case TYPE_ENUMERATION:
		case 5:
			return CLASS_INTEGER;
		case TYPE_BOOLEAN:
			return CLASS_BOOLEAN;
		case TYPE_STRING:
			return CLASS_STRING;
		default:
			throw new IllegalStateException("Invalid FMI type code (" + type + ")");
		}
	}

	/**
	 * The value is converted to its FMU type and boxed to a suitable type, for setting.
	 */
	private static Object toInputValue(Slot s, Object value, Binding binding) throws BindingException {
		switch (s.type) {
		case TYPE_REAL:
			if(!(binding instanceof NumberBinding))
				throw new IllegalArgumentException("Invalid binding for variable '" + s.name + "' (real): " + binding);
			return ((NumberBinding) binding).getValue(value).doubleValue();
		case TYPE_INTEGER:
		case TYPE_ENUMERATION:
		case 5:
			if(!(binding instanceof NumberBinding))
				throw new IllegalArgumentException("Invalid binding for variable '" + s.name + "' (integer): " + binding);
			return boxInteger(s.type, ((NumberBinding) binding).getValue(value).longValue());
		case TYPE_BOOLEAN:
			if(!(binding instanceof BooleanBinding))
				throw new IllegalArgumentException("Invalid binding for variable '" + s.name + "' (boolean): " + binding);
			return ((BooleanBinding) binding).getValue_(value); // Auto-boxed boolean
		case TYPE_STRING:
			if(!(binding instanceof StringBinding))
				throw new IllegalArgumentException("Invalid binding for variable '" + s.name + "' (string): " + binding);
			return ((StringBinding) binding).getValue(value);
		default:
			throw new IllegalStateException("Invalid FMI type code (" + s.type + ") for variable '" + s.name + "'");
		}
	}

	/**
	 * For {@link #setEngineValue(FMINodeBase, Object)}, the value boxed to the type of the
	 * variable. Any {@link Number} is accepted for real and integer-valued variables.
	 */
	private static Object toEngineInputValue(Slot s, Object value) {
		switch (s.type) {
		case TYPE_REAL:
			if(!(value instanceof Number))
				throw new IllegalArgumentException("Illegal value type (" + value.getClass() + ") for real variable '" + s.name + "'");
			return ((Number) value).doubleValue();
		case TYPE_INTEGER:
		case TYPE_ENUMERATION:
		case 5:
			if(!(value instanceof Number))
				throw new IllegalArgumentException("Illegal value type (" + value.getClass() + ") for integer variable '" + s.name + "'");
			return boxInteger(s.type, ((Number) value).longValue());
		case TYPE_BOOLEAN:
			if(!(value instanceof Boolean))
				throw new IllegalArgumentException("Illegal value type (" + value.getClass() + ") for boolean variable '" + s.name + "'");
			return value;
		case TYPE_STRING:
			if(!(value instanceof String))
				throw new IllegalArgumentException("Illegal value type (" + value.getClass() + ") for string variable '" + s.name + "'");
			return value;
		default:
			throw new IllegalStateException("Unknown FMU type code (" + s.type + ") for variable '" + s.name + "'");
		}
	}

	/**
	 * Converts a natively received FMU value to {@code binding}, and checks that {@code binding}
	 * suits {@code s} also when the value comes from the value snapshot.
	 *
	 * @param value the boxed value from {@code snapshotValue} or {@code readValue}
	 */
	private static Object toBindingValue(Slot s, Object value, Binding binding) throws BindingException {
		checkOutputBinding(s, binding);
		switch (s.type) {
		case TYPE_REAL:
			return ((NumberBinding) binding).create(((Double) value).doubleValue());
		case TYPE_INTEGER:
		case TYPE_ENUMERATION:
		case 5:
			return ((NumberBinding) binding).create(((Number) value).longValue());
		case TYPE_BOOLEAN:
			return ((BooleanBinding) binding).create((Boolean) value);
		default:
			return ((StringBinding) binding).create((String) value);
		}
	}

	/**
	 * The integer as a boxed {@link Integer}/{@link Long} depending on whether it fits the 32-bit
	 * range.
	 */
	private static Number boxInteger(long v) {
		// For example, 2147483648 is boxed as a Long and 5 as an Integer.
		if(v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
			return Integer.valueOf((int) v);
		return Long.valueOf(v);
	}

	/**
	 * As {@link #boxInteger(long)}, except that type code 5 is always boxed as a {@link Long}.
	 */
	private static Number boxInteger(int type, long v) {
		return (type == 5) ? Long.valueOf(v) : boxInteger(v);
	}

	/**
	 * The value of an integer-valued variable as an {@code int} for an FMI 2 model.
	 */
	private static int toInt32(int vr, long v) throws FMILException {
		// FMI 2 integers are 32-bit, so a value of 3000000000 throws here instead of wrapping to a
		// negative int.
		if(v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw new FMILException("Value " + v + " is out of range for integer variable " + vr);
		return (int) v;
	}

	/**
	 * Sets integer-valued variables as 64-bit values on FMI 3 and as 32-bit values otherwise. An
	 * out-of-range value throws an exception naming the value reference.
	 */
	private void setIntegerValues(int[] vrs, long[] values, int count) throws FMILException {
		if(fmi3) {
			fmu.setLongValues(vrs, values, count);
			return;
		}
		int[] ints = new int[count];
		for(int i = 0; i < count; i++)
			ints[i] = toInt32(vrs[i], values[i]);
		fmu.setIntegerValues(vrs, ints, count);
	}

	/**
	 * Checks that the binding suits the type of {@code s}.
	 */
	private static void checkOutputBinding(Slot s, Binding binding) {
		switch (s.type) {
		case TYPE_REAL:
			if(!(binding instanceof NumberBinding))
				throw new IllegalArgumentException("Non-suitable binding for real variable '" + s.name + "': " + binding);
			break;
		case TYPE_INTEGER:
		case TYPE_ENUMERATION:
		case 5:
			if(!(binding instanceof NumberBinding))
				throw new IllegalArgumentException("Non-suitable binding for integer variable '" + s.name + "': " + binding);
			break;
		case TYPE_BOOLEAN:
			if(!(binding instanceof BooleanBinding))
				throw new IllegalArgumentException("Non-suitable binding for boolean variable '" + s.name + "': " + binding);
			break;
		case TYPE_STRING:
			if(!(binding instanceof StringBinding))
				throw new IllegalArgumentException("Non-suitable binding for string variable '" + s.name + "': " + binding);
			break;
		default:
			throw new IllegalStateException("Unknwon FMI variable type code (" + s.type + ") for variable '" + s.name + "'");
		}
	}

	// ------------------------------------------------------------------------
	// Input queue
	// ------------------------------------------------------------------------

	/** Coalesced: a later value of the same variable replaces the pending one. */
	private void queueInput(Slot s, Object value) {
		synchronized (gate) {
			PendingInputs p = pendingInputs;
			// A slot that is already pending has its value replaced in place. Two writes before a
			// step leave one entry holding the later value.
			if(s.pendingIndex >= 0) {
				p.values[s.pendingIndex] = value;
				return;
			}
			if(p.count == p.slots.length) {
				p.slots = Arrays.copyOf(p.slots, 2 * p.count);
				p.values = Arrays.copyOf(p.values, 2 * p.count);
			}
			p.slots[p.count] = s;
			p.values[p.count] = value;
			s.pendingIndex = p.count++;
		}
	}

	/**
	 * Queues a value written from another thread, after the completion of the operations queued
	 * before it.
	 */
	private void queueInputWhenIdle(Slot s, Object value) {
		synchronized (gate) {
			awaitIdleLocked();
			if(closed) {
				LOGGER.warn("FMI experiment " + identifier + " is disposed, value of '" + s.name + "' is not set");
				return;
			}
			queueInput(s, value);
		}
	}

	/**
	 * The latest value queued for {@code s}, {@code null} if none: the input reserved for a
	 * future step must not be read back as an older value.
	 */
	private Object pendingInput(Slot s) {
		synchronized (gate) {
			return s.pendingIndex >= 0 ? pendingInputs.values[s.pendingIndex] : null;
		}
	}

	/**
	 * Takes the pending inputs to a step and swaps in the spare. {@code null} when there are no
	 * pending inputs.
	 */
	private PendingInputs takePendingInputs() {
		synchronized (gate) {
			PendingInputs p = pendingInputs;
			if(p.count == 0)
				return null; // The common case of a model without inputs
			// pendingIndex is cleared before the swap. A write arriving after this point then
			// appends to the new set instead of overwriting an entry of the set being written.
			for(int i = 0; i < p.count; i++)
				p.slots[i].pendingIndex = -1;
			// The spare is null while the previously taken set is still being written, and a fresh
			// set is allocated then.
			pendingInputs = spareInputs != null ? spareInputs : new PendingInputs();
			spareInputs = null;
			return p;
		}
	}

	/**
	 * Writes the drained inputs as primitive-array batches. Simulator thread only.
	 */
	private void writeInputs(PendingInputs p) {
		if(p == null)
			return;
		long t0 = FMIBenchmark.now();
		try {
			int nReal = 0, nInteger = 0, nBoolean = 0;
			// All six buffers grow together, keyed on the real buffer. Each storage class holds at
			// most p.count entries, so one check covers them all. For example, 20 pending inputs
			// with 16-slot buffers reallocate all six to 20.
			if(realVrBuffer.length < p.count) {
				realVrBuffer = new int[p.count];
				realValueBuffer = new double[p.count];
				integerVrBuffer = new int[p.count];
				integerValueBuffer = new long[p.count];
				booleanVrBuffer = new int[p.count];
				booleanValueBuffer = new boolean[p.count];
			}
			for(int i = 0; i < p.count; i++) {
				Slot s = p.slots[i];
				Object v = p.values[i];
				switch (storageClass(s.type)) {
				case CLASS_REAL:
					realVrBuffer[nReal] = s.vr;
					realValueBuffer[nReal++] = (Double) v;
					break;
				case CLASS_INTEGER:
					integerVrBuffer[nInteger] = s.vr;
					integerValueBuffer[nInteger++] = ((Number) v).longValue();
					break;
				case CLASS_BOOLEAN:
					booleanVrBuffer[nBoolean] = s.vr;
					booleanValueBuffer[nBoolean++] = (Boolean) v;
					break;
				// Strings are written inside this loop, ahead of the batched real, integer and
				// boolean sets below.
				default:
					writeValue(s, v);
					break;
				}
			}
			if(nReal > 0) {
				try {
					fmu.setRealValues(realVrBuffer, realValueBuffer, nReal);
				} catch (FMILException e) {
					// A failed batch is retried value by value for that class only. writeValue
					// logs and skips each single failure, so one bad value does not block the
					// others.
					writeOneByOne(p, CLASS_REAL, e);
				}
			}
			if(nInteger > 0) {
				try {
					setIntegerValues(integerVrBuffer, integerValueBuffer, nInteger);
				} catch (FMILException e) {
					writeOneByOne(p, CLASS_INTEGER, e);
				}
			}
			if(nBoolean > 0) {
				try {
					fmu.setBooleanValues(booleanVrBuffer, booleanValueBuffer, nBoolean);
				} catch (FMILException e) {
					writeOneByOne(p, CLASS_BOOLEAN, e);
				}
			}
		} finally {
			// The clear runs in finally, so a failing write still drops the references and the set
			// can be reused as the spare.
			p.clear();
			// Keep the drained set as the spare, if there is none
			synchronized (gate) {
				if(spareInputs == null)
					spareInputs = p;
			}
			if(bench != null)
				bench.lap("inputs.write", t0);
		}
	}

	private void writeOneByOne(PendingInputs p, int storageClass, FMILException batchError) {
		LOGGER.warn("Batched set failed, setting values one by one: " + batchError.getMessage());
		// p is not cleared until the finally of writeInputs, so the full drained set can be
		// rescanned for the failed class.
		for(int i = 0; i < p.count; i++)
			if(storageClass(p.slots[i].type) == storageClass)
				writeValue(p.slots[i], p.values[i]);
	}

	private void writeValue(Slot s, Object v) {
		try {
			switch (storageClass(s.type)) {
			case CLASS_REAL:
				fmu.setRealValue(s.vr, ((Double) v).doubleValue());
				break;
			case CLASS_INTEGER: {
				long x = ((Number) v).longValue();
				if(fmi3) {
					fmu.setLongValue(s.vr, x);
				} else {
					fmu.setIntegerValue(s.vr, toInt32(s.vr, x));
				}
				break;
			}
			case CLASS_BOOLEAN:
				fmu.setBooleanValue(s.vr, (Boolean) v);
				break;
			default:
				fmu.setStringValue(s.vr, (String) v);
				break;
			}
		} catch(FMILException e) {
			LOGGER.error("Cannot set variable value for id '" + s.name + "'", e);
		}
	}

	/** The native getter matching the FMU type, simulator thread only. */
	private Object readValue(Slot s) throws FMILException {
		switch(storageClass(s.type)) {
		case CLASS_REAL:
			return fmu.getRealValue(s.vr);
		case CLASS_INTEGER:
			return boxInteger(s.type, fmi3 ? fmu.getLongValue(s.vr) : fmu.getIntegerValue(s.vr));
		case CLASS_BOOLEAN:
			return fmu.getBooleanValue(s.vr);
		default:
			return fmu.getStringValue(s.vr);
		}
	}

	/**
	 * The snapshot value of a watched variable.
	 *
	 * @return {@code null} for a variable without a snapshot value (not watched, or watched
	 *         after the latest snapshot)
	 */
	private static Object snapshotValue(OutputSnapshot snap, Slot s) {
		int index = s.outputIndex;
		// outputIndex is set before the grown snapshot is published, and reset keeps it. An index
		// past the end of the arrays therefore means no value yet, and yields null instead of an
		// exception.
		if(index < 0)
			return null;
		switch(storageClass(s.type)) {
		case CLASS_REAL:
			return index < snap.reals.length ? snap.reals[index] : null;
		case CLASS_INTEGER:
			return index < snap.integers.length ? boxInteger(s.type, snap.integers[index]) : null;
		case CLASS_BOOLEAN:
			return index < snap.booleans.length ? Boolean.valueOf(snap.booleans[index]) : null;
		default:
			return index < snap.strings.length ? snap.strings[index] : null;
		}
	}

	/**
	 * Reads all watched variables in batches per storage class and publishes a new snapshot.
	 * Simulator thread only.
	 */
	private void fetchWatched() throws FMILException {
		final WatchList realWatch = watchLists[CLASS_REAL];
		final WatchList integerWatch = watchLists[CLASS_INTEGER];
		final WatchList booleanWatch = watchLists[CLASS_BOOLEAN];
		final WatchList stringWatch = watchLists[CLASS_STRING];
		// With nothing watched, the previous snapshot stays published.
		if(realWatch.count + integerWatch.count + booleanWatch.count + stringWatch.count == 0)
			return;
		long t0 = FMIBenchmark.now();
		// Fresh arrays: published snapshots are immutable
		double[] reals = new double[realWatch.count];
		// vrs may be longer than count, so the count, not vrs.length, bounds every batch read.
		if(reals.length > 0)
			fmu.getRealValues(realWatch.vrs, reals, reals.length);
		long[] integers = new long[integerWatch.count];
		if(integers.length > 0) {
			if(!fmi3) {
				// FMI 2 returns the integers as 32-bit ints
				int[] ints = new int[integers.length];
				fmu.getIntegerValues(integerWatch.vrs, ints, ints.length);
				for(int i = 0; i < ints.length; i++)
					integers[i] = ints[i];
			} else {
				fmu.getLongValues(integerWatch.vrs, integers, integers.length);
			}
		}
		boolean[] booleans = new boolean[booleanWatch.count];
		if(booleans.length > 0)
			fmu.getBooleanValues(booleanWatch.vrs, booleans, booleans.length);
		String[] strings = new String[stringWatch.count];
		for(int i = 0; i < strings.length; i++)
			strings[i] = fmu.getStringValue(stringWatch.vrs[i]);
		// One volatile write publishes all four arrays, so a reader sees either the old snapshot
		// or the new one, never a mix.
		snapshot = new OutputSnapshot(reals, integers, booleans, strings);
		if(bench != null)
			bench.lap("fetch.watched", t0);
	}

	/**
	 * Reads a variable from the engine and adds it to the snapshot. Simulator thread only.
	 */
	private Object readAndWatch(Slot s) throws FMILException {
		// The pending inputs must reach the engine before the read, and the watched values are
		// refreshed after the write.
		PendingInputs inputs = takePendingInputs();
		if(inputs != null) {
			writeInputs(inputs);
			fetchWatched();
		}
		OutputSnapshot snap = snapshot;
		Object value = snapshotValue(snap, s);
		if(value != null)
			return value;
		// Watched but missing from the snapshot: refetch, then read directly
		if(s.outputIndex >= 0) {
			// This is the case after reset, which swaps in the empty snapshot but keeps the watch
			// lists. The refetch rebuilds every array from them.
			fetchWatched();
			value = snapshotValue(snapshot, s);
			return value != null ? value : readValue(s);
		}
		// Not watched yet: read directly and add to the watch list
		value = readValue(s);
		// After reset the snapshot is empty while the watch lists are not: it is refetched first,
		// so the grown copy below keeps the values of the variables watched already.
		if(snap == OutputSnapshot.EMPTY) {
			fetchWatched();
			snap = snapshot;
		}
		int storageClass = storageClass(s.type);
		// The index is the position in the watch list of this storage class, and so in the
		// matching snapshot array; fetchWatched keeps that order. For example, the third real
		// variable watched gets index 2 in reals.
		int index = watchLists[storageClass].add(s.vr);
		// Copy-on-grow: the published arrays stay immutable
		switch(storageClass) {
		case CLASS_REAL: {
			double[] reals = Arrays.copyOf(snap.reals, index + 1);
			reals[index] = (Double) value;
			snap = new OutputSnapshot(reals, snap.integers, snap.booleans, snap.strings);
			break;
		}
		case CLASS_INTEGER: {
			long[] integers = Arrays.copyOf(snap.integers, index + 1);
			integers[index] = ((Number) value).longValue();
			snap = new OutputSnapshot(snap.reals, integers, snap.booleans, snap.strings);
			break;
		}
		case CLASS_BOOLEAN: {
			boolean[] booleans = Arrays.copyOf(snap.booleans, index + 1);
			booleans[index] = (Boolean) value;
			snap = new OutputSnapshot(snap.reals, snap.integers, booleans, snap.strings);
			break;
		}
		default: {
			String[] strings = Arrays.copyOf(snap.strings, index + 1);
			strings[index] = (String) value;
			snap = new OutputSnapshot(snap.reals, snap.integers, snap.booleans, strings);
		}
		}
		// A reader between these two writes gets null from the bounds check in snapshotValue and
		// falls back to the simulator thread.
		s.outputIndex = index;
		snapshot = snap;
		return value;
	}

	/**
	 * Reads from the pending inputs or the snapshot, and falls back to reading on the simulator
	 * thread.
	 */
	private Object cachedValue(Slot s) {
		long t0 = FMIBenchmark.now();
		Object value;
		synchronized (gate) {
			// Waiting for the idle state first means a read from another thread sees the results
			// of every step and input queued before it.
			awaitIdleLocked();
			if(closed) {
				LOGGER.warn("FMI experiment " + identifier + " is disposed, cannot read the value of '" + s.name + "'");
				return null;
			}
			// The pending input shadows the snapshot
			value = pendingInput(s);
			if(value == null)
				value = snapshotValue(snapshot, s);
		}
		if(value != null) {
			if(bench != null)
				bench.lap("cache.get.hit", t0);
			return value;
		}
		// A cache miss is read on the simulator thread. This happens for a variable never watched,
		// or after reset cleared the snapshot. The read also adds the variable to the watch lists,
		// so later reads hit the snapshot. A null result means the read failed.
		return callInThread("getUncached", () -> {
			try {
				return readAndWatch(s);
			} catch (FMILException e) {
				LOGGER.error("Cannot retrieve variable value for id '" + s.name + "'", e);
				return null;
			}
		});
	}

	/**
	 * Variables known to the FMU are written directly on the simulator thread and queued from
	 * other threads. Other values go to the frame.
	 */
	@Override
	public void setVariableValueById(final String id, final Object value, final Binding binding) {

		Slot s = slot(id);
		if(s == null) {
			// Unknown to the FMU: set in the frame on the simulator thread
			if(Thread.currentThread() != thread) {
				callInThread("set", () -> {
					setVariableValueById(id, value, binding);
					return null;
				});
			} else {
				// Values of variables unknown to the FMU live only in the frame, and this path
				// touches the frame only on the simulator thread.
				frame.setValue(id, value);
			}
			return;
		}

		long t0 = FMIBenchmark.now();
		try {
			Object v = toInputValue(s, value, binding);
			// From other threads, the write is queued after earlier operations finish. It reaches
			// the FMU before the next step or uncached read.
			if(Thread.currentThread() != thread) {
				queueInputWhenIdle(s, v);
				if(bench != null)
					bench.lap("cache.set", t0);
			} else {
				// On the simulator thread, the value goes to the FMU at once. A value of the same
				// variable still pending is written at the next step and overrides it.
				writeValue(s, v);
				if(bench != null)
					bench.lap("api.set.exec", t0);
			}
		} catch (BindingException e) {
			LOGGER.error("Cannot set variable value for id '" + id + "'", e);
		}
	}

	@Override
	public Object getVariableValueById(final String id) {

		Slot s = slot(id);
		if(s == null) {
			if(Thread.currentThread() != thread)
				return callInThread("get", () -> getVariableValueById(id));
			return frame.getValue(id);
		}

		if(Thread.currentThread() != thread)
			return cachedValue(s);

		long tExec = FMIBenchmark.now();
		try {
			return readValue(s);
		} catch (FMILException e) {
			LOGGER.error("Cannot retrieve variable value for id '" + id + "'", e);
			return null;
		} finally {
			if(bench != null)
				bench.lap("api.get.exec", tExec);
		}
	}

	@Override
	public Object getVariableValueById(final String id, final Binding binding) {

		Slot s = slot(id);
		if(s == null) {
			if(Thread.currentThread() != thread)
				return callInThread("getBinding", () -> getVariableValueById(id, binding));
			Object value = frame.getValue(id);
			if(value == null)
				return value;
			// A frame value is checked against the binding, not converted to it.
			if(!binding.isInstance(value))
				throw new IllegalArgumentException("Non-suitable binding for variable '" + id + "' (" + value.getClass().getName() + "): " + binding);
			return value;
		}

		// The binding is checked before reading, so an unsuitable one throws
		// IllegalArgumentException even for a cached value. That exception is not caught below.
		checkOutputBinding(s, binding);
		long tExec = FMIBenchmark.now();
		try {
			Object value;
			if(Thread.currentThread() != thread)
				value = cachedValue(s);
			else
				value = readValue(s);
			return value != null ? toBindingValue(s, value, binding) : null;
		} catch (FMILException | BindingException e) {
			LOGGER.error("Cannot retrive variable value for id '" + id + "'", e);
			return null;
		} finally {
			if(bench != null)
				bench.lap("api.getBinding.exec", tExec);
		}
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * The current state.
	 */
	public ExperimentState getStateL() {
		return thread.getExperimentState();
	}

	/**
	 * Changes state.
	 */
	public void changeStateL(ExperimentState state) {
		thread.changeState(state);
	}
	
	protected boolean inState(Class<? extends ExperimentState> state) {
		return thread.inState(state);
	}

	@Override
	public void shutdown(IProgressMonitor monitor) {
		if(inState(StandardExperimentStates.Disposed.class))
			return;
		waitForSteps(); // Fire-and-forget steps must finish before the experiment is disposed
		changeStateL(StandardExperimentStates.DISPOSED);
	}

	/** Simulator thread only. */
	protected void doDispose() {
		// Close the gate and log any pending asynchronous failure
		synchronized (gate) {
			// Closing first makes queued tasks throw instead of running on the unloaded FMU. It
			// also wakes every thread waiting in awaitIdleLocked or awaitTask.
			closeLocked(null);
			reportAsyncFailureLocked();
		}
		if(bench != null)
			bench.report("final");
		try {
			if(fmu != null)
				fmu.unloadFMU();
		} catch (FMILException e) {
			LOGGER.error("FMIExperimentHighPerformance.shutdown: fmu.unloadFMU failed", e);
		} finally {
			// fmu is cleared even when unloading fails. After that, slot throws for any variable
			// not accessed before.
			fmu = null;
		}
		if(hdf != null) {
			hdf.end();
			hdf = null;
		}
	}

	/**
	 * A subscribed result, which is a double, boxed as the variable's own type, as
	 * getEngineBinding tells. Strings have no result and are read. Simulator thread only.
	 */
	private Object frameValue(String name, double result) throws FMILException {
		if(FORCE_DOUBLE)
			return result;
		switch (storageClass(variableTypes.get(name))) {
		case CLASS_REAL:
			return result;
		case CLASS_INTEGER:
			return boxInteger(variableTypes.get(name), (long) result);
		case CLASS_BOOLEAN:
			return result != 0;
		default:
			return readValue(slot(name));
		}
	}

	/**
	 * Must be called only after initialization or step. Simulator thread only.
	 */
	private void fetchSubscriptionsAndTime() throws Exception {
		long t0 = FMIBenchmark.now();
		// Create a "frame" based on subscribed outputs
		double time = fmu.getTime();
		if(bench != null)
			t0 = bench.lap("fetch.getTime", t0);
		List<String> subs = fmu.getSubscribedNames();
		// With no subscriptions, only the time changes and nothing is written to HDF5.
		if (subs.isEmpty()) {
			frame = (frame != null) ? frame.withTime(time) : new FMIExperimentDataFrame(time, 16);
			if(bench != null)
				bench.lap("fetch.frame", t0);
			return;
		}
		double[] results = fmu.getSubscribedResults();
		if(bench != null)
			t0 = bench.lap("fetch.getSubscribedResults", t0);
		// The new frame instance replaces the old one
		if (frame != null) {
			frame = frame.duplicate(time);
		} else {
			frame = new FMIExperimentDataFrame(time, results.length);
		}
		// results is read by position against subs.
		for (int i = 0; i < results.length; i++) {
			String name = subs.get(i);
			frame.setValue(name, frameValue(name, results[i]));
		}
		if(bench != null)
			t0 = bench.lap("fetch.frame", t0);

		hdf.update(subs, results, time);
		if(bench != null)
			bench.lap("fetch.hdf5Update", t0);
	}

	@Override
	public void simulate(boolean enabled) {
		if(enabled) {
			waitForSteps();
			checkInitialization();
			thread.lastStepEndNs = 0; // A pause must not read as a cycle gap
			thread.setSimulationStepNs(simulationStepNs);
			long runDurationNs = Long.MAX_VALUE;
			thread.runDuration(runDurationNs);
		} else {
			thread.runDuration(0);
		}
	}

	public void simulateDuration(double duration) {
		waitForSteps();
		checkInitialization();
		thread.lastStepEndNs = 0;
		thread.setSimulationStepNs(simulationStepNs);
		thread.runDuration(makeNanoSecondTime(duration));
	}

	/**
	 * When not running, the duration is run as whole steps, rounded up.
	 */
	@Override
	public void simulateDurationSync(double duration) {
		waitForSteps();
		long stepNs = simulationStepNs;
		long durationNs = makeNanoSecondTime(duration);
		// With a non-positive step length, or while running, the duration is handed to the thread
		// as a timed run instead.
		if(stepNs > 0 && !inState(StandardExperimentStates.Running.class)) {
			// Ceiling division. For example, 0.25 s with 0.1 s steps gives (250000000 + 99999999)
			// / 100000000 = 3 steps.
			long steps = durationNs <= 0 ? 1 : (durationNs + stepNs - 1) / stepNs; // A minimum of one step
			stepsSync((int) Math.min(Integer.MAX_VALUE, steps), stepNs);
			return;
		}
		runDurationSync(durationNs, stepNs);
	}

	/**
	 * Runs the duration on the simulator thread and waits until the experiment stops.
	 */
	private void runDurationSync(long durationNs, long stepNs) {
		checkInitialization();
		// The listener is attached before the run starts, so a fast STOPPED transition cannot be
		// missed.
		thread.addListener(stopListener);
		try {
			thread.lastStepEndNs = 0;
			thread.setSimulationStepNs(stepNs);
			// A STOPPED left over from an interrupted wait must not end this run's wait
			stopSemaphore.drainPermits();
			thread.runDuration(durationNs);
			stopSemaphore.acquire();
		} catch (InterruptedException e) {
			LOGGER.warn("simulateDurationSync interrupted", e);
			Thread.currentThread().interrupt();
		} finally {
			thread.removeListener(stopListener);
		}
	}

	@Override
	public void simulateStepsSync(int steps, double stepLengthSeconds) {
		if(steps <= 0)
			return;
		waitForSteps();
		stepsSync(steps, makeNanoSecondTime(stepLengthSeconds));
	}

	/**
	 * The steps run directly on the simulator thread, as a duration while running, and otherwise
	 * as a task on the simulator thread that the caller waits for.
	 */
	private void stepsSync(int steps, long stepNs) {
		if(Thread.currentThread() == thread) {
			runSteps(takePendingInputs(), steps, stepNs);
		} else if(inState(StandardExperimentStates.Running.class)) {
			// While running, the steps become a duration: 10 steps of 0.1 s run as 1 s.
			runDurationSync(steps * stepNs, stepNs);
		} else {
			callInThread("stepSync", () -> {
				runSteps(takePendingInputs(), steps, stepNs);
				return null;
			});
		}
	}

	/**
	 * From another thread while not running, queues the steps without waiting for them;
	 * otherwise runs them synchronously.
	 */
	@Override
	public void simulateStepsAsync(int steps, double stepLengthSeconds) {
		if(steps <= 0)
			return;
		final long stepNs = makeNanoSecondTime(stepLengthSeconds);
		if(Thread.currentThread() != thread && !inState(StandardExperimentStates.Running.class)) {
			synchronized (gate) {
				// The queued steps are counted before queueing, so waitForSteps,
				// getCurrentDataFrame and the cached reads wait for them.
				beginOpLocked();
			}
			long tQueued = FMIBenchmark.now();
			try {
				thread.queue(() -> {
					if(bench != null)
						bench.record("marshal.stepAsync.queueWait", FMIBenchmark.now() - tQueued);
					try {
						// Steps that were queued before disposal are dropped without an error.
						if(!isClosed())
							runSteps(takePendingInputs(), steps, stepNs);
					} catch(Throwable t) {
						synchronized (gate) {
							// The caller has already returned, so the failure cannot reach it. It
							// is kept and logged by the next awaitIdleLocked.
							asyncFailure = t;
						}
					} finally {
						endOp();
					}
				});
			} catch (RuntimeException | Error e) {
				// The error surfaces to the caller
				endOp();
				throw e;
			}
			return;
		}
		stepsSync(steps, stepNs);
	}

	@Override
	public void waitForSteps() {
		if(Thread.currentThread() == thread)
			return;
		synchronized (gate) {
			awaitIdleLocked();
		}
	}

	/** Simulator thread only. */
	private void runSteps(PendingInputs inputs, int steps, long stepNs) {
		// The inputs taken by the caller are written before initialization, so
		// initializeSimulation sees them.
		writeInputs(inputs);
		checkInitialization();
		if(!initialized)
			return;
		// A run interrupted by a pause must not read as a cycle gap
		thread.lastStepEndNs = 0;
		// The loop stops at the first failed step, and doStep has then set STOPPED.
		for(int i = 0; i < steps && thread.stepOnce(stepNs, false); i++) { }
		// A run that started from INITIALIZED ends in STOPPED; other states are left as they are.
		if(getStateL() == StandardExperimentStates.INITIALIZED)
			changeStateL(StandardExperimentStates.STOPPED);
	}

	/**
	 * Initializes on the simulator thread also when called from another thread.
	 */
	private void checkInitialization() {
		if(initialized)
			return;
		if(Thread.currentThread() != thread) {
			callInThread("initialize", () -> {
				checkInitialization();
				return null;
			});
			return;
		}
		try {
			// Inputs queued before initialization are written first
			writeInputs(takePendingInputs());
			// Initialization happens in this order: pending inputs, then initializeSimulation,
			// then hdf.start, then the fetches. initialized is set only after all of them succeed.
			fmu.initializeSimulation();
			hdf.start();
			// Initialization could have changed values, so fetch them
			fetchSubscriptionsAndTime();
			fetchWatched();
			initialized = true;
			changeStateL(StandardExperimentStates.INITIALIZED);
		} catch (Exception e) {
			// A failed initialization is only logged. Callers check initialized afterwards, and
			// runSteps returns without stepping.
			LOGGER.error("simulation initialization failed", e);
			initialized = false;
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public boolean initializeSimulation() {
		if(fmu == null)
			return false;
		if(!initialized)
			checkInitialization();
		return initialized;
	}

	@Override
	public FMIExperimentDataFrame getCurrentDataFrame() {
		// Waiting first means the returned frame includes every step queued before the call.
		waitForSteps();
		return frame;
	}

	@Override
	public double getSimulationTime() {
		waitForSteps();
		return frame.getTime();
	}

	/**
	 * Takes a step, writing the pending inputs first.
	 */
	public void doStep(double stepLengthSeconds) {
		doStep(stepLengthSeconds, true);
	}

	/**
	 * @param takePendingInputs
	 *            <code>false</code> when the caller has written the inputs already
	 * @return <code>true</code> when the step completed successfully
	 */
	private boolean doStep(double stepLengthSeconds, boolean takePendingInputs) {
		try {
			long t0 = FMIBenchmark.now();
			if(takePendingInputs) {
				writeInputs(takePendingInputs());
				if(bench != null)
					t0 = bench.lap("doStep.writeInputs", t0);
			}
			// Set the step length only when it changes
			if(stepLengthSeconds != lastStepLengthSeconds) {
				fmu.setStepLength(stepLengthSeconds);
				lastStepLengthSeconds = stepLengthSeconds;
			}
			if(bench != null)
				t0 = bench.lap("doStep.setStepLength", t0);
			fmu.simulateStep();
			if(bench != null)
				t0 = bench.lap("doStep.simulateStep", t0);
			fetchSubscriptionsAndTime();
			fetchWatched();
			if(bench != null)
				bench.lap("doStep.fetch", t0);
			return true;
		} catch (Exception e) {
			LOGGER.error("Exception while stepping ", e);
			// A failed step stops the experiment, and the false return ends the loop in runSteps.
			thread.changeState(StandardExperimentStates.STOPPED);
			return false;
		}
	}

	// ------------------------------------------------------------------------
	// Daldaren interface
	// ------------------------------------------------------------------------

	/**
	 * Sets an engine value. On the simulator thread the value is written to the FMU at once; from
	 * other threads it is queued for the next step. The frame is updated when the experiment is
	 * stopped, initialized or instantiated.
	 */
	@Override
	public void setEngineValue(final FMINodeBase node, final Object value) throws NodeManagerException {

		long tExec = FMIBenchmark.now();
		try {
			final String name = node.getVariableName();
			Slot s = slot(name);
			// A variable unknown to the FMU is only set in the frame
			Object v = s != null ? toEngineInputValue(s, value) : null;
			final ExperimentState state = getStateL();
			// The frame is updated directly only in these states. In any other state, only the
			// engine write or the queueing happens.
			final boolean setFrame = state == StandardExperimentStates.STOPPED
					|| state == StandardExperimentStates.INITIALIZED
					|| state == StandardExperimentStates.INSTANTIATED;

			if (Thread.currentThread() == thread) {
				// On the simulator thread the write goes to the engine immediately
				if(s != null)
					writeValue(s, v);
				if(setFrame) {
					frame.setValue(name, value);
				}
				return;
			}

			synchronized (gate) {
				awaitIdleLocked();
				// A closed experiment neither queues nor updates the frame; the call logs and
				// returns normally.
				if(!closed) {
					if(s != null)
						queueInput(s, v);
					if(setFrame) {
						frame.setValue(name, value);
					}
					return;
				}
				LOGGER.warn("FMI experiment " + identifier + " is disposed, value of '" + name + "' is not set");
			}
		} finally {
			if(bench != null)
				bench.lap("engine.set", tExec);
		}
	}

	/**
	 * Returns the engine value of a variable, subscribing it on the simulator thread. From other
	 * threads the values of subscribed variables are served from the frame.
	 */
	@Override
	public Object getEngineValueById(String id) throws NodeManagerException {

		if(Thread.currentThread() != thread) {
			// For subscribed variables, from the frame, updated at each step.
			if(engineSubscribed.contains(id)) {
				synchronized (gate) {
					awaitIdleLocked();
					if(!closed) {
						Object value = frame.getValue(id);
						if(value != null)
							return value;
					}
				}
			}
			long tCall = FMIBenchmark.now();
			try {
				return callInThreadChecked("engineGet", () -> getEngineValueById(id));
			} catch (NodeManagerException | Error e) {
				throw e;
			} catch (Exception e) {
				throw new NodeManagerException(e);
			} finally {
				if(bench != null)
					bench.lap("engine.get.syncExec", tCall);
			}
		}

		try {
			// Subscribed names are copied into the frame by fetchSubscriptionsAndTime after each
			// fetch. That copy is what lets other threads read these values from the frame.
			subscribe(id);
		} catch (FMILException e) {
			throw new NodeManagerException(e);
		}

		engineSubscribed.add(id);
		// The frame holds the subscribed value after a fetch
		Object value = frame.getValue(id);
		if(value != null)
			return value;
		// Before the first fetch the frame has no value, so the value is read directly and stored
		// in the frame.
		Object v = getVariableValueById(id);
		frame.setValue(id, v);
		return v;
	}

	@Override
	public Object getEngineValue(FMINodeBase node) throws NodeManagerException {

		if(node instanceof FMIValueNode) {
			// The id of a value node is the path of its parent variable node.
			final String id = ((FMIChildNode) node.parent).getPath();
			return getEngineValueById(id);
		}

		return null;
	}

	@Override
	public Binding getEngineBinding(FMINodeBase node) throws NodeManagerException {

		// FORCE_DOUBLE is static and only ever set to true. Once any instance is created with the
		// system property, every instance reports DOUBLE.
		if(!FORCE_DOUBLE) {
			final String id = node.getVariableName();
			if(variableNames.contains(id)) {

				switch (variableTypes.get(id)) {
					case TYPE_REAL:
						return Bindings.DOUBLE;
					case TYPE_INTEGER:
					case TYPE_ENUMERATION:
						// Codes 1 and 4 map to INTEGER and code 5 to LONG, matching boxInteger,
						// which always boxes code 5 as Long.
						return Bindings.INTEGER;
					case TYPE_BOOLEAN:
						return Bindings.BOOLEAN;
					case TYPE_STRING:
						return Bindings.STRING;
					case 5:
						return Bindings.LONG;
					default:
						throw new IllegalStateException("Unknown FMU type code (" + variableTypes.get(id) + ") for variable '" + id + "'");
				}
			} else {
				// Unknown to the FMU: the binding of the value in the frame
				Object value = frame.getValue(id);
				if(value != null) {
					try {
						return Bindings.getBinding(value.getClass());
					} catch (BindingConstructionException e) {
						throw new NodeManagerException("Value of unknown type (" + value.getClass() + ") for variable '" + id + "'", e);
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
	public String getName(FMINodeBase node) {
		return node.name;
	}

	@Override
	public Map<String, FMINodeBase> getChildren(FMINodeBase node) {
		if(node instanceof FMIChildNode) {
			List<FMINodeBase> childList = ((FMIChildNode) node).getChildren();
			HashMap<String, FMINodeBase> result = new HashMap<String, FMINodeBase>(childList.size());
			for(FMINodeBase child : childList)
				result.put(child.name, child);
			return result;
		} else {
			return Collections.emptyMap();
		}
	}

	@Override
	public Map<String, FMINodeBase> getProperties(FMINodeBase node) {
		if(node instanceof FMIVariableNode) {
			List<FMINodeBase> childList = ((FMIVariableNode) node).getProperties();
			HashMap<String, FMINodeBase> result = new HashMap<String, FMINodeBase>(childList.size());
			for(FMINodeBase child : childList)
				result.put(child.name, child);
			return result;
		} else {
			return Collections.emptyMap();
		}
	}

	public static long makeNanoSecondTime(double timeInSeconds) {
		// BigDecimal.valueOf uses the decimal form of the double, and longValue truncates toward
		// zero. So 0.1 s gives 100000000 ns and 1.5e-9 s gives 1 ns.
		return BigDecimal.valueOf(timeInSeconds).multiply(BigDecimal.valueOf(1E9)).longValue();
	}

	@Override
	public void setSimulationStepNs(long ns) {
		this.simulationStepNs = ns;
	}

	@Override
	public void reset() {

		if (Thread.currentThread() != thread) {
			// A completed pre-reset step cannot overwrite the cleared snapshot afterwards
			waitForSteps();
			callInThread("reset", () -> {
				reset();
				return null;
			});
			return;
		}

		try {
			// No read may return the stale values after the reset
			snapshot = OutputSnapshot.EMPTY;
			// Watch lists, slots and pending inputs are kept. The next read of a watched variable
			// refetches through readAndWatch.
			fmu.resetFMU();
			// The frame's time and subscribed values are fetched again, as at initialization
			if(initialized)
				fetchSubscriptionsAndTime();
		} catch (Exception e) {
			LOGGER.error("Cannot reset FMU", e);
		}
	}
}
