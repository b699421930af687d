/*
 * AutoValue value type holding a name and a list of items.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SessionConfig
{
    public abstract String getName();

    public abstract List<String> getItems();
}
