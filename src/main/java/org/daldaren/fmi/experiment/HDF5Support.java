/*
 * Records subscribed values over simulation time into an HDF5 file with two growable datasets:
 * "subscriptions" holds one row of doubles per time step with one column per stored id, and "time"
 * holds one value per row. Calls must go store (any number of times), then start, then update once
 * per step, then end; store throws once start has fixed the columns. Each column name is written
 * into a variableName attribute. update maps incoming names to columns and appends a row only when
 * time strictly increases.
 */
package org.daldaren.fmi.experiment;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.hdf5lib.exceptions.HDF5Exception;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * HDF5Support writes subscriptions to a HDF5 file
 * 
 */

public class HDF5Support {
    private static final Logger LOGGER = LoggerFactory.getLogger(HDF5Support.class);
	
    private final File targetFile;
    /**
     * Insertion-ordered, so column positions follow the order of store calls; a duplicate id adds
     * no column. start sets it to null.
     */
    private Set<String> storedIdSet = new LinkedHashSet<>();
    /**
     * Open HDF5 handles, -1 until created; after start, only file_id, dset and time_dset stay open
     * until end.
     */
    private long file_id = -1; 
    private long time_mem_space = -1;
    private long time_dset = -1; 
    private long time_file_space = -1;
    private long time_plist = -1;
    private long time_attribute_dataspace_id = -1;
    private long time_attribute_id = -1;   
    private long file_space = -1;
    private long mem_space = -1;
    private long dset = -1; 
    private long plist = -1;
    private long attribute_dataspace_id = -1;
    private long attribute_id = -1;    
    private long columnCount = -1;
    /**
     * Rows written so far, which is also the row index the next update writes to.
     */
    private int storedTimeSteps = 0;
    private String[] idsToStore = null;
    /**
     * resultIndices[i] is the column for subNames[i], or -1 if that name was never stored; null
     * means the mapping is rebuilt on the next update.
     */
    private int[] resultIndices = null;
    /**
     * Last known value per column; a column missing from an update keeps its previous value in the
     * new row.
     */
    private double[] results = null;
    private Map<String, Integer> idIndices = new HashMap<>();
    /**
     * Time of the last written row; a time that is not larger is rejected.
     */
    private Double timeTracker = null;

	public HDF5Support(File targetFile) {
		if (targetFile.isDirectory()) {
			this.targetFile = new File(targetFile, "data.h5");
			LOGGER.info("Detected directory as the target file, setting targetFile as {}.", this.targetFile);
		} else {
			this.targetFile = targetFile;
		}
	}
	
	public File getTargetFile() {
		return targetFile;
	}
	
	public void store(String id) {
		if(idsToStore != null) throw new IllegalStateException("Data collection has already started. Cannot update stored items anymore.");
		storedIdSet.add(id);
	}

