// Stands in for the platform's history factory: file histories in a directory.
package org.daldaren.history;

import java.io.File;

public final class History {

    private History() {
    }

    /**
     * Opens the history kept in the directory, which must exist.
     */
    public static HistoryManager openFileHistory(File directory) throws HistoryException {
        if (directory == null || !directory.isDirectory())
            throw new HistoryException("No history directory: " + directory);
        return new HistoryManager(directory);
    }

}
