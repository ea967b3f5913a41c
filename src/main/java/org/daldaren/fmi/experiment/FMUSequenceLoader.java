/*
 * Holds one process-wide FMU path in a static field, which is null until loadFMU is called.
 */
package org.daldaren.fmi.experiment;

public class FMUSequenceLoader {
	private static String fmuFilePath = null;
	public static void loadFMU(String path) {
		fmuFilePath = path;
	}
	
	public static String getFMUPath() {
		return fmuFilePath;
	}
	
}
