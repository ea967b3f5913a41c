// Stands in for the platform's FMU server: the separate process that FMIRPCExperiment launches and
// talks to over gRPC. It serves only the calls the client makes and simulates through the
// project's in-process experiment.
package org.daldaren.fmi.rpcexperiment.server;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.daldaren.databoard.Bindings;
import org.daldaren.databoard.binding.Binding;
import org.daldaren.fmi.experiment.FMIExperimentHighPerformance;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIVariableNode;
import org.daldaren.fmi.experiment.HDF5Subscriptions;
import org.daldaren.fmi.rpcexperiment.FMIProtos;
import org.daldaren.fmi.rpcexperiment.FMIServiceGrpc;
import org.daldaren.fmi.rpcexperiment.FMIUtil;
import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * gRPC server on the loopback port given by -Dorg.daldaren.fmi.rpc.port. The state stream carries
 * the FMIUtil index of every state change, and -10 and -20 before and after every step. The value
 * stream carries the subscribed values after every step. The HDF5 file is the client's, so the
 * experiment here stores nothing.
 */
public class FMIServer extends FMIServiceGrpc.FMIServiceImplBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(FMIServer.class);

	private Server server;
	private File fmuFile;
	private File workingDirectory;
	private File experimentDirectory;
	private FMIExperimentHighPerformance experiment;
	private final Set<String> subscribed = new CopyOnWriteArraySet<>();
	private final List<StreamObserver<FMIProtos.StateResponse>> stateObservers = new CopyOnWriteArrayList<>();
	private final List<StreamObserver<FMIProtos.ValueResponse>> valueObservers = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("org.daldaren.fmi.rpc.port", "50001"));
		FMIServer service = new FMIServer();
		// Calls are served one after another in the order they arrive, so a stream the client opens
		// before a run is registered before the run starts.
		service.server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
				.executor(Executors.newSingleThreadExecutor()).addService(service).build().start();
		LOGGER.info("FMU server listening on port " + port);
		service.server.awaitTermination();
		System.exit(0);
	}

	private final DynamicExperimentThreadListener listener = new DynamicExperimentThreadListener() {
		@Override
		public void beforeStep() {
			sendState(-10);
		}

		@Override
		public void afterStep() {
			sendValues();
			sendState(-20);
		}

		@Override
		public void stateChanged(ExperimentState newState) {
			// gRPC keeps no order between two streams, and the client takes the values of a run's
			// last step from the value stream once STOPPED reaches it: STOPPED follows after a pause.
			if (newState == StandardExperimentStates.STOPPED) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			sendState(FMIUtil.getStateIndex(newState));
		}
	};

	private void sendState(int stateId) {
		FMIProtos.StateResponse message = FMIProtos.StateResponse.newBuilder().setStateId(stateId).build();
		// Observers are not thread safe, and states change on more than one thread.
		synchronized (stateObservers) {
			for (StreamObserver<FMIProtos.StateResponse> observer : stateObservers) {
				try {
					observer.onNext(message);
				} catch (RuntimeException e) {
					stateObservers.remove(observer);
				}
			}
		}
	}

	/**
	 * Runs on the simulator thread after a step, where the experiment reads the FMU directly.
	 */
	private void sendValues() {
		FMIProtos.ValueResponse.Builder message = FMIProtos.ValueResponse.newBuilder().setTime(experiment.getSimulationTime());
		for (String name : subscribed) {
			Object value = experiment.getVariableValueById(name);
			if (value != null)
				message.addName(name).addValue(toValueOption(value));
		}
		FMIProtos.ValueResponse built = message.build();
		synchronized (valueObservers) {
			for (StreamObserver<FMIProtos.ValueResponse> observer : valueObservers) {
				try {
					observer.onNext(built);
				} catch (RuntimeException e) {
					valueObservers.remove(observer);
				}
			}
		}
	}

	private static FMIProtos.ValueOption toValueOption(Object value) {
		FMIProtos.ValueOption.Builder option = FMIProtos.ValueOption.newBuilder();
		if (value instanceof Integer || value instanceof Long)
			option.setIntValue(((Number) value).intValue());
		else if (value instanceof Number)
			option.setRealValue(((Number) value).doubleValue());
		else if (value instanceof Boolean)
			option.setBoolValue((Boolean) value);
		else if (value != null)
			option.setStringValue(value.toString());
		return option.build();
	}

	private static void answer(StreamObserver<FMIProtos.BasicResponse> observer, boolean success) {
		observer.onNext(FMIProtos.BasicResponse.newBuilder().setSuccess(success).build());
		observer.onCompleted();
	}

	@Override
	public void load(FMIProtos.LoadRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		fmuFile = new File(request.getFmuFile());
		workingDirectory = new File(request.getWorkingDirectory());
		LOGGER.info("Loading " + fmuFile + " for working directory " + workingDirectory);
		answer(responseObserver, fmuFile.isFile());
	}

	@Override
	public void instantiateSimulation(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		boolean success = false;
		try {
			// An own directory and no stored variables, so the experiment writes no data.h5 beside
			// the client's.
			experimentDirectory = Files.createTempDirectory("fmiserver").toFile();
			experiment = new FMIExperimentHighPerformance(experimentDirectory, fmuFile, UUID.randomUUID().toString(),
					new HDF5Subscriptions(new ArrayList<>()));
			experiment.addListener(listener);
			success = true;
		} catch (Exception e) {
			LOGGER.error("Cannot instantiate " + fmuFile, e);
		}
		answer(responseObserver, success);
	}

	@Override
	public void getAllVariables(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.VariablesResponse> responseObserver) {
		FMIProtos.VariablesResponse.Builder response = FMIProtos.VariablesResponse.newBuilder();
		try {
			addVariables(experiment.getRootNode(), response);
		} catch (Exception e) {
			LOGGER.error("Cannot list variables", e);
		}
		responseObserver.onNext(response.build());
		responseObserver.onCompleted();
	}

	/**
	 * Names and type codes (0 real, 1 integer, 2 boolean, 3 string) from the experiment's node tree.
	 */
	private void addVariables(FMINodeBase node, FMIProtos.VariablesResponse.Builder response) throws Exception {
		for (FMINodeBase child : experiment.getChildren(node).values()) {
			if (child instanceof FMIVariableNode) {
				FMINodeBase value = ((FMIVariableNode) child).getProperty("value");
				Binding binding = experiment.getEngineBinding(value);
				int type = binding == Bindings.DOUBLE ? 0 : binding == Bindings.BOOLEAN ? 2 : binding == Bindings.STRING ? 3 : 1;
				response.addName(value.getVariableName()).addType(type);
			} else {
				addVariables(child, response);
			}
		}
	}

	@Override
	public void getState(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.StateResponse> responseObserver) {
		responseObserver.onNext(FMIProtos.StateResponse.newBuilder().setStateId(FMIUtil.getStateIndex(experiment.getStateL())).build());
		responseObserver.onCompleted();
	}

	@Override
	public void getStateChanges(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.StateResponse> responseObserver) {
		stateObservers.add(responseObserver);
	}

	@Override
	public void setState(FMIProtos.StateRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		ExperimentState state = FMIUtil.getState(request.getStateId());
		if (state != null)
			experiment.changeStateL(state);
		answer(responseObserver, state != null);
	}

	@Override
	public void subscribe(FMIProtos.SubscribeRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		boolean success = true;
		for (String name : request.getNameList()) {
			try {
				if (experiment.getVariables().contains(name))
					experiment.subscribe(name);
				subscribed.add(name);
			} catch (Exception e) {
				LOGGER.error("Cannot subscribe " + name, e);
				success = false;
			}
		}
		answer(responseObserver, success);
	}

	/**
	 * The client records stored variables itself, so storing only subscribes them here.
	 */
	@Override
	public void store(FMIProtos.SubscribeRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		subscribe(request, responseObserver);
	}

	@Override
	public void setValue(FMIProtos.SetValueRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		boolean success = true;
		for (int i = 0; i < request.getNameCount(); i++) {
			FMIProtos.ValueOption option = request.getValue(i);
			switch (option.getValueCase()) {
			case REALVALUE:
				experiment.setVariableValueById(request.getName(i), option.getRealValue(), Bindings.DOUBLE);
				break;
			case INTVALUE:
				experiment.setVariableValueById(request.getName(i), option.getIntValue(), Bindings.INTEGER);
				break;
			case BOOLVALUE:
				experiment.setVariableValueById(request.getName(i), option.getBoolValue(), Bindings.BOOLEAN);
				break;
			case STRINGVALUE:
				experiment.setVariableValueById(request.getName(i), option.getStringValue(), Bindings.STRING);
				break;
			default:
				success = false;
			}
		}
		answer(responseObserver, success);
	}

	@Override
	public void getValue(FMIProtos.GetValueRequest request, StreamObserver<FMIProtos.ValueResponse> responseObserver) {
		FMIProtos.ValueResponse.Builder response = FMIProtos.ValueResponse.newBuilder().setTime(experiment.getSimulationTime());
		// One value for each name, empty when there is none.
		for (String name : request.getNameList())
			response.addName(name).addValue(toValueOption(experiment.getVariableValueById(name)));
		responseObserver.onNext(response.build());
		responseObserver.onCompleted();
	}

	@Override
	public void initializeSimulation(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		answer(responseObserver, experiment.initializeSimulation());
	}

	@Override
	public void getSubscribedValues(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.ValueResponse> responseObserver) {
		valueObservers.add(responseObserver);
	}

	@Override
	public void simulate(FMIProtos.SimulateRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		experiment.simulate(request.getEnabled());
		answer(responseObserver, true);
	}

	@Override
	public void simulateDuration(FMIProtos.SimulateDurationRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		experiment.simulateDuration(request.getDuration());
		answer(responseObserver, true);
	}

	/**
	 * Shuts the experiment down, closes the streams, answers, and ends the process once the
	 * server has terminated.
	 */
	@Override
	public void shutdown(FMIProtos.BasicRequest request, StreamObserver<FMIProtos.BasicResponse> responseObserver) {
		if (experiment != null) {
			experiment.shutdown(null);
			experimentDirectory.delete();
		}
		synchronized (stateObservers) {
			stateObservers.forEach(StreamObserver::onCompleted);
			stateObservers.clear();
		}
		synchronized (valueObservers) {
			valueObservers.forEach(StreamObserver::onCompleted);
			valueObservers.clear();
		}
		answer(responseObserver, true);
		// main ends the process when the server has terminated.
		server.shutdown();
		new Thread(() -> {
			try {
				if (!server.awaitTermination(5, TimeUnit.SECONDS))
					server.shutdownNow();
			} catch (InterruptedException e) {
			}
		}).start();
	}
}
