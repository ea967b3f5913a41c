/*
 * Tests FMIExperimentHighPerformance against the sample FMU named by the sample.fmu system
 * property. Each test builds its own experiment in a new temporary folder and shuts it down in a
 * finally block. The expected numbers follow from the model in the class comment, with param.k = 2
 * and u = 1 unless set, so with 0.1 s steps x grows by 2 * 1 * 0.1 = 0.2 per step. The tests cover
 * the variable tree and its bindings, synchronous, asynchronous and duration-based stepping,
 * reset, frames that stay as they were when handed out, and a free run that is paused.
 */
package org.daldaren.fmi.experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.daldaren.databoard.Bindings;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample FMU: x += param.k * u * h, count += 1, positive = x > 0 on each step.
 */
public class FMIExperimentHighPerformanceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The File constructor throws a NullPointerException when the sample.fmu property is unset;
	 * FMIRealmTest and HDF5SupportTest reuse this method.
	 */
	static File sampleFmu() {
		return new File(System.getProperty("sample.fmu"));
	}

	/**
	 * Each call gets a new temporary folder as working directory, so the experiments of one test
	 * never share files.
	 */
	private FMIExperimentHighPerformance create() throws Exception {
		return new FMIExperimentHighPerformance(tmp.newFolder(), sampleFmu(), "test");
	}

	@Test
	public void simulatesTheSampleFmu() throws Exception {
		FMIExperimentHighPerformance exp = create();
		try {
			assertTrue(exp.getVariables().containsAll(Arrays.asList("x", "u", "param.k", "count", "positive", "label")));
			FMIChildNode root = (FMIChildNode) exp.getRootNode();
			FMIChildNode k = root.getChild("param").getChild("k");
			assertTrue(root.getChild("param") instanceof FMIFolderNode);
			assertEquals("param.k", k.getPath());
			assertSame(Bindings.DOUBLE, exp.getEngineBinding(k.getProperty("value")));

			// Set from another thread: queued, then written before initialization
			Thread setter = new Thread(() -> exp.setVariableValueById("u", 2.0, Bindings.DOUBLE));
			setter.start();
			setter.join();
			// With u = 2, each step adds 2 * 2 * 0.1 = 0.4 to x, so 5 steps give x = 2.0, count =
			// 5 and time 0.5.
			exp.simulateStepsSync(5, 0.1);
			assertEquals(2.0, (Double) exp.getVariableValueById("x"), 1e-9);
			assertEquals(5, exp.getVariableValueById("count"));
			assertEquals(Boolean.TRUE, exp.getVariableValueById("positive"));
			assertEquals(0.5, exp.getSimulationTime(), 1e-9);

			// Five more steps, awaited by waitForSteps, raise x to 4.0 at time 1.0.
			exp.simulateStepsAsync(5, 0.1);
			exp.waitForSteps();
			assertEquals(4.0, (Double) exp.getVariableValueById("x"), 1e-9);
			// 0.25 s of 0.1 s steps is 3 whole steps
			exp.simulateDurationSync(0.25);
			// Three more steps of 0.4 give x = 4.0 + 1.2 = 5.2 and time 1.0 + 0.3 = 1.3.
			assertEquals(5.2, (Double) exp.getVariableValueById("x"), 1e-9);
			assertEquals(1.3, exp.getCurrentDataFrame().getTime(), 1e-9);

			// count is 5 + 5 + 3 = 13, read through a LONG binding as 13L; reading the double x
			// through a STRING binding is expected to be refused.
			assertEquals(13L, exp.getVariableValueById("count", Bindings.LONG));
			assertEquals("sample", exp.getVariableValueById("label", Bindings.STRING));
			assertThrows(IllegalArgumentException.class, () -> exp.getVariableValueById("x", Bindings.STRING));

			// note is not a model variable; the test expects it to be kept in the current frame
			// with a STRING binding.
			exp.setVariableValueById("note", "text", Bindings.STRING);
			assertEquals("text", exp.getVariableValueById("note"));
			assertEquals("text", exp.getCurrentDataFrame().getValue("note"));
			assertSame(Bindings.STRING, exp.getEngineBinding(new FMIVariableNode(exp.getRootNode(), "note")));

			exp.reset();
			assertEquals(0.0, (Double) exp.getVariableValueById("x"), 1e-9);
		} finally {
			exp.shutdown(null);
		}
		// The join waits for the simulator thread to end, so the Disposed state and the dead
		// thread are checked only after it has finished.
		exp.thread.join(10000);
		assertTrue(exp.inState(StandardExperimentStates.Disposed.class));
		assertTrue(!exp.thread.isAlive());
	}

	/** After a reset no read returns a value or time from before it. */
	@Test
	public void resetClearsTheFrameReads() throws Exception {
		FMIExperimentHighPerformance exp = create();
		try {
			FMINodeBase x = ((FMIChildNode) exp.getRootNode()).getChild("x").getProperty("value");
			assertEquals(1.0, (Double) exp.getVariableValueById("u"), 1e-9);
			// Steps of 0.2 give x = 0.6 after three steps and 0.8 after four; after the reset both
			// the time and x read back as zero.
			exp.simulateStepsSync(3, 0.1);
			assertEquals(0.6, (Double) exp.getEngineValue(x), 1e-9);
			exp.simulateStepsSync(1, 0.1);
			assertEquals(0.8, (Double) exp.getEngineValue(x), 1e-9);
			exp.reset();
			assertEquals(0.0, exp.getSimulationTime(), 1e-9);
			assertEquals(0.0, (Double) exp.getEngineValue(x), 1e-9);
			// A real first read after the reset leaves the real read before it as it is
			assertEquals(2.0, (Double) exp.getVariableValueById("param.k"), 1e-9);
			assertEquals(1.0, (Double) exp.getVariableValueById("u"), 1e-9);
		} finally {
			exp.shutdown(null);
		}
	}

	/** Engine values keep the type of their binding also when served from the frame after a step. */
	@Test
	public void engineValuesMatchTheirBindings() throws Exception {
		FMIExperimentHighPerformance exp = create();
		try {
			FMIChildNode root = (FMIChildNode) exp.getRootNode();
			// Each value is read once before its step and again after it, when it may come from
			// the frame, and it must still be an instance of its binding's class.
			for(String name : new String[] { "count", "positive", "label" }) {
				FMINodeBase value = root.getChild(name).getProperty("value");
				exp.getEngineValue(value);
				exp.simulateStepsSync(1, 0.1);
				assertTrue(name, exp.getEngineBinding(value).isInstance(exp.getEngineValue(value)));
			}
			assertEquals("sample", exp.getEngineValueById("label"));
		} finally {
			exp.shutdown(null);
		}
	}

	/** A frame handed out keeps its time and values while the experiment goes on. */
	@Test
	public void framesHandedOutStayAsTheyWere() throws Exception {
		FMIExperimentHighPerformance exp = create();
		try {
			exp.setVariableValueById("note", "a", Bindings.STRING);
			FMIExperimentDataFrame first = exp.getCurrentDataFrame();
			// Without subscriptions, a step only moves the time
			exp.simulateStepsSync(1, 0.1);
			exp.setVariableValueById("note", "b", Bindings.STRING);
			// Once x is subscribed, the next step stores x in the frame: after two steps of 0.2, x
			// is 0.4 at time 0.2.
			exp.subscribe("x");
			exp.simulateStepsSync(1, 0.1);
			FMIExperimentDataFrame second = exp.getCurrentDataFrame();
			exp.simulateStepsSync(1, 0.1);
			// The third step and the note "c" go to a newer frame, and the assertions below expect
			// first and second not to see them.
			exp.setVariableValueById("note", "c", Bindings.STRING);

			assertEquals(0.0, first.getTime(), 1e-9);
			assertEquals("a", first.getValue("note"));
			assertNull(first.getValue("x"));
			assertEquals(0.2, second.getTime(), 1e-9);
			assertEquals("b", second.getValue("note"));
			assertEquals(0.4, (Double) second.getValue("x"), 1e-9);
			assertEquals(0.6, (Double) exp.getCurrentDataFrame().getValue("x"), 1e-9);
		} finally {
			exp.shutdown(null);
		}
	}

	/** A run started with simulate(true) steps until paused, and stops on whole steps. */
	@Test
	public void runsAndPauses() throws Exception {
		FMIExperimentHighPerformance exp = create();
		try {
			// Runs freely until count leaves 0 or 10 seconds pass, then pauses.
			exp.simulate(true);
			long end = System.currentTimeMillis() + 10000;
			while(exp.getVariableValueById("count").equals(0) && System.currentTimeMillis() < end)
				Thread.sleep(10);
			exp.simulate(false);
			exp.waitForSteps();
			assertTrue(exp.inState(StandardExperimentStates.Stopped.class));
			int count = (Integer) exp.getVariableValueById("count");
			assertTrue(count > 0);
			// The 100 ms wait checks that no step runs after the pause; x is 0.2 per step, with
			// the tolerance scaled by count.
			Thread.sleep(100);
			assertEquals(count, exp.getVariableValueById("count"));
			assertEquals(0.2 * count, (Double) exp.getVariableValueById("x"), 1e-9 * count);
		} finally {
			exp.shutdown(null);
		}
	}
}
