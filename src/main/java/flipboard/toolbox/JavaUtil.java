/*
 * Static helpers with no shared state: null-tolerant string and equality checks, number ranges,
 * display of byte counts, quiet closing, and two debug renderings of objects, as indented JSON
 * through the app's serializer and as a reflective field dump.
 */
package flipboard.toolbox;

import flipboard.json.JsonSerializationWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Plain Java helpers: strings, numbers, sizes and JSON text for debugging.
 */
public class JavaUtil {
    /**
     * Local part, @, a domain with at least one dot, and a final part of two or more letters;
     * matches() requires the whole string to fit.
     */
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean safeEquals(Object a, Object b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    /** The text of the value, or the empty string for null. */
    public static String asString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The string with its first letter in upper case. */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        // The default locale's case rules apply, so results can differ with the device language.
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /** The string cut to at most maxLength characters. */
    public static String truncate(String s, int maxLength) {
        // s must not be null; a string of exactly maxLength is returned unchanged.
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    /** The value limited to the range 0..max. */
    public static int constrain(int value, int max) {
        // With a max below 0, negative values give 0 and all others give max.
        return value < 0 ? 0 : value > max ? max : value;
    }

    /** The smallest power of two that is at least the value. */
    public static int nextPowerOfTwo(int value) {
        int result = 1;
        // Doubles from 1: for 5 it goes 1, 2, 4, 8 and returns 8; inputs of 1 or less return 1.
        while (result < value) {
            result <<= 1;
        }
        return result;
    }

    /** A byte count for display, such as "512 B", "12.3 KB" or "1.5 MB". */
    public static String formatBytes(long bytes) {
        // Thresholds are powers of 1024: 1536 gives 1.5 KB and 1023 stays 1023 B; the default
        // locale sets the decimal separator.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.getDefault(), "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** The object as indented JSON text. */
    public static String toFormattedJson(Object object) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Serializes with the app's wrapper, parses that text back into a tree and prints it
        // indented, so the fields shown follow the wrapper's rules.
        return gson.toJson(new JsonParser().parse(JsonSerializationWrapper.toJson(object)));
    }

    /**
     * The object's class and the values of its fields, one per line.
     */
    public static String toDebugString(Object object) {
        if (object == null) {
            return "null";
        }
        StringBuilder result = new StringBuilder(object.getClass().getSimpleName()).append(" {\n");
        // Walks from the object's class up to, but not including, Object, so subclass fields come
        // first; static fields are skipped.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Makes private fields readable; if reading still fails the value shows as ?.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(object);
                } catch (IllegalAccessException e) {
                    value = "?";
                }
                result.append("  ").append(field.getName()).append(" = ").append(value).append('\n');
            }
        }
        return result.append('}').toString();
    }
}
