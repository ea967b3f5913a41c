// Stands in for the platform's FMI library: one FMU instance simulated with FMI 2.0 co-simulation,
// run for real through JavaFMI. FMI 3 FMUs are refused at load. Type codes: 0 real, 1 integer,
// 2 boolean, 3 string, 4 enumeration.
package org.daldaren.fmil.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.javafmi.modeldescription.v2.BooleanType;
import org.javafmi.modeldescription.v2.DefaultExperiment;
import org.javafmi.modeldescription.v2.EnumerationType;
import org.javafmi.modeldescription.v2.IntegerType;
import org.javafmi.modeldescription.v2.ModelDescription;
import org.javafmi.modeldescription.v2.RealType;
import org.javafmi.modeldescription.v2.ScalarVariable;
import org.javafmi.modeldescription.v2.StringType;
import org.javafmi.proxy.FmiProxy;
import org.javafmi.proxy.FmiProxyV2;
import org.javafmi.proxy.FmuFile;
import org.javafmi.proxy.ProxyFactory;
import org.javafmi.proxy.Status;

public class FMIL {

    private static final int REAL = 0, INTEGER = 1, BOOLEAN = 2, STRING = 3, ENUMERATION = 4;

    /*
     * JavaFMI unpacks every FMU into java.io.tmpdir/fmu_<milliseconds><name>. Loads are serialized and
     * each starts in a later millisecond, so two loads never unpack into the same folder.
     */
    private static final Object LOAD_LOCK = new Object();
    private static long lastLoadMillis;

    private FmuFile fmuFile;
    private FmiProxyV2 proxy;
    private ModelDescription modelDescription;

    private String[] names;
    private int[] types;
    private int[] valueReferences;
    private Map<String, Integer> indexByName;

    private boolean instantiated;
    private boolean initialized;
    private double startTime;
    private double time;
    private double stepLength = Double.NaN;

    private final List<String> subscribedNames = new ArrayList<>();
    private List<String> subscribedView = List.of();
    /** Read plan of the subscriptions: per type class, the value references and the result positions. */
    private int[][] subscribedRefs = new int[4][0];
    private int[][] subscribedPositions = new int[4][0];

    // ------------------------------------------------------------------------
    // Life cycle
    // ------------------------------------------------------------------------

    /** Unpacks the FMU and loads its library. */
    public void loadFMUFile(String path) throws FMILException {
        if (fmuFile != null)
            throw new FMILException("An FMU is loaded already");
        File file = new File(path);
        if (!file.isFile())
            throw new FMILException("FMU file not found: " + path);
        String version = readFmiVersion(file);
        if (version.startsWith("3"))
            throw new FMILException("FMI " + version + " is not supported, only FMI 2.0: " + path);
        FmuFile unpacked = null;
        try {
            synchronized (LOAD_LOCK) {
                while (System.currentTimeMillis() <= lastLoadMillis)
                    Thread.sleep(1);
                lastLoadMillis = System.currentTimeMillis();
                unpacked = new FmuFile(file);
            }
            FmiProxy p = ProxyFactory.createProxy(unpacked);
            if (!(p instanceof FmiProxyV2))
                throw new FMILException("FMI " + version + " is not supported, only FMI 2.0: " + path);
            FmiProxyV2 v2 = (FmiProxyV2) p;
            readVariables(v2.getModelDescription());
            proxy = v2;
            modelDescription = v2.getModelDescription();
            fmuFile = unpacked;
        } catch (FMILException e) {
            discard(unpacked);
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            discard(unpacked);
            throw new FMILException("Interrupted while loading " + path, e);
        } catch (RuntimeException | LinkageError e) {
            discard(unpacked);
            throw wrap("Cannot load FMU " + path, e);
        }
    }

    /** Creates the co-simulation instance. */
    public void instantiateSimulation() throws FMILException {
        requireLoaded();
        if (instantiated)
            throw new FMILException("The FMU is instantiated already");
        try {
            proxy.instantiate(fmuFile.getResourcesDirectoryPath());
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot instantiate " + modelDescription.getModelIdentifier(), e);
        }
        instantiated = true;
    }

    /** Sets up the experiment at the default start time (0 without one) and initializes the FMU. */
    public void initializeSimulation() throws FMILException {
        requireInstantiated();
        if (initialized)
            throw new FMILException("The FMU is initialized already");
        DefaultExperiment experiment = modelDescription.getDefaultExperiment();
        startTime = experiment != null && Double.isFinite(experiment.getStartTime()) ? experiment.getStartTime() : 0.0;
        initializeAt(startTime);
    }