	public void start() {
		columnCount = storedIdSet.size();
		// With no stored ids, nothing is created, and update and end later return at once.
		if (columnCount == 0) return;
		results = new double[(int)columnCount];
		
		idsToStore = new String[(int)columnCount];
		int pos=0;
		for(String id : storedIdSet) {
			idIndices.put(id, pos);
			idsToStore[pos++] = id;
		}
		storedIdSet = null;
		
		try {
			// Create HDF5 file
			file_id = H5.H5Fcreate(targetFile.getAbsolutePath(), HDF5Constants.H5F_ACC_TRUNC, HDF5Constants.H5P_DEFAULT,
					HDF5Constants.H5P_DEFAULT);
		} catch (Exception e) {
			LOGGER.error("Failed to create HDF5 file:" + targetFile.getAbsolutePath(), e);
			return;
		}
		
		// Create a simple dataspace (rank 2 etc.)
		try {
			// Starts with zero rows and an unlimited row maximum, so each update can grow the
			// dataset by one row, while the column count stays fixed.
			long[] dims = { 0, columnCount };
			long[] max_dims = { HDF5Constants.H5S_UNLIMITED, columnCount };
			file_space = H5.H5Screate_simple(2, dims, max_dims);
			
			long[] timeDims = { 0, 1 };
			long[] timeMax_dims = { HDF5Constants.H5S_UNLIMITED, 1 };
			time_file_space = H5.H5Screate_simple(2, timeDims, timeMax_dims);
		} catch (Exception e) {
			LOGGER.error("Failed to create HDF5 dataset space", e);
		}
		
		try {
			plist = H5.H5Pcreate(HDF5Constants.H5P_DATASET_CREATE);
			H5.H5Pset_layout(plist, HDF5Constants.H5D_CHUNKED);
			// An extendible dataset needs a chunked layout; each chunk here holds two rows.
			long chunkSize = 2;
			long[] chunks = { chunkSize, columnCount };
			H5.H5Pset_chunk(plist, 2, chunks);
			
			time_plist = H5.H5Pcreate(HDF5Constants.H5P_DATASET_CREATE);
			H5.H5Pset_layout(time_plist, HDF5Constants.H5D_CHUNKED);
			long[] timeChunks = { chunkSize, 1 };
			H5.H5Pset_chunk(time_plist, 2, timeChunks);
		} catch (Exception e) {
			LOGGER.error("Failed to create HDF5 plists", e);
		}
		
		try {
			dset = H5.H5Dcreate(file_id, "subscriptions", HDF5Constants.H5T_NATIVE_DOUBLE, file_space,
					HDF5Constants.H5P_DEFAULT, plist, HDF5Constants.H5P_DEFAULT);
			time_dset = H5.H5Dcreate(file_id, "time", HDF5Constants.H5T_NATIVE_DOUBLE, time_file_space,
					HDF5Constants.H5P_DEFAULT, time_plist, HDF5Constants.H5P_DEFAULT);
		} catch (Exception e) {
			LOGGER.error("Failed to create HDF5 datasets", e);
		}
		
		// Add string attributes to subscriptions
		try {
			long type = H5.H5Tcopy(HDF5Constants.H5T_C_S1);
			H5.H5Tset_size(type, HDF5Constants.H5T_VARIABLE);
			// Create a fixed-size dataspace holding one name per column
			attribute_dataspace_id = H5.H5Screate_simple(1, new long[] { columnCount }, new long[] { columnCount });
			attribute_id = H5.H5Acreate(dset, "variableName", type, attribute_dataspace_id, HDF5Constants.H5P_DEFAULT,
					HDF5Constants.H5P_DEFAULT);
			
			// Filled by column index, so columnNames[i] is the id of column i.
			String[] columnNames = new String[idIndices.keySet().size()];
			for(String key : idIndices.keySet()) {
				int position = idIndices.get(key);
				columnNames[position] = key;
			}
		
			H5.H5AwriteVL(attribute_id, type, columnNames);

			// Add string variable "time" to the time dataset
			time_attribute_dataspace_id = H5.H5Screate_simple(1, new long[] { 1 }, new long[] { 1 });
			time_attribute_id = H5.H5Acreate(time_dset, "variableName", type, time_attribute_dataspace_id, HDF5Constants.H5P_DEFAULT,
					HDF5Constants.H5P_DEFAULT);
			H5.H5AwriteVL(time_attribute_id, type, new String[] { "time" });
			H5.H5Tclose(type);
			
		} catch (Exception e) {
			LOGGER.error("Failed to create HDF5 attributes", e);
		}

		// Close properties, dataspaces and attributes
		try {
			// Only creation-time resources are released here; the datasets and the file stay open
			// for update and end.
			H5.H5Pclose(plist);
			H5.H5Pclose(time_plist);
			
			// Close resources
			H5.H5Sclose(file_space);
			H5.H5Sclose(time_file_space);
			
			H5.H5Sclose(attribute_dataspace_id);
			H5.H5Aclose(attribute_id);
			
			H5.H5Sclose(time_attribute_dataspace_id);
			H5.H5Aclose(time_attribute_id);
		} catch (Exception e) {
			LOGGER.error("Failed to close HDF5 properly", e);
		}
	}
	
	public void end() {
		if (columnCount==0) return;
		try {
			H5.H5Dclose(time_dset);
			H5.H5Dclose(dset);
			H5.H5Fclose(file_id);
		} catch (Exception e) {
			LOGGER.error("",e);
		}
	}

