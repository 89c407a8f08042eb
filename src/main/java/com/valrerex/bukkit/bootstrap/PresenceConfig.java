/*
 * Holds the settings that decide when the presence banner is shown and what it contains, and reads
 * them from a config section. Instances are filled only through Builder, which writes directly
 * into one PresenceConfig and returns it from build after wrapping its lists as unmodifiable. load
 * first builds a defaults instance and then reads each scalar key with that default as its
 * fallback. For hints, quick_start and links it uses the section's list only when it is present
 * and non-empty; otherwise it copies the default entries. QuickStart and Link are immutable
 * entries whose hover is never null.
 */
package com.valrerex.bukkit.bootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Spawn presence block — config.yml {@code presence:} section.
 */
public final class PresenceConfig {

    private boolean enabled = true;
    private boolean onEnable = true;
    private boolean onJoin = true;
    /**
     * The reload acknowledgement is off by default, while the other triggers start on.
     */
    private boolean onConfigReload = false;
    @NotNull
    private String theme = "GREEN";
    @NotNull
    private String icon = "✦";
    @NotNull
    private String edition = "";
    @NotNull
    private List<String> hints = List.of();
    @NotNull
    private List<QuickStart> quickStart = List.of();
    @NotNull
    private List<Link> links = List.of();
    /**
     * Has an effect in the banner only when links is empty.
     */
    private boolean communityLinks = true;
    @NotNull
    private String brandName = "";
    @NotNull
    private String listingUrl = "";

