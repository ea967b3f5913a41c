package org.daldaren.fmi.experiment;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of an experiment at one simulation time, by variable id. An experiment replaces its
 * frame with a new one when the time advances, so a frame handed out is not written by later
 * frames. Frames made by {@link #withTime(double)} share the values until either one is written.
 */
public class FMIExperimentDataFrame {

	private final double time;
	/** Guarded by this frame. */
	private final Map<String, Object> values;

	public FMIExperimentDataFrame(double time, int capacity) {
		this.time = time;
		this.values = new HashMap<String, Object>(capacity);
	}

	/**
	 * A frame that starts with the values of the previous frame.
	 */
	public FMIExperimentDataFrame(double time, FMIExperimentDataFrame previous) {
		this.time = time;
		synchronized (previous) {
			this.values = new HashMap<String, Object>(previous.values);
		}
	}

	public double getTime() {
		return time;
	}

	/**
	 * @return null when the frame has no value for the id
	 */
	public synchronized Object getValue(String id) {
		return values.get(id);
	}

	public synchronized void setValue(String id, Object value) {
		values.put(id, value);
	}

	/**
	 * A frame of the given time with the same values.
	 */
	public FMIExperimentDataFrame withTime(double time) {
		return new FMIExperimentDataFrame(time, this);
	}

	/**
	 * A frame of the given time with a copy of the values, to be filled with newer ones.
	 */
	public FMIExperimentDataFrame duplicate(double time) {
		return new FMIExperimentDataFrame(time, this);
	}

}