    private void initializeAt(double start) throws FMILException {
        try {
            check(proxy.setUpExperiment(false, 0.0, start, false, 0.0), "fmi2SetupExperiment");
            check(proxy.enterInitializationMode(), "fmi2EnterInitializationMode");
            check(proxy.exitInitializationMode(), "fmi2ExitInitializationMode");
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot initialize the FMU", e);
        }
        time = start;
        initialized = true;
    }

    /** The communication step of {@link #simulateStep()}, in seconds. */
    public void setStepLength(double seconds) throws FMILException {
        if (!(seconds >= 0.0) || Double.isInfinite(seconds))
            throw new FMILException("Invalid step length " + seconds);
        stepLength = seconds;
    }

    /** Takes one communication step of the step length from the current time. */
    public void simulateStep() throws FMILException {
        requireInstantiated();
        if (!initialized)
            throw new FMILException("The FMU is not initialized");
        if (Double.isNaN(stepLength))
            throw new FMILException("No step length is set");
        try {
            check(proxy.doStep(time, stepLength), "fmi2DoStep at t=" + time);
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Step failed at t=" + time, e);
        }
        time += stepLength;
    }

    /** The simulation time in seconds: the start time after initialization, advanced by each step. */
    public double getTime() {
        return time;
    }

    /**
     * Resets the FMU to its start values. An initialized FMU is initialized again at the start time,
     * so it can step on. Subscriptions and the step length are kept.
     */
    public void resetFMU() throws FMILException {
        requireInstantiated();
        try {
            check(proxy.reset(), "fmi2Reset");
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot reset the FMU", e);
        }
        time = startTime;
        if (initialized) {
            initialized = false;
            initializeAt(startTime);
        }
    }

    /** Terminates and frees the instance and deletes the unpacked FMU. */
    public void unloadFMU() throws FMILException {
        if (fmuFile == null)
            return;
        Throwable failure = null;
        try {
            if (initialized)
                check(proxy.terminate(), "fmi2Terminate");
        } catch (FMILException | RuntimeException | LinkageError e) {
            failure = e;
        }
        try {
            if (instantiated)
                proxy.freeInstance();
        } catch (RuntimeException | LinkageError e) {
            if (failure == null)
                failure = e;
        }
        discard(fmuFile);
        fmuFile = null;
        proxy = null;
        instantiated = false;
        initialized = false;
        if (failure instanceof FMILException)
            throw (FMILException) failure;
        if (failure != null)
            throw wrap("Cannot unload the FMU", failure);
    }

    // ------------------------------------------------------------------------
    // Model description
    // ------------------------------------------------------------------------

    /** 2 for every FMU this class loads (FMI 3 FMUs are refused at load). */
    public int getFMIVersion() throws FMILException {
        requireLoaded();
        return 2;
    }

    /** The names of all model variables, in model description order. */
    public String[] getAllVariables() throws FMILException {
        requireLoaded();
        return names.clone();
    }

    /** The type codes of {@link #getAllVariables()}, in the same order. */
    public int[] getAllVariableTypes() throws FMILException {
        requireLoaded();
        return types.clone();
    }

    /** The value reference of a variable, -1 for a name the FMU does not have. */
    public int getValueReference(String name) {
        Map<String, Integer> index = indexByName;
        Integer i = index != null ? index.get(name) : null;
        return i != null ? valueReferences[i] : -1;
    }

    // ------------------------------------------------------------------------
    // Subscriptions
    // ------------------------------------------------------------------------

    /**
     * Adds a variable to the subscribed ones.
     *
     * @return whether it was subscribed already
     */
    public boolean subscribe(String name) throws FMILException {
        requireLoaded();
        Integer index = indexByName.get(name);
        if (index == null)
            throw new FMILException("The FMU has no variable '" + name + "'");
        if (subscribedNames.contains(name))
            return true;
        int position = subscribedNames.size();
        subscribedNames.add(name);
        subscribedView = List.copyOf(subscribedNames);
        int type = types[index];
        int kind = type == ENUMERATION ? INTEGER : type;
        int n = subscribedRefs[kind].length;
        subscribedRefs[kind] = Arrays.copyOf(subscribedRefs[kind], n + 1);
        subscribedRefs[kind][n] = valueReferences[index];
        subscribedPositions[kind] = Arrays.copyOf(subscribedPositions[kind], n + 1);
        subscribedPositions[kind][n] = position;
        return false;
    }

