/*
 * Exposes a set of string names through one accessor method.
 */
package unnamed;

import java.util.Set;

public interface SetBacked
{
    Set<String> names();
}