	/**
	 * Makes the next update rebuild the name-to-column mapping, which is needed when the caller's
	 * subNames change order or content.
	 */
	public void invalidateSubscriptionNames() {
		this.resultIndices = null;
	}
	
	public boolean subscriptionNamesWritten() {
		if (this.resultIndices != null) return true;
		return false;
	}

	
	/**
	 * @param subNames names of the subscriptions related to results-array
	 * @param subResults array of values with indices related to names
	 * @param time simulation time
	 * @throws NullPointerException 
	 * @throws HDF5Exception 
	 */
	public void update(List<String> subNames, double[] subResults, double time) throws NullPointerException, HDF5Exception {

		if(columnCount==0) return;
		
		// (Re-)Set mapping between subResults and and "results"
		if (!subscriptionNamesWritten()) {
			// Example: with stored ids [a,b] and subNames [b,x,a], resultIndices becomes [1,-1,0].
			resultIndices = new int[subNames.size()];
			int subIndex = 0;
			for(String s : subNames) {
				Integer index = idIndices.get(s);
				if (index != null) {
					resultIndices[subIndex] = index;
				} else {
					resultIndices[subIndex] = -1;
				}
				subIndex++;
			}
		}

		// The first call accepts any time. Later, a time such as 1.0 after 1.0 is skipped before
		// anything is written or counted, though the mapping may already have been rebuilt.
		if(timeTracker==null) timeTracker = time;
		else if (time<=timeTracker) {
			LOGGER.error("Got time {}, but expected a larger value than {}. Skipping write!", time, timeTracker);
			return;
		}

		// Update results with latest values using the mapping
		timeTracker = time;
		// With mapping [1,-1,0] and values [5,6,7], results becomes [7,5] and 6 is dropped; values
		// beyond the mapping's length are ignored.
		for (int i=0; i<subResults.length; i++) {
			int index = -1; 
			if (resultIndices.length > i) {
				index = resultIndices[i]; 
			}
			if (index != -1) results[index] = subResults[i];
		}
				
		// Write data to file
		try {
			mem_space = H5.H5Screate_simple(2, new long[] { 1, columnCount }, null);
			time_mem_space = H5.H5Screate_simple(2, new long[] { 1, 1 }, null);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		
		// Extend space
		try {
			// Grows both datasets by one row; for example, after 3 stored steps the extent becomes
			// 4 rows and the new row's index is 3.
			H5.H5Dset_extent(dset, new long[] { storedTimeSteps + 1, columnCount });
			H5.H5Dset_extent(time_dset, new long[] { storedTimeSteps + 1, 1 });
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		
		// Select hyperslab in file
		try {
			// The file spaces are fetched again after set_extent so they carry the new size before
			// the row is selected.
			file_space = H5.H5Dget_space(dset);
			time_file_space = H5.H5Dget_space(time_dset);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		
		// Selects row storedTimeSteps across all columns, and the matching single cell of the time
		// dataset.
		long[] start = { storedTimeSteps, 0 };
		long[] stride = null;
		long[] count = { 1, columnCount };
		long[] time_count = { 1, 1 };
		try {
			H5.H5Sselect_hyperslab(file_space, HDF5Constants.H5S_SELECT_SET, start, stride, count, null);
			H5.H5Sselect_hyperslab(time_file_space, HDF5Constants.H5S_SELECT_SET, start, stride, time_count, null);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		
		
		try {
			H5.H5Dwrite_double(dset, HDF5Constants.H5T_NATIVE_DOUBLE, mem_space, file_space, HDF5Constants.H5P_DEFAULT,
					results);
			H5.H5Dwrite_double(time_dset, HDF5Constants.H5T_NATIVE_DOUBLE, time_mem_space, time_file_space, HDF5Constants.H5P_DEFAULT,
					new double[] { time });
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		
		try {
			// These handles are created anew on every update, so closing them here stops them from
			// piling up.
			H5.H5Sclose(file_space);
			H5.H5Sclose(mem_space);
			
			H5.H5Sclose(time_file_space);
			H5.H5Sclose(time_mem_space);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		
		// Update counter
		storedTimeSteps++;
	}
}