    /** The subscribed names, in the order they were subscribed. */
    public List<String> getSubscribedNames() {
        return subscribedView;
    }

    /**
     * The current values of the subscribed variables, in the order of {@link #getSubscribedNames()}:
     * booleans as 1 or 0, integers and enumerations as doubles, strings as NaN.
     */
    public double[] getSubscribedResults() throws FMILException {
        requireInstantiated();
        double[] results = new double[subscribedView.size()];
        try {
            int[] refs = subscribedRefs[REAL];
            if (refs.length > 0) {
                double[] reals = proxy.getReal(refs);
                for (int i = 0; i < refs.length; i++)
                    results[subscribedPositions[REAL][i]] = reals[i];
            }
            refs = subscribedRefs[INTEGER];
            if (refs.length > 0) {
                int[] ints = proxy.getInteger(refs);
                for (int i = 0; i < refs.length; i++)
                    results[subscribedPositions[INTEGER][i]] = ints[i];
            }
            refs = subscribedRefs[BOOLEAN];
            if (refs.length > 0) {
                boolean[] booleans = proxy.getBoolean(refs);
                for (int i = 0; i < refs.length; i++)
                    results[subscribedPositions[BOOLEAN][i]] = booleans[i] ? 1.0 : 0.0;
            }
            for (int position : subscribedPositions[STRING])
                results[position] = Double.NaN;
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot read the subscribed variables", e);
        }
        return results;
    }

    // ------------------------------------------------------------------------
    // Single values
    // ------------------------------------------------------------------------

    public double getRealValue(int vr) throws FMILException {
        double[] v = new double[1];
        getRealValues(new int[] { vr }, v, 1);
        return v[0];
    }

    public int getIntegerValue(int vr) throws FMILException {
        int[] v = new int[1];
        getIntegerValues(new int[] { vr }, v, 1);
        return v[0];
    }

    public long getLongValue(int vr) throws FMILException {
        return getIntegerValue(vr);
    }

    public boolean getBooleanValue(int vr) throws FMILException {
        boolean[] v = new boolean[1];
        getBooleanValues(new int[] { vr }, v, 1);
        return v[0];
    }

    public String getStringValue(int vr) throws FMILException {
        requireInstantiated();
        try {
            return proxy.getString(vr)[0];
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot get string variable " + vr, e);
        }
    }

    public void setRealValue(int vr, double value) throws FMILException {
        setRealValues(new int[] { vr }, new double[] { value }, 1);
    }

    public void setIntegerValue(int vr, int value) throws FMILException {
        setIntegerValues(new int[] { vr }, new int[] { value }, 1);
    }

    public void setLongValue(int vr, long value) throws FMILException {
        setIntegerValue(vr, toInt(vr, value));
    }

    public void setBooleanValue(int vr, boolean value) throws FMILException {
        setBooleanValues(new int[] { vr }, new boolean[] { value }, 1);
    }

    public void setStringValue(int vr, String value) throws FMILException {
        requireInstantiated();
        try {
            check(proxy.setString(new int[] { vr }, new String[] { value }), "fmi2SetString of " + vr);
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot set string variable " + vr, e);
        }
    }

    // ------------------------------------------------------------------------
    // Batches: the first count entries of vrs and values
    // ------------------------------------------------------------------------

