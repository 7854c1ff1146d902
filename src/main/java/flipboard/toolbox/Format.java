/*
 * Formats text with printf-style specifiers by finding each one with a single regex and handing
 * it, rebuilt, to String.format with just its own argument, while copying the text between
 * specifiers unchanged. Arguments are used in order unless a specifier names a position. The
 * throwable conversions go to formatThrowable instead. join builds one string from a collection,
 * optionally through a Format$Selector.
 */
package flipboard.toolbox;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String formatting as with printf ({@code %s}, {@code %d}, {@code %02d}, {@code %1$s}, ...),
 * with two additions for logging: {@code %-e} gives an exception as its class and message, and
 * {@code %-E} gives an exception with its stack trace. A specifier without an argument is kept
 * as it is instead of failing, so a log line never throws.
 */
public class Format {
    /**
     * Groups: 1 an optional position such as 2$, 2 flags, 3 width, 4 precision, 5 the conversion,
     * which may be a two-letter date form such as tY.
     */
    private static final Pattern SPEC = Pattern.compile("%(\\d+\\$)?([-#+ 0,(]*)(\\d+)?(\\.\\d+)?([tT][a-zA-Z]|[a-zA-Z%])");

    public static String format(String format, Object... args) {
        StringBuilder result = new StringBuilder(format.length() + 16);
        Matcher m = SPEC.matcher(format);
        int pos = 0;
        int nextArg = 0;
        while (m.find()) {
            result.append(format, pos, m.start());
            pos = m.end();
            String conversion = m.group(5);
            if (conversion.equals("%")) {
                result.append('%');
                continue;
            }
            if (conversion.equals("n")) {
                result.append('\n');
                continue;
            }
            int index;
            if (m.group(1) != null) {
                // Positions count from 1: %2$s gives index 1 and %0$s gives -1, which is kept as
                // text; positional specifiers don't advance the running index.
                index = Integer.parseInt(m.group(1).substring(0, m.group(1).length() - 1)) - 1;
            } else {
                index = nextArg++;
            }
            // Example: format("%s and %s", "a") gives "a and %s".
            if (args == null || index < 0 || index >= args.length) {
                result.append(m.group());
                continue;
            }
            Object arg = args[index];
            String flags = m.group(2);
            // Handled here rather than by String.format, which would treat %e as a floating-point
            // number; a null argument counts as an exception only with the minus flag and prints
            // null.
            if ((conversion.equals("e") || conversion.equals("E")) && (arg instanceof Throwable || flags.contains("-") && arg == null)) {
                result.append(formatThrowable((Throwable) arg, conversion.equals("E")));
                continue;
            }
            // Rebuilt without the position, since String.format receives only this single
            // argument.
            String spec = "%" + flags + (m.group(3) != null ? m.group(3) : "") + (m.group(4) != null ? m.group(4) : "") + conversion;
            result.append(String.format(spec, arg));
        }
        result.append(format, pos, format.length());
        return result.toString();
    }

    private static String formatThrowable(Throwable t, boolean withStackTrace) {
        if (t == null) {
            return "null";
        }
        if (!withStackTrace) {
            return t.toString();
        }
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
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
            // A null element without a selector is written as null.
            result.append(selector != null ? selector.select(item) : String.valueOf(item));
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
