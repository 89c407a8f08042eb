// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

/** A configuration section held in memory as an ordered map; sub-sections are sections too. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection child) {
                for (Map.Entry<String, Object> nested : child.getValues(true).entrySet()) {
                    out.put(entry.getKey() + "." + nested.getKey(), nested.getValue());
                }
            }
        }
        return out;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                child = createSection(head);
            }
            ((MemorySection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    /** Puts a loaded map's entries in, nested maps as sub-sections (as a file is read). */
    protected void load(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> nested) {
                ((MemorySection) createSection(key)).load(nested);
            } else {
                map.put(key, entry.getValue());
            }
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection child = getConfigurationSection(head);
            if (child == null) {
                child = createSection(head);
            }
            return child.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection();
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    out.add(String.valueOf(value));
                }
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> entry) {
                    out.add(entry);
                }
            }
        }
        return out;
    }

    @Override
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        if (value instanceof ItemStack stack) {
            return stack;
        }
        // Any sub-section is passed here to ItemStack.deserialize as a plain map, because load
        // keeps every nested map as a section; Bukkit's YAML loader builds serialized objects
        // while it reads, so there only a stored ItemStack is returned.
        if (value instanceof MemorySection section) {
            @SuppressWarnings("unchecked")
            Map<String, Object> plain = (Map<String, Object>) toPlain(section);
            return ItemStack.deserialize(plain);
        }
        return null;
    }

    /** Plain maps and lists for writing, sub-sections turned into maps. */
    protected static Object toPlain(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : section.map.entrySet()) {
                out.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return out;
        }
        if (value instanceof ItemStack stack) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", "org.bukkit.inventory.ItemStack");
            out.putAll(stack.serialize());
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object item : list) {
                out.add(toPlain(item));
            }
            return out;
        }
        return value;
    }
}
