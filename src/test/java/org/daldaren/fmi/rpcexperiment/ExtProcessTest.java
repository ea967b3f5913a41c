/*
 * Runs ExtProcess and EclipseProcess on real child processes through sh and sleep. The tests check
 * the capture of standard output, error output and exit code, the launcher arguments that
 * EclipseProcess passes, and that dispose ends a child started with execAsync.
 */
package org.daldaren.fmi.rpcexperiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtProcessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void execCollectsOutputAndExitCode() throws Exception {
		ExtProcess process = new ExtProcess("sh", "-c", "echo out; echo err >&2; exit 3");
		assertEquals(3, process.exec());
		assertEquals("out\n", process.getStdout());
		assertEquals("err\n", process.getErrout());
	}

	/** The launcher class gets the launcher arguments: a java that prints its arguments shows them. */
	@Test
	public void eclipseProcessPassesTheLauncherArguments() throws Exception {
		File java = new File(tmp.newFolder("jdk", "bin"), "java");
		Files.write(java.toPath(), "#!/bin/sh\necho \"$@\"\n".getBytes());
		assertTrue(java.setExecutable(true));
		// EclipseProcess gets the directory above bin, a fake JDK home; the script that stands in
		// for java echoes its arguments so that they can be checked.
		EclipseProcess process = new EclipseProcess(java.getParentFile().getParent());
		assertEquals(0, process.exec());
		assertTrue(process.getStdout(), process.getStdout().contains(
				"org.eclipse.equinox.launcher.Main -launcher "));
		assertTrue(process.getStdout(), process.getStdout().contains(
				" -product org.daldaren.fmi.rpcexperiment.server.product "));
	}

	@Test
	public void disposeEndsAsyncChild() throws Exception {
		ExtProcess process = new ExtProcess("sleep", "60");
		process.execAsync();
		Process child = process.getProcess();
		assertTrue(child.isAlive());
		process.dispose();
		// dispose is expected to end the child within 10 seconds and clear the process reference.
		assertTrue(child.waitFor(10, TimeUnit.SECONDS));
		assertNull(process.getProcess());
	}
}
