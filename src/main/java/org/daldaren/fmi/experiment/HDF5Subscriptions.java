/*
 * Collects HDF5 subscription names, either passed in directly or read from a text file next to the
 * FMU model. The file path replaces the model's extension with hdf5subs, or appends .hdf5subs when
 * there is no extension. Each non-blank line, trimmed, becomes one entry, in file order. Read and
 * path failures are logged rather than thrown, leaving the list as far as it got.
 */
package org.daldaren.fmi.experiment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class HDF5Subscriptions {
	
	private List<String> subscriptions = new ArrayList<String>();
	private static Logger logger = Logger.getLogger( "org.daldaren.fmi.experiment.HDF5Subscriptions" );
	
	public HDF5Subscriptions(String fmuModelAbsPath) {
		updateSubsFromFile(fmuModelAbsPath);
	}
	
	public HDF5Subscriptions(List<String> subs) {
		// Keeps the given list itself, so later changes made by the caller show up in getAll.
		this.subscriptions = subs;
	}
	
	private void updateSubsFromFile(String fmuModelAbsPath) {
		try {
			int  lastDot = fmuModelAbsPath.lastIndexOf(".");
			// A dot in a directory name is no extension
			if (lastDot < fmuModelAbsPath.lastIndexOf(File.separatorChar)) lastDot = -1;
			// Example: /m/a.fmu gives /m/a.hdf5subs, while /m.d/a has lastDot reset to -1, so the
			// prefix is empty and the path is just hdf5subs.
			String subscriptionFilePath = fmuModelAbsPath.substring(0, lastDot+1) + "hdf5subs";

			if (! (Files.exists(Paths.get(subscriptionFilePath)))) {
				logger.info("No file with subscriptions found at: " + subscriptionFilePath);
				String modelname = fmuModelAbsPath.substring(0, lastDot+1);
				// The fallback only changes the path when there was no extension, turning /m.d/a
				// into /m.d/a.hdf5subs.
				if (modelname==null || modelname.equals("")) modelname = fmuModelAbsPath+".";
				subscriptionFilePath = modelname + "hdf5subs";
			}
	
			if (Files.exists(Paths.get(subscriptionFilePath))) {
				logger.info("Potential subscriptions found at: " + subscriptionFilePath);
				try {
					addAllFromFile(subscriptionFilePath);
				} catch (IOException e) {
					logger.log(Level.SEVERE, "Failed to add HDF5 subs from file", e);
				}
				
			} else {
				logger.severe("No file with subscriptions found at: " + subscriptionFilePath);
			}
		} catch (IndexOutOfBoundsException iobe) {
			logger.log(Level.SEVERE, "Failed to add HDF5 subs from file", iobe);
		}
	}

	private void addAllFromFile(String subscriptionFilePath) throws IOException {
		try (Stream<String> lines = (Files.lines(Paths.get(subscriptionFilePath)))) {
		    lines.map(String::trim) // trim leading and trailing white space
		         .filter (s -> !s.isEmpty()) // Drop the line if it is empty
		         .forEach( s -> {
		        	 logger.info("Adding HDF5 subscription <"+s+">");
		        	 subscriptions.add(s); 
		         });
		}
	}

	public List<String> getAll(){
		return subscriptions;
	}
}
