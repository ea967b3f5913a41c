package org.daldaren.fmi.rpcexperiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExtProcessTest {

	@Test
	public void execCollectsOutputAndExitCode() throws Exception {
		ExtProcess process = new ExtProcess("sh", "-c", "echo out; echo err >&2; exit 3");
		assertEquals(3, process.exec());
		assertEquals("out\n", process.getStdout());
		assertEquals("err\n", process.getErrout());
	}

	@Test
	public void disposeEndsAsyncChild() throws Exception {
		ExtProcess process = new ExtProcess("sleep", "60");
		process.execAsync();
		Process child = process.getProcess();
		assertTrue(child.isAlive());
		process.dispose();
		assertTrue(child.waitFor(10, TimeUnit.SECONDS));
		assertNull(process.getProcess());
	}
}
