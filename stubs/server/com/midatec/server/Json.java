/*
 * The stand-in server's JSON (JDK only): reads text into maps, lists, strings, numbers, booleans
 * and null, and writes them back.
 */
package com.midatec.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String text;
    private int pos;

    Json(String text) {
        this.text = text;
    }

    Json(byte[] utf8) {
        this(new String(utf8, java.nio.charset.StandardCharsets.UTF_8));
    }

    Object value() {
        skip();
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            pos++;
            for (skip(); text.charAt(pos) != '}'; skip()) {
                String key = (String) value();
                skip();
                // Whatever single character follows a key is skipped unread, where a standard JSON
                // parser accepts only a colon there.
                pos++; // ':'
                m.put(key, value());
                skip();
                if (text.charAt(pos) == ',') pos++;
            }
            pos++;
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            pos++;
            for (skip(); text.charAt(pos) != ']'; skip()) {
                l.add(value());
                skip();
                if (text.charAt(pos) == ',') pos++;
            }
            pos++;
            return l;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (pos++; (c = text.charAt(pos++)) != '"'; ) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = text.charAt(pos++);
                if (c == 'u') {
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                } else {
                    sb.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
            }
            return sb.toString();
        }
        int start = pos;
        while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
        String word = text.substring(start, pos);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        // Any other bare word goes to Double.valueOf, which also takes forms JSON does not, such
        // as NaN or Infinity, and throws NumberFormatException on the rest.
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Iterable) {
            sb.append('[');
            String sep = "";
            for (Object item : (Iterable<?>) o) {
                sb.append(sep);
                write(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(o); // numbers, booleans, null
        }
    }
}