    public boolean communityLinks() {
        return communityLinks;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean onEnable() {
        return onEnable;
    }

    public boolean onJoin() {
        return onJoin;
    }

    public boolean onConfigReload() {
        return onConfigReload;
    }

    @NotNull
    public String theme() {
        return theme;
    }

    @NotNull
    public String icon() {
        return icon;
    }

    @NotNull
    public String edition() {
        return edition;
    }

    @NotNull
    public List<String> hints() {
        return hints;
    }

    @NotNull
    public List<QuickStart> quickStart() {
        return quickStart;
    }

    @NotNull
    public List<Link> links() {
        return links;
    }

    @NotNull
    public String brandName() {
        return brandName;
    }

    @NotNull
    public String listingUrl() {
        return listingUrl;
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Load {@code presence:} from config, falling back to builder defaults when absent.
     */
    @NotNull
    public static PresenceConfig load(
            @Nullable ConfigurationSection section,
            @NotNull Supplier<Builder> defaultSupplier) {
        // With no section, the defaults are returned exactly as built.
        if (section == null) {
            return defaultSupplier.get().build();
        }
        // The defaults are built first so each key lookup below can use them as its fallback. The
        // supplier is called once on this path and once on the null-section path.
        var defaults = defaultSupplier.get().build();
        var b = PresenceConfig.builder()
                .enabled(section.getBoolean("enabled", defaults.enabled()))
                .onEnable(section.getBoolean("on-enable", defaults.onEnable()))
                .onJoin(section.getBoolean("on-join", defaults.onJoin()))
                .onConfigReload(section.getBoolean("on-config-reload", defaults.onConfigReload()))
                .theme(section.getString("theme", defaults.theme()))
                .icon(section.getString("icon", defaults.icon()))
                .edition(section.getString("edition", defaults.edition()))
                .brandName(section.getString("brand-name", defaults.brandName()))
                .listingUrl(section.getString("listing-url", defaults.listingUrl()))
                .communityLinks(section.getBoolean("community-links", defaults.communityLinks()));
        // getStringList gives an empty list when the key is absent. An explicitly empty hints list
        // therefore also falls back to the defaults instead of clearing them.
        var yamlHints = section.getStringList("hints");
        if (yamlHints.isEmpty()) {
            defaults.hints().forEach(b::hint);
        } else {
            yamlHints.forEach(b::hint);
        }
        // Entries may come back as nested sections or as plain maps, so both forms are handled.
        // Any other entry type is skipped, and missing keys become empty strings.
        var quickList = section.getList("quick_start");
        if (quickList == null || quickList.isEmpty()) {
            defaults.quickStart().forEach(qs -> b.quickStart(qs.label(), qs.command(), qs.hover()));
        } else {
            for (Object entry : quickList) {
                if (entry instanceof ConfigurationSection qs) {
                    b.quickStart(
                            qs.getString("label", ""),
                            qs.getString("command", ""),
                            qs.getString("hover", ""));
                } else if (entry instanceof Map<?, ?> map) {
                    b.quickStart(
                            stringVal(map.get("label")),
                            stringVal(map.get("command")),
                            stringVal(map.get("hover")));
                }
            }
        }
        // Same rule as quick_start: an absent or empty links list keeps the default links. That
        // matters because the community block can show only when links ends up empty.
        var linkList = section.getList("links");
        if (linkList == null || linkList.isEmpty()) {
            defaults.links().forEach(link -> b.link(link.label(), link.url(), link.hover()));
        } else {
            for (Object entry : linkList) {
                if (entry instanceof ConfigurationSection cs) {
                    b.link(
                            cs.getString("label", ""),
                            cs.getString("url", ""),
                            cs.getString("hover", ""));
                } else if (entry instanceof Map<?, ?> map) {
                    b.link(
                            stringVal(map.get("label")),
                            stringVal(map.get("url")),
                            stringVal(map.get("hover")));
                }
            }
        }
        return b.build();
    }

    @NotNull
    private static String stringVal(@Nullable Object value) {
        // For example, a numeric value 5 becomes "5", and null becomes "".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * An immutable label, command and hover triple. A null hover is stored as an empty string.
     */
    public static final class QuickStart {
        private final String label;
        private final String command;
        private final String hover;

        public QuickStart(@NotNull String label, @NotNull String command, @Nullable String hover) {
            this.label = label;
            this.command = command;
            this.hover = hover == null ? "" : hover;
        }

        @NotNull
        public String label() {
            return label;
        }

        @NotNull
        public String command() {
            return command;
        }

        @NotNull
        public String hover() {
            return hover;
        }
    }

    /**
     * An immutable label, url and hover triple. A null hover is stored as an empty string.
     */
    public static final class Link {
        private final String label;
        private final String url;
        private final String hover;

        public Link(@NotNull String label, @NotNull String url, @Nullable String hover) {
            this.label = label;
            this.url = url;
            this.hover = hover == null ? "" : hover;
        }

        @NotNull
        public String label() {
            return label;
        }

        @NotNull
        public String url() {
            return url;
        }

        @NotNull
        public String hover() {
            return hover;
        }
    }

    /**
     * Mutates a single PresenceConfig created with the field defaults, and build returns that same
     * object. Calling setters after build therefore changes the config that was already returned.
     */
    public static final class Builder {
        private final PresenceConfig config = new PresenceConfig();

        @NotNull
        public Builder enabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        @NotNull
        public Builder onEnable(boolean onEnable) {
            config.onEnable = onEnable;
            return this;
        }

        @NotNull
        public Builder onJoin(boolean onJoin) {
            config.onJoin = onJoin;
            return this;
        }

        @NotNull
        public Builder onConfigReload(boolean onConfigReload) {
            config.onConfigReload = onConfigReload;
            return this;
        }

        @NotNull
        public Builder theme(@NotNull String theme) {
            config.theme = theme;
            return this;
        }

        @NotNull
        public Builder icon(@NotNull String icon) {
            config.icon = icon;
            return this;
        }

        @NotNull
        public Builder edition(@NotNull String edition) {
            config.edition = edition;
            return this;
        }

        @NotNull
        public Builder brandName(@NotNull String brandName) {
            config.brandName = brandName;
            return this;
        }

        @NotNull
        public Builder listingUrl(@NotNull String listingUrl) {
            config.listingUrl = listingUrl;
            return this;
        }

        @NotNull
        public Builder hint(@NotNull String hint) {
            // Lists start as the immutable List.of(). The first add swaps in a new ArrayList, and
            // a non-empty list already wrapped by an earlier build is copied first, so adding does
            // not hit an unmodifiable list. Duplicates are kept in order.
            if (config.hints.isEmpty()) {
                config.hints = new ArrayList<>();
            } else if (!(config.hints instanceof ArrayList<String>)) {
                config.hints = new ArrayList<>(config.hints);
            }
            config.hints.add(hint);
            return this;
        }

        @NotNull
        public Builder quickStart(@NotNull String label, @NotNull String command, @Nullable String hover) {
            // Follows the same copy-on-first-add rule as hint. The QuickStart constructor turns a
            // null hover into "".
            if (config.quickStart.isEmpty()) {
                config.quickStart = new ArrayList<>();
            } else if (!(config.quickStart instanceof ArrayList<QuickStart>)) {
                config.quickStart = new ArrayList<>(config.quickStart);
            }
            config.quickStart.add(new QuickStart(label, command, hover));
            return this;
        }

        /** When true and {@link #link} is unused, append {@link CommunityPresenceLinks}. */
        @NotNull
        public Builder communityLinks(boolean communityLinks) {
            config.communityLinks = communityLinks;
            return this;
        }

        @NotNull
        public Builder link(@NotNull String label, @NotNull String url, @Nullable String hover) {
            // Follows the same copy-on-first-add rule as hint. Any call here makes links
            // non-empty, which suppresses the community block.
            if (config.links.isEmpty()) {
                config.links = new ArrayList<>();
            } else if (!(config.links instanceof ArrayList<Link>)) {
                config.links = new ArrayList<>(config.links);
            }
            config.links.add(new Link(label, url, hover));
            return this;
        }

        @NotNull
        public PresenceConfig build() {
            // Wrapping stops callers of the accessors from adding entries. The backing ArrayList
            // stays reachable only through this config and its builder.
            config.hints = Collections.unmodifiableList(config.hints);
            config.quickStart = Collections.unmodifiableList(config.quickStart);
            config.links = Collections.unmodifiableList(config.links);
            return config;
        }
    }
}
