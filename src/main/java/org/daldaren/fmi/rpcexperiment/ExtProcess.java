package org.daldaren.fmi.rpcexperiment;

import java.io.IOException;

public class ExtProcess extends JavaProcess {

	private String[] command;
	
	/**
	 * The first element is the program and the rest are its arguments, passed unchanged.
	 */
	public ExtProcess(String ... command) {
		this.command = command;
	}
	
	protected Process startProcess() throws IOException {
		ProcessBuilder builder = new ProcessBuilder(command); 
		Process process = builder.start();
		return process;
	}

}
