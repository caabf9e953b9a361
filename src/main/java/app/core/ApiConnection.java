package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A connection to the service that ApiCalls run on.
 */
public class ApiConnection {
    // The listeners registered on this connection, by key.
    public final Map<Object, Object> listenerKey = new HashMap<>();
}
