/*
 * Creates an object from a map, reader, failure logger and callback.
 */
package unnamed;

import java.util.Map;

public interface ObjectFactory 
{
    
    Object create (Map map, Reader reader, RemoteSettingsFailureLogger failureLogger, Callback callback);
    
}
