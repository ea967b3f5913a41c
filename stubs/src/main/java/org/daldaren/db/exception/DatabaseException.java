// Stands in for the platform's graph database: the checked exception of graph operations.
package org.daldaren.db.exception;

public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }

}
