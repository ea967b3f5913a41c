/*
 * Gives variable builders access to the FMI session manager used to reach realms.
 */
package org.daldaren.fmi.studio.core;

public interface IFMIVariableBuilder {

    IFMISessionManager getSessionManager();

}
