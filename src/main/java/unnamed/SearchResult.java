/*
 * Describes one search hit as an AutoValue type, whose generated subclass supplies storage, equals
 * and hashCode. Only the start and end offsets cannot be null.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SearchResult {
    @Nullable
    public abstract Integer getPageNumber();

    public abstract long getStartOffset();

    @Nullable
    public abstract SectionInfo getSection();

    public abstract long getEndOffset();

    @Nullable
    public abstract String getText();

    @Nullable
    public abstract List<ResultEntry> getEntries();

    @Nullable
    public abstract ResultSource getSource();
}
