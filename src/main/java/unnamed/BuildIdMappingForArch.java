/*
 * Immutable value that ties one architecture to a native library name and its build ID, exposed
 * through the BuildIdMapping getters. Equality is checked against any BuildIdMapping through its
 * getters, so an instance equals another implementation that holds the same three strings.
 */
package unnamed;

import androidx.annotation.NonNull;

/**
 * Value class mapping the build ID of a native library to a single architecture.
 */
public final class BuildIdMappingForArch extends AppReport.BookMetadata.BuildIdMapping {
    public final String arch;
    public final String libraryName;
    public final String buildId;

    public BuildIdMappingForArch(String arch, String libraryName, String buildId) {
        this.arch = arch;
        this.libraryName = libraryName;
        this.buildId = buildId;
    }

    @Override
    @NonNull
    public final String getArch() {
        return arch;
    }

    @Override
    @NonNull
    public final String getBuildId() {
        return buildId;
    }

    @Override
    @NonNull
    public final String getLibraryName() {
        return libraryName;
    }

    @Override
    public final boolean equals(Object o) {
        // The same reference returns true at once, without comparing fields.
        if (o != this) {
            // Any BuildIdMapping can match, not only this class, because fields are read through
            // the getters.
            if (o instanceof AppReport.BookMetadata.BuildIdMapping) {
                AppReport.BookMetadata.BuildIdMapping other = (AppReport.BookMetadata.BuildIdMapping) o;
                if (arch.equals(other.getArch()) && libraryName.equals(other.getLibraryName())
                        && buildId.equals(other.getBuildId())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is XORed in and multiplied in turn, so field order matters; all three
        // fields must be non-null, since equals and hashCode dereference them.
        int h = ((arch.hashCode() ^ 1000003) * 1000003 ^ libraryName.hashCode()) * 1000003;
        return buildId.hashCode() ^ h;
    }

    @Override
    public final String toString() {
        // The prefix and the first two fields go into the builder here, and buildId and the
        // closing brace are handed to StringBuilderUtil.concat.
        return StringBuilderUtil.concat(new StringBuilder("BuildIdMappingForArch{arch=").append(arch)
                .append(", libraryName=").append(libraryName).append(", buildId="), buildId, "}");
    }
}
