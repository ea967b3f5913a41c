// Stands in for the platform's entry point: the project that is open, if any.
package org.daldaren;

import org.daldaren.project.IProject;

public final class Daldaren {

    private static volatile IProject project;

    private Daldaren() {
    }

    /**
     * The open project, or null when none is open.
     */
    public static IProject peekProject() {
        return project;
    }

    /**
     * Opens the project for the host; it replaces any project open before.
     */
    public static void openProject(IProject p) {
        project = p;
    }

    public static void closeProject() {
        project = null;
    }

}
