/*
 * Looks up an FMI realm by identifier; FMISessionManager implements it, using the identifier as
 * the run URI.
 */
package org.daldaren.fmi.studio.core;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.fmi.experiment.FMIRealm;

public interface IFMISessionManager {

    public FMIRealm fmiRealmById(ReadGraph graph, String identifier) throws DatabaseException;

}
