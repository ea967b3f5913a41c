// Stands in for the platform's graph database: something that runs read requests and holds services.
package org.daldaren.db;

import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;

public interface RequestProcessor {

    <T> T syncRequest(Read<T> request) throws DatabaseException;

    /**
     * The registered service, or null.
     */
    <T> T peekService(Class<T> api);

    /**
     * The registered service; IllegalStateException when there is none.
     */
    <T> T getService(Class<T> api);

    <T> void registerService(Class<T> api, T service);

}
