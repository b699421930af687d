/*
 * Value type holding search results; AutoValue generates its concrete implementation.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class ItemList {
    @NonNull
    public abstract List<SearchResult> getItems();
}
