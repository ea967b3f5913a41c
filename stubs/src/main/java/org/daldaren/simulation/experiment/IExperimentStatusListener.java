// Stands in for the platform's experiment status listener; the project only passes it through.
package org.daldaren.simulation.experiment;

public interface IExperimentStatusListener {
}
