/*
 * Checks how FMIExperimentHighPerformance writes subscribed variables to data.h5 in its working
 * directory, and how HDF5Subscriptions finds the subscription list beside an FMU. Each dataset is
 * expected to be a two-dimensional table of doubles with a variableName attribute that names its
 * columns. There is one row for the values after initialization and one after each step, with a
 * matching time dataset.
 */
package org.daldaren.fmi.experiment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HDF5SupportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** data.h5 of a run of 3 steps: a row at initialization and one per step. */
	@Test
	public void storesSubscriptionsFromFileAndFromList() throws Exception {
		File fmuDir = tmp.newFolder();
		File fmu = new File(fmuDir, "Sample.fmu");
		Files.copy(FMIExperimentHighPerformanceTest.sampleFmu().toPath(), fmu.toPath());
		// The padded line and the blank line check that names are trimmed and blank lines skipped:
		// only x and count are expected.
		Files.write(new File(fmuDir, "Sample.hdf5subs").toPath(), Arrays.asList(" x ", "", "count"));

		File fromFile = tmp.newFolder();
		run(new FMIExperimentHighPerformance(fromFile, fmu, "fromFile"));
		// Rows are flattened one after another: x and count at initialization (0, 0), then 0.2
		// more in x and 1 more in count after each step.
		assertData(fromFile, new String[] { "x", "count" }, new double[] { 0, 0, 0.2, 1, 0.4, 2, 0.6, 3 });

		File fromList = tmp.newFolder();
		run(FMIExperimentHighPerformance.createFmiExperiment2(fromList, FMIExperimentHighPerformanceTest.sampleFmu(), Arrays.asList("positive", "x")));
		// Booleans are expected to be stored as 0 and 1, and the columns follow the order of the
		// given list.
		assertData(fromList, new String[] { "positive", "x" }, new double[] { 0, 0, 1, 0.2, 1, 0.4, 1, 0.6 });
	}

	private static void run(FMIExperimentHighPerformance exp) throws InterruptedException {
		exp.simulateStepsSync(3, 0.1);
		exp.shutdown(null);
		// The file is closed on the simulator thread as it ends
		exp.thread.join(10000);
	}

	/**
	 * The time dataset is expected to be 0 in the initialization row and 0.1 higher in each step
	 * row.
	 */
	private static void assertData(File dir, String[] names, double[] rows) throws Exception {
		long file = H5.H5Fopen(new File(dir, "data.h5").getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
		try {
			assertArrayEquals(rows, read(file, "subscriptions", names), 1e-9);
			assertArrayEquals(new double[] { 0, 0.1, 0.2, 0.3 }, read(file, "time", new String[] { "time" }), 1e-9);
		} finally {
			H5.H5Fclose(file);
		}
	}

	/**
	 * Reads the whole dataset as doubles after checking its column count and the names in its
	 * variableName attribute; the handles are closed in reverse order of opening, even when an
	 * assertion fails.
	 */
	private static double[] read(long file, String name, String[] names) throws Exception {
		long dset = H5.H5Dopen(file, name, HDF5Constants.H5P_DEFAULT);
		long space = H5.H5Dget_space(dset);
		long attr = H5.H5Aopen(dset, "variableName", HDF5Constants.H5P_DEFAULT);
		long type = H5.H5Aget_type(attr);
		try {
			long[] dims = new long[2];
			H5.H5Sget_simple_extent_dims(space, dims, null);
			assertEquals(names.length, dims[1]);
			String[] stored = new String[names.length];
			H5.H5AreadVL(attr, type, stored);
			assertArrayEquals(names, stored);
			double[] data = new double[(int) (dims[0] * dims[1])];
			H5.H5Dread_double(dset, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, data);
			return data;
		} finally {
			H5.H5Tclose(type);
			H5.H5Aclose(attr);
			H5.H5Sclose(space);
			H5.H5Dclose(dset);
		}
	}

	/** The subscription file is the FMU's path with its extension swapped, or with one added. */
	@Test
	public void findsTheSubscriptionFileBesideTheModel() throws Exception {
		// Because the directory name has a dot, these cases pass only when the extension is taken
		// from the file name alone.
		File dir = tmp.newFolder("models.v1");
		Files.write(new File(dir, "Sample.hdf5subs").toPath(), Arrays.asList("x"));
		assertEquals(Collections.singletonList("x"), new HDF5Subscriptions(new File(dir, "Sample.fmu").getAbsolutePath()).getAll());
		assertEquals(Collections.singletonList("x"), new HDF5Subscriptions(new File(dir, "Sample").getAbsolutePath()).getAll());
		// With no file beside Other.fmu, the result is an empty list rather than an error.
		assertEquals(Collections.emptyList(), new HDF5Subscriptions(new File(dir, "Other.fmu").getAbsolutePath()).getAll());
	}
}
