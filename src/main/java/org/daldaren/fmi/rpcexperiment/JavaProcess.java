/*
 * Base class for running a child process and collecting its output. Subclasses supply
 * startProcess; exec and execAsync call it and start one reader thread for stdout and one for
 * stderr. The readers fill the shared stdout and errout buffers, which getStdout and getErrout
 * return. The remaining helpers build command lines: a Java home from the environment, a bundle
 * lookup by symbolic name, ';'-joined class path entries from bundle locations, and flag/value
 * pairs.
 */
package org.daldaren.fmi.rpcexperiment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;

public abstract class JavaProcess {

	private Process process;

	/**
	 * Reader threads append here while the child runs, so reading before they finish can show
	 * partial text.
	 */
	private StringBuilder stdout = new StringBuilder();
	private StringBuilder errout = new StringBuilder();
	
	protected abstract Process startProcess() throws IOException;

	public int exec() throws IOException, InterruptedException {
		process = startProcess();
		Thread out = readOutput(process.getInputStream(), true);
		Thread err = readOutput(process.getErrorStream(), false);
		// Waiting for the process and then joining both readers puts all output in the buffers
		// before the exit code is returned.
		process.waitFor();
		out.join();
		err.join();
		return process.exitValue();
	}
	/**
	 * Returns at once and keeps no handle on the reader threads.
	 */
	public void execAsync() throws IOException {
		process = startProcess();
		readOutput(process.getInputStream(), true);
		readOutput(process.getErrorStream(), false);
	}
	public Process getProcess() {
		return process;
	}
	
	protected Thread readOutput(final InputStream input, final boolean std) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = std ? stdout : errout;
				try {
					int data;
					while ( (data = input.read()) != -1) {
						// Each byte read becomes one char, and it is also echoed to this JVM's
						// stderr.
						sb.append((char) data);
						System.err.print((char) data);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		reader.start();
		return reader;
	}
	
	public String getStdout() {
		return stdout.toString();
	}
	
	public String getErrout() {
		return errout.toString();
	}
	
	/**
	 * The buffers are kept, and a second call does nothing because process is already null.
	 */
	public void dispose() {
		if (process != null) {
			if (process.isAlive())
				process.destroy();
			process = null;
		}
	}
	
	protected String resolveJavaHome() {
		String javaHome = null;
		
		Map<String, String> env = System.getenv();
		if (env.containsKey("JAVA_HOME")) {
			javaHome = env.get("JAVA_HOME");
		} else {
			// Fall back to the first Java installation directory found on the Path
			if (env.containsKey("Path")) {
				String path = env.get("Path");
				// Example: for "C:\Program Files\Java\jdk\bin", "Java" is at 17, no '/' follows,
				// and the '\' search from 22 finds 25, giving "C:\Program Files\Java\jdk". An
				// entry that starts with "Java" is skipped because i must be above 0.
				String[] paths = path.split(";");
				for (String p : paths) {
					int i = p.indexOf("Java");
					if (i > 0) {
						int j = p.indexOf("/", i + 5);
						if (j > 0) {
							javaHome = p.substring(0, j);
							break;
						} else {
							j = p.indexOf("\\", i + 5);
							if (j > 0) {
								javaHome = p.substring(0, j);
								break;
							}
						}
					}
				}
			}
		}
		return javaHome;
	}
	
	protected Bundle getBundle(String name) {
		// The first bundle whose symbolic name matches is returned, or null if none matches.
		for (Bundle b : Activator.getContext().getBundles()) {
			if (name.equals(b.getSymbolicName())) {
				return b;
			}
		}
		return null;		
	}
	
	protected String injectClassPath(String classpath, Bundle bundle) {
		if (bundle == null)
			return classpath;
		String loc = bundle.getLocation();
		if (loc == null)
			return classpath;
		// Only reference:file:/ locations are added. For example, "reference:file:/C:/ws/proj/"
		// becomes "C:/ws/proj/bin/", while a path ending in "jar" is used as is.
		if (loc.startsWith("reference:file:/")) {
			String path = loc.substring("reference:file:/".length());
			if (!path.endsWith("jar")) {
				path = path + "bin/";
			}
			classpath = classpath + ";" + path;
		}
		return classpath;
	}
	
	protected String injectClassPath(String classpath, Bundle bundle, String[] libs) {
		if (bundle == null)
			return classpath;
		String loc = bundle.getLocation();
		if (loc == null)
			return classpath;
		// Each lib is appended to the bundle path as its own entry, and an empty array leaves the
		// class path unchanged.
		if (loc.startsWith("reference:file:/")) {
			String path = loc.substring("reference:file:/".length());
			for (String lib : libs) {
				classpath = classpath + ";" + path + lib;
			}
		}
		return classpath;
	}
	
	protected void addParam(List<String> commands, String name, String value) {
		// A missing leading dash is added, so "name" becomes "-name".
		if (name.startsWith("-")) {
			commands.add(name);
		} else {
			commands.add("-" + name);
		}
		commands.add(value);
	}
	
}
