/*
 * Checks that FMIRealm refreshes node listeners after a step, but skips a refresh that comes too
 * soon after the previous one and sets skippedVariableUpdate. The listener puts each value it
 * reads, or the exception it hits, into a queue. onExecutor queues a marker task on the realm's
 * executor and waits for it, so tasks queued before it have run by the time it returns.
 */
package org.daldaren.fmi.experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FMIRealmTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nodeListenersSeeStepsAndRefreshesAreThrottled() throws Exception {
		FMIExperimentHighPerformance exp = new FMIExperimentHighPerformance(tmp.newFolder(), FMIExperimentHighPerformanceTest.sampleFmu(), "realm");
		FMIRealm realm = new FMIRealm(exp, "realm");
		try {
			FMINodeManager manager = (FMINodeManager) realm.getNodeManager();
			FMINodeBase x = ((FMIChildNode) manager.getRoot()).getChild("x").getProperty("value");
			LinkedBlockingQueue<Object> seen = new LinkedBlockingQueue<>();
			manager.addNodeListener(x, () -> {
				try {
					seen.add(manager.getValue(x));
				} catch (Exception e) {
					seen.add(e);
				}
			});

			exp.simulateStepsSync(1, 0.1);
			// One step of 0.1 with k = 2 and u = 1 makes x 0.2.
			assertEquals(0.2, (Double) seen.poll(10, TimeUnit.SECONDS), 1e-9);
			onExecutor(realm, () -> { });
			assertFalse(realm.skippedVariableUpdate);

			// At once again: within the interval, so skipped and flagged
			exp.simulateStepsSync(1, 0.1);
			onExecutor(realm, () -> { });
			onExecutor(realm, () -> { });
			assertTrue(realm.skippedVariableUpdate);
			assertTrue(seen.isEmpty());
		} finally {
			realm.close();
			exp.shutdown(null);
		}
	}

	/**
	 * Fails the test if the marker task does not run within 10 seconds.
	 */
	private static void onExecutor(FMIRealm realm, Runnable runnable) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		realm.asyncExec(() -> {
			runnable.run();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
}
