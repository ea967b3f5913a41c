// Stands in for the platform's history manager: a history kept as plain text files in a directory.
package org.daldaren.history;

import java.io.File;

public class HistoryManager {

    private final File directory;

    HistoryManager(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

}
