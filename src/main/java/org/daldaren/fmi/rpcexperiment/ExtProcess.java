/*
 * Runs a caller-supplied command line unchanged, reusing JavaProcess's output capture and
 * lifecycle.
 */
package org.daldaren.fmi.rpcexperiment;

import java.io.IOException;

public class ExtProcess extends JavaProcess {

	private String[] command;
	
	public ExtProcess(String ... command) {
		this.command = command;
	}
	
	protected Process startProcess() throws IOException {
		return new ProcessBuilder(command).start();
	}

}
