// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Minecraft's stringified NBT: reads text into maps, lists and typed numbers, and writes them back. */
final class Snbt {
    private final String text;
    private int pos;

    private Snbt(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Snbt reader = new Snbt(text);
        Object value = reader.value();
        reader.skipSpace();
        if (reader.pos != text.length()) {
            throw reader.error("trailing text");
        }
        return value;
    }

    static String write(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (out.length() > 1) {
                    out.append(',');
                }
                String key = String.valueOf(entry.getKey());
                out.append(key.matches("[A-Za-z0-9._+-]+") ? key : quote(key)).append(':').append(write(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            list.forEach(item -> parts.add(write(item)));
            return "[" + String.join(",", parts) + "]";
        }
        if (value instanceof byte[] bytes) {
            StringBuilder out = new StringBuilder("[B;");
            for (int i = 0; i < bytes.length; i++) {
                out.append(i == 0 ? "" : ",").append(bytes[i]).append('B');
            }
            return out.append(']').toString();
        }
        if (value instanceof int[] ints) {
            StringBuilder out = new StringBuilder("[I;");
            for (int i = 0; i < ints.length; i++) {
                out.append(i == 0 ? "" : ",").append(ints[i]);
            }
            return out.append(']').toString();
        }
        if (value instanceof long[] longs) {
            StringBuilder out = new StringBuilder("[L;");
            for (int i = 0; i < longs.length; i++) {
                out.append(i == 0 ? "" : ",").append(longs[i]).append('L');
            }
            return out.append(']').toString();
        }
        if (value instanceof Boolean bool) {
            return bool ? "1b" : "0b";
        }
        if (value instanceof Byte b) {
            return b + "b";
        }
        if (value instanceof Short s) {
            return s + "s";
        }
        if (value instanceof Long l) {
            return l + "L";
        }
        if (value instanceof Float f) {
            return f + "f";
        }
        if (value instanceof Double d) {
            return d + "d";
        }
        if (value instanceof Integer i) {
            return i.toString();
        }
        return quote(String.valueOf(value));
    }

    private static String quote(String raw) {
        return '"' + raw.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("Invalid SNBT (" + what + ") at " + pos + ": " + text);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean take(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!take(c)) {
            throw error("expected " + c);
        }
    }

    private Object value() {
        skipSpace();
        if (pos >= text.length()) {
            throw error("end of text");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            if (!take('}')) {
                do {
                    String key = word();
                    expect(':');
                    map.put(key, value());
                } while (take(','));
                expect('}');
            }
            return map;
        }
        if (c == '[') {
            pos++;
            skipSpace();
            if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
                char kind = text.charAt(pos);
                pos += 2;
                List<Object> items = list();
                return array(kind, items);
            }
            return list();
        }
        if (c == '"' || c == '\'') {
            return quoted();
        }
        return number(word());
    }

    private List<Object> list() {
        List<Object> items = new ArrayList<>();
        if (!take(']')) {
            do {
                items.add(value());
            } while (take(','));
            expect(']');
        }
        return items;
    }

    private static Object array(char kind, List<Object> items) {
        if (kind == 'B') {
            byte[] out = new byte[items.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = ((Number) items.get(i)).byteValue();
            }
            return out;
        }
        if (kind == 'I') {
            return items.stream().mapToInt(item -> ((Number) item).intValue()).toArray();
        }
        return items.stream().mapToLong(item -> ((Number) item).longValue()).toArray();
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // A backslash keeps whatever character follows it, so \n reads as the letter n;
            // Minecraft's reader does not read that escape this way.
            if (c == '\\' && pos < text.length()) {
                out.append(text.charAt(pos++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("unclosed string");
    }

    private String word() {
        skipSpace();
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
            return quoted();
        }
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw error("expected a word");
        }
        return text.substring(start, pos);
    }

    private static Object number(String word) {
        String lower = word.toLowerCase();
        if (lower.equals("true") || lower.equals("false")) {
            return lower.equals("true") ? (byte) 1 : (byte) 0;
        }
        try {
            if (word.matches("[-+]?\\d+")) {
                return Integer.parseInt(word);
            }
            String body = word.substring(0, word.length() - 1);
            return switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                case 'b' -> Byte.parseByte(body);
                case 's' -> Short.parseShort(body);
                case 'l' -> Long.parseLong(body);
                case 'f' -> Float.parseFloat(body);
                case 'd' -> Double.parseDouble(body);
                default -> word.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)") ? Double.parseDouble(word) : word;
            };
        } catch (NumberFormatException e) {
            return word;
        }
    }
}
