// Stands in for the platform's graph file support: a file resource holds its bytes as its value.
package org.daldaren.graphfile.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;

public class GraphFileUtil {

    /**
     * Writes the bytes of the file resource to the file, replacing what it held.
     */
    public static void writeDataToFile(ReadGraph graph, Resource fileResource, File file) throws IOException, DatabaseException {
        Object data = graph.getValue(fileResource);
        if (!(data instanceof byte[]))
            throw new DatabaseException("Resource " + fileResource + " holds no file data");
        Files.write(file.toPath(), (byte[]) data);
    }

}
