/*
 * Tests FMIRPCExperiment, which runs the sample FMU in a separate server process, and the server
 * executable named by the org.daldaren.fmi.rpc.exe property. The main test drives a run of 0.5 s
 * and checks the values streamed into the local frame, the listener events and the exit of the
 * server. It then reads the data.h5 file that the run leaves in its working directory.
 */
package org.daldaren.fmi.rpcexperiment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.daldaren.databoard.Bindings;
import org.daldaren.fmi.experiment.FMIExperimentDataFrame;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIVariableNode;
import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FMIRPCExperimentTest {

	private static final String EXE = "org.daldaren.fmi.rpc.exe";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void simulatesInServerProcess() throws Exception {
		File dir = tmp.newFolder();
		// x and count are subscribed, so they are the columns expected in data.h5.
		FMIRPCExperiment exp = FMIRPCExperiment.createFmiRpcExperiment(dir, new File(System.getProperty("sample.fmu")),
				Arrays.asList("x", "count"));
		// The server is found among the direct children by the port property on its command line;
		// get() fails the test when none is found.
		ProcessHandle server = ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains("org.daldaren.fmi.rpc.port")).findFirst().get();
		try {
			assertTrue(exp.getVariables().containsAll(Arrays.asList("x", "u", "param.k", "count", "positive", "label")));
			FMINodeBase param = exp.getChildren(exp.getRootNode()).get("param");
			assertTrue(exp.getChildren(param).get("k") instanceof FMIVariableNode);

			List<Object> events = new CopyOnWriteArrayList<>();
			// Records each before-step, after-step and state change, so that their counts and
			// their order can be checked.
			exp.addListener(new DynamicExperimentThreadListener() {
				@Override
				public void beforeStep() {
					events.add("before");
				}

				@Override
				public void afterStep() {
					events.add("after");
				}

				@Override
				public void stateChanged(ExperimentState newState) {
					events.add(newState);
				}
			});
			// Fetched from the server, not a placeholder of the local frame
			assertEquals("sample", exp.getEngineValueById("label"));
			// u = 3 goes to the model; local is not a model variable, and the test expects it to
			// be kept on the client side.
			exp.setVariableValueById("u", 3.0, Bindings.DOUBLE);
			exp.setVariableValueById("local", 7, Bindings.INTEGER);
			assertTrue(exp.initializeSimulation());
			// The 0.5 s run is expected to take five steps, matching count = 5 and the five before
			// and five after events.
			exp.simulateDurationSync(0.5);

			// x = k * u * t = 2 * 3 * 0.5, streamed into the frame
			assertEquals(StandardExperimentStates.STOPPED, exp.getStateL());
			FMIExperimentDataFrame frame = exp.getCurrentDataFrame();
			assertEquals(0.5, frame.getTime(), 1e-9);
			assertEquals(3.0, (Double) frame.getValue("x"), 1e-9);
			assertEquals(5, frame.getValue("count"));
			assertEquals(Boolean.TRUE, exp.getVariableValueById("positive"));
			assertEquals(7, exp.getVariableValueById("local"));
			assertEquals(3.0, (Double) exp.getVariableValueById("x", Bindings.DOUBLE), 1e-9);
			assertEquals("sample", exp.getVariableValueById("label", Bindings.STRING));
			// Reading a boolean through a DOUBLE binding is expected to be refused.
			assertThrows(IllegalArgumentException.class, () -> exp.getVariableValueById("positive", Bindings.DOUBLE));

			assertEquals(5, Collections.frequency(events, "before"));
			assertEquals(5, Collections.frequency(events, "after"));
			assertEquals(StandardExperimentStates.STOPPED, events.get(events.size() - 1));
		} finally {
			exp.shutdown(null);
		}
		// The server process must have ended within 10 seconds of the shutdown.
		assertFalse(server.onExit().get(10, TimeUnit.SECONDS).isAlive());

		// The stored variables, one row after the run
		long file = H5.H5Fopen(new File(dir, "data.h5").getPath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
		try {
			// The buffers hold exactly one row: the two subscribed variables and one time value.
			double[] row = new double[2];
			double[] time = new double[1];
			read(file, "subscriptions", row);
			read(file, "time", time);
			assertArrayEquals(new double[] { 3.0, 5.0 }, row, 1e-9);
			assertEquals(0.5, time[0], 1e-9);
		} finally {
			H5.H5Fclose(file);
		}
	}

	/**
	 * Reads the whole dataset as doubles into values and closes it even when the read fails.
	 */
	private static void read(long file, String name, double[] values) throws Exception {
		long dataset = H5.H5Dopen(file, name, HDF5Constants.H5P_DEFAULT);
		try {
			H5.H5Dread(dataset, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
					HDF5Constants.H5P_DEFAULT, values);
		} finally {
			H5.H5Dclose(dataset);
		}
	}

	@Test
	public void missingServerExecutable() throws Exception {
		String exe = System.getProperty(EXE);
		// Points the executable property at a path that does not exist; the constructor is
		// expected to throw FileNotFoundException, and the old value is put back in the finally
		// block.
		System.setProperty(EXE, new File(tmp.getRoot(), "missing").getPath());
		try {
			assertThrows(FileNotFoundException.class,
					() -> new FMIRPCExperiment(tmp.getRoot(), new File(System.getProperty("sample.fmu")), "id"));
		} finally {
			System.setProperty(EXE, exe);
		}
	}
}
