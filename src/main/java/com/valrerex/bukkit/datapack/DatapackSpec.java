package com.valrerex.bukkit.datapack;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a plugin's versioned datapack zip and validation rules.
 *
 * @param logTag              short label for log lines
 * @param bundledZipResource  classpath resource path without {@code .zip} extension (or with it)
 * @param defaultZipName      filename in {@code datapacks/}
 * @param minZipBytes         minimum valid zip size on disk
 * @param requiredZipEntries  zip entry paths that must exist (defaults to {@code pack.mcmeta})
 * @param legacyFolderName    optional legacy extracted folder name
 * @param versionStoreDirectory optional version store directory
 */
public record DatapackSpec(
        @NotNull String logTag,
        @NotNull String bundledZipResource,
        @NotNull String defaultZipName,
        long minZipBytes,
        @NotNull List<String> requiredZipEntries,
        @Nullable String legacyFolderName,
        @Nullable Path versionStoreDirectory
) {

    /**
     * Every spec must name at least one required entry; the builder's default satisfies this
     * unless it is replaced with an empty list.
     */
    public DatapackSpec {
        if (requiredZipEntries.isEmpty()) {
            throw new IllegalArgumentException("requiredZipEntries must not be empty");
        }
    }

    @NotNull
    public static Builder builder(@NotNull String logTag, @NotNull String bundledZipResource) {
        return new Builder(logTag, bundledZipResource);
    }

    public static final class Builder {
        private final String logTag;
        private final String bundledZipResource;
        private String defaultZipName;
        /**
         * Files smaller than this are not treated as valid zips.
         */
        private long minZipBytes = 100_000L;
        /**
         * A pack without pack.mcmeta is not a datapack, so it is required unless overridden.
         */
        private List<String> requiredZipEntries = List.of("pack.mcmeta");
        private String legacyFolderName;
        private Path versionStoreDirectory;

        private Builder(String logTag, String bundledZipResource) {
            this.logTag = logTag;
            this.bundledZipResource = bundledZipResource;
            // Either form yields a ".zip" name: "pack" gives "pack.zip", and "pack.zip" stays
            // "pack.zip".
            this.defaultZipName = bundledZipResource.endsWith(".zip")
                    ? bundledZipResource
                    : bundledZipResource + ".zip";
        }

        @NotNull
        public Builder defaultZipName(@NotNull String name) {
            // Changes only the on-disk name; the bundled resource is still looked up by
            // bundledZipResource.
            this.defaultZipName = name;
            return this;
        }

        @NotNull
        public Builder minZipBytes(long bytes) {
            this.minZipBytes = bytes;
            return this;
        }

        @NotNull
        public Builder requiredZipEntries(@NotNull List<String> entries) {
            // Snapshot copy, so later edits to the caller's list have no effect; null elements
            // throw here.
            this.requiredZipEntries = List.copyOf(entries);
            return this;
        }

        @NotNull
        public Builder legacyFolderName(@Nullable String name) {
            this.legacyFolderName = name;
            return this;
        }

        @NotNull
        public Builder versionStoreDirectory(@Nullable Path directory) {
            this.versionStoreDirectory = directory;
            return this;
        }

        @NotNull
        public DatapackSpec build() {
            return new DatapackSpec(
                    logTag,
                    bundledZipResource,
                    defaultZipName,
                    minZipBytes,
                    requiredZipEntries,
                    legacyFolderName,
                    versionStoreDirectory
            );
        }
    }
}
