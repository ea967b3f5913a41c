/*
 * Launches an Equinox launcher main class in a separate JVM, on top of the capture and lifecycle
 * logic in JavaProcess. The constructor stores a Java home and rejects null. startProcess builds
 * the command from that home's java binary, this JVM's class path, the launcher class and a fixed
 * set of launcher options, then starts it. JavaProcess's exec or execAsync call startProcess.
 */
package org.daldaren.fmi.rpcexperiment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EclipseProcess extends JavaProcess {
	
	private String javaHome;

	/**
	 * A null home would otherwise surface later as a "null/bin/java" path; resolveJavaHome returns
	 * null when it finds nothing.
	 */
	public EclipseProcess(String javaHome) {
		this.javaHome = javaHome;
		if (this.javaHome == null)
			throw new RuntimeException("Cannot locate Java path");
	}
	
	@Override
	protected Process startProcess() throws IOException {
		
		String javaBin = javaHome + File.separator + "bin" + File.separator + "java";
		// The child reuses this JVM's class path, so the launcher class must be loadable from it.
		String classpath = System.getProperty("java.class.path");
		String className = "org.eclipse.equinox.launcher.Main";

		List<String> commands = new ArrayList<>();
		commands.add(javaBin);
		commands.add("-cp");
		commands.add(classpath);
		commands.add(className);
		
		String wsLoc = "C:\\dev\\eclipse4.7\\webtws";
		String wsLoc2 = "C:/dev/eclipse4.7/webtws";
		// Each addParam call appends the flag and its value as two separate arguments.
		addParam(commands, "-launcher", wsLoc + "\\.metadata\\.plugins\\org.eclipse.pde.core\\.bundle_pool\\eclipse.exe");
		addParam(commands, "-name", "Eclipse");
		addParam(commands, "-showsplash", "600");
		addParam(commands, "-product", "org.daldaren.fmi.rpcexperiment.server.product");
		addParam(commands, "-data", wsLoc + "/../runtime-fmirpcserver.product");
		addParam(commands, "-configuration", "file:/" + wsLoc2 + "/webtws/.metadata/.plugins/org.eclipse.pde.core/fmirpcserver.product/");
		addParam(commands, "-dev", "file:/.metadata/.plugins/org.eclipse.pde.core/fmirpcserver.product/dev.properties");
		addParam(commands, "-os", "win32");
		addParam(commands, "-ws", "win32");
		addParam(commands, "-arch", "x86_64");
		addParam(commands, "-nl", "en_GB");
		// A bare flag with no value, so it bypasses addParam.
		commands.add("-consoleLog");

		// The child is started with the java binary, the class path, the launcher class and its arguments.
		return new ProcessBuilder(commands).start();
	}
}
