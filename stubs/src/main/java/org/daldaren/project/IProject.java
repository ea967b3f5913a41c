// Stands in for the platform's project: the open project the charts and history of runs belong to.
package org.daldaren.project;

public interface IProject {
}
