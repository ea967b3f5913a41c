// Stands in for the platform's history collector: appends one line a sample, "time id=value ...",
// to the file "history.txt" of a history.
package org.daldaren.history;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.TreeMap;

public class Collector {

    public static final String FILE_NAME = "history.txt";

    private final File file;

    public Collector(HistoryManager history) {
        this.file = new File(history.getDirectory(), FILE_NAME);
    }

    /**
     * Removes the samples recorded before.
     */
    public synchronized void clear() throws HistoryException {
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            throw new HistoryException("Cannot clear " + file, e);
        }
    }

    public synchronized void record(double time, Map<String, Object> values) throws HistoryException {
        StringBuilder line = new StringBuilder().append(time);
        for (Map.Entry<String, Object> e : new TreeMap<>(values).entrySet())
            line.append(' ').append(e.getKey()).append('=').append(e.getValue());
        line.append('\n');
        try {
            Files.write(file.toPath(), line.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new HistoryException("Cannot write " + file, e);
        }
    }

}
