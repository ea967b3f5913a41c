// Stands in for the platform's experiment listener; the project only passes it through.
package org.daldaren.simulation.experiment;

public interface IExperimentListener {
}