    public void getRealValues(int[] vrs, double[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        try {
            System.arraycopy(proxy.getReal(Arrays.copyOf(vrs, count)), 0, values, 0, count);
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot get real variables " + Arrays.toString(Arrays.copyOf(vrs, count)), e);
        }
    }

    public void getIntegerValues(int[] vrs, int[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        try {
            System.arraycopy(proxy.getInteger(Arrays.copyOf(vrs, count)), 0, values, 0, count);
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot get integer variables " + Arrays.toString(Arrays.copyOf(vrs, count)), e);
        }
    }

    public void getLongValues(int[] vrs, long[] values, int count) throws FMILException {
        int[] ints = new int[count];
        getIntegerValues(vrs, ints, count);
        for (int i = 0; i < count; i++)
            values[i] = ints[i];
    }

    public void getBooleanValues(int[] vrs, boolean[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        try {
            System.arraycopy(proxy.getBoolean(Arrays.copyOf(vrs, count)), 0, values, 0, count);
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot get boolean variables " + Arrays.toString(Arrays.copyOf(vrs, count)), e);
        }
    }

    public void setRealValues(int[] vrs, double[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        int[] refs = Arrays.copyOf(vrs, count);
        try {
            check(proxy.setReal(refs, Arrays.copyOf(values, count)), "fmi2SetReal of " + Arrays.toString(refs));
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot set real variables " + Arrays.toString(refs), e);
        }
    }

    public void setIntegerValues(int[] vrs, int[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        int[] refs = Arrays.copyOf(vrs, count);
        try {
            check(proxy.setInteger(refs, Arrays.copyOf(values, count)), "fmi2SetInteger of " + Arrays.toString(refs));
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot set integer variables " + Arrays.toString(refs), e);
        }
    }

    /** FMI 2 integers are 32-bit: a value out of the int range is refused. */
    public void setLongValues(int[] vrs, long[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        int[] ints = new int[count];
        for (int i = 0; i < count; i++)
            ints[i] = toInt(vrs[i], values[i]);
        setIntegerValues(vrs, ints, count);
    }

    public void setBooleanValues(int[] vrs, boolean[] values, int count) throws FMILException {
        requireBatch(vrs, values.length, count);
        int[] refs = Arrays.copyOf(vrs, count);
        try {
            check(proxy.setBoolean(refs, Arrays.copyOf(values, count)), "fmi2SetBoolean of " + Arrays.toString(refs));
        } catch (RuntimeException | LinkageError e) {
            throw wrap("Cannot set boolean variables " + Arrays.toString(refs), e);
        }
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    private void readVariables(ModelDescription description) throws FMILException {
        ScalarVariable[] variables = description.getModelVariables();
        names = new String[variables.length];
        types = new int[variables.length];
        valueReferences = new int[variables.length];
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < variables.length; i++) {
            ScalarVariable v = variables[i];
            names[i] = v.getName();
            valueReferences[i] = v.getValueReference();
            Object type = v.getType();
            if (type instanceof RealType)
                types[i] = REAL;
            else if (type instanceof IntegerType)
                types[i] = INTEGER;
            else if (type instanceof BooleanType)
                types[i] = BOOLEAN;
            else if (type instanceof StringType)
                types[i] = STRING;
            else if (type instanceof EnumerationType)
                types[i] = ENUMERATION;
            else
                throw new FMILException("Variable '" + v.getName() + "' has no known type");
            index.put(names[i], i);
        }
        indexByName = index;
    }

    /** The fmiVersion attribute of the FMU's modelDescription.xml. */
    private static String readFmiVersion(File file) throws FMILException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("modelDescription.xml");
            if (entry == null)
                throw new FMILException("No modelDescription.xml in " + file);
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            try (InputStream in = zip.getInputStream(entry)) {
                XMLStreamReader reader = factory.createXMLStreamReader(in);
                try {
                    while (reader.hasNext()) {
                        if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                            String version = reader.getAttributeValue(null, "fmiVersion");
                            if (version == null)
                                throw new FMILException("No fmiVersion in the model description of " + file);
                            return version.trim();
                        }
                    }
                } finally {
                    reader.close();
                }
            }
            throw new FMILException("Empty model description in " + file);
        } catch (IOException | XMLStreamException e) {
            throw new FMILException("Cannot read the model description of " + file + ": " + e.getMessage(), e);
        }
    }

    private static void discard(FmuFile unpacked) {
        if (unpacked != null) {
            try {
                unpacked.deleteTemporalFolder();
            } catch (RuntimeException e) {
                // The folder stays in the temporary directory
            }
        }
    }

    private void requireLoaded() throws FMILException {
        if (fmuFile == null)
            throw new FMILException("No FMU is loaded");
    }

    private void requireInstantiated() throws FMILException {
        requireLoaded();
        if (!instantiated)
            throw new FMILException("The FMU is not instantiated");
    }

    private void requireBatch(int[] vrs, int valuesLength, int count) throws FMILException {
        requireInstantiated();
        if (count < 0 || count > vrs.length || count > valuesLength)
            throw new FMILException("Count " + count + " is out of range for " + vrs.length + " references and "
                    + valuesLength + " values");
    }

    private static int toInt(int vr, long value) throws FMILException {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new FMILException("Value " + value + " is out of range for integer variable " + vr);
        return (int) value;
    }

    /** OK and Warning pass; any other status is a failure. */
    private static void check(Status status, String call) throws FMILException {
        if (status != Status.OK && status != Status.WARNING)
            throw new FMILException(call + " returned " + status);
    }

    private static FMILException wrap(String message, Throwable cause) {
        return new FMILException(message + ": " + cause, cause);
    }
}
