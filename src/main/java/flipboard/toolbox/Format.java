package flipboard.toolbox;

import java.util.Collection;
import java.util.Iterator;

/**
 * Small string formatting helpers.
 */
public class Format {

    /**
     * printf-style formatting ({@code %s}, {@code %d}, {@code %1$s}, ...).
     */
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Joins the elements' string values with the separator.
     */
    public static String join(String separator, Collection<?> items) {
        return join(separator, items, null);
    }

    /**
     * Joins the elements with the separator, each element given by the selector (or its string
     * value when there is no selector).
     */
    public static String join(String separator, Collection<?> items, Format$Selector selector) {
        StringBuilder result = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            result.append(selector != null ? selector.select(item) : String.valueOf(item));
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
