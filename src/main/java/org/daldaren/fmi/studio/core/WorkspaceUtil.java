package org.daldaren.fmi.studio.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.daldaren.databoard.Bindings;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

/**
 * Directories of experiment runs under the plug-in state area.
 */
public class WorkspaceUtil {

    /**
     * The directory "experiments/<experiment>/<name>" under the plug-in state area, where
     * <experiment> is the name of the experiment the run is part of ("run" when it is part of
     * none).
     *
     * @param resource the run
     * @param create true to create the directory when it is missing
     */
    public static File getExperimentDirectory(ReadGraph graph, Resource resource, boolean create, String name) throws DatabaseException, IOException {
        Layer0 L0 = Layer0.getInstance(graph);
        Resource experiment = graph.getPossibleObject(resource, L0.PartOf);
        String experimentName = experiment != null ? graph.getPossibleRelatedValue(experiment, L0.HasName, Bindings.STRING) : null;
        Path dir = Activator.stateLocation().resolve("experiments")
                .resolve(experimentName != null ? experimentName : "run")
                .resolve(name);
        if (create)
            Files.createDirectories(dir);
        return dir.toFile();
    }

}
