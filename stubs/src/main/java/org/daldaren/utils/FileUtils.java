// Stands in for the platform's file utilities: recursive deletion.
package org.daldaren.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file or the directory with everything in it. A null or missing file is left
     * alone.
     */
    public static void deleteAll(File dir) throws IOException {
        if (dir == null || !dir.exists())
            return;
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }

}
