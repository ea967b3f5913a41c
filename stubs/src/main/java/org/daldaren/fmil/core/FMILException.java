// Stands in for the platform's FMI library: the checked exception of its failures.
package org.daldaren.fmil.core;

public class FMILException extends Exception {

    private static final long serialVersionUID = 1L;

    public FMILException(String message) {
        super(message);
    }

    public FMILException(String message, Throwable cause) {
        super(message, cause);
    }
}
