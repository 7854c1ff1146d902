/*
 * Provides tagged loggers that write to the Android log in chunks, plus a crash hook. getLogger
 * creates one logger per tag and keeps it in a shared map; such loggers start disabled at CUSTOM.
 * mainLog is separate from that map and starts enabled at DEBUG. A message passes only when its
 * logger is enabled and the message level's ordinal is at least the logger's, so a CUSTOM logger
 * passes none of info, warn or error. Loading the class installs an uncaught-exception handler
 * that logs, caches a crash event, waits, then delegates.
 */
package flipboard.util;

import android.support.v4.util.ArrayMap;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Log {
    final static Map<String, Log> loggers = new ArrayMap<String, Log>();
    public static final Log mainLog = new Log("main", Level.DEBUG, true);
    /**
     * Field initializers run before the static block, so this captures the handler that was in
     * place before the replacement below.
     */
    final static Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                mainLog.error("%-E", ex);
                // The crash event goes into the usage cache rather than being submitted here.
                FlipboardUsageManager.getInstance().addToCache(Collections.singletonList(
                        UsageEvent.create(UsageEvent.EventAction.crash_report, UsageEvent.EventCategory.general)
                                .set(UsageEvent.CommonEventData.section_id, FlipboardManager.instance.crashInfo.lastSectionId) // what section were they last looking at?
                                .set(UsageEvent.CommonEventData.item_id, FlipboardManager.instance.crashInfo.lastItemId) // what item were they last looking at?
                                .set(UsageEvent.CommonEventData.url, FlipboardManager.instance.crashInfo.lastItemSourceUrl) // what url were they last looking at?
                                .set(UsageEvent.CommonEventData.nav_from, FlipboardManager.instance.crashInfo.lastEnteredScreen) // if a screen, what view was active?
                                .set(UsageEvent.CommonEventData.type, ex.getClass().getName()) // include what kind of exception triggered this crash
                                .set(UsageEvent.CommonEventData.target_id, thread.getName()) // include the name of the crashing thread
                ));
                HappyUser.onCrash();
                // wait 1 second, then pass the crash on to the default handler
                try {
                    // An interrupt only cuts the wait short; the crash is still passed on below.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * Filtering compares ordinals, so the declaration order is the severity order, with CUSTOM
     * highest at 4.
     */
    public enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        CUSTOM;
    }

    final String tag;
    final Level level;
    public boolean enabled;

    /**
     * Synchronized on the class, so concurrent callers with the same tag get one shared instance;
     * "main" yields a new CUSTOM logger, not mainLog.
     */
    public static synchronized Log getLogger(String tag) {
        Log l = loggers.get(tag);
        if (l == null) {
            loggers.put(tag, l = new Log(tag, Level.CUSTOM, false));
        }
        return l;
    }

    /**
     * Returns a sorted copy, so the caller can modify it without touching the map.
     */
    public static synchronized List<String> getLoggerNames() {
        List<String> s = new ArrayList<String>(loggers.keySet());
        Collections.sort(s);
        return s;
    }


    private Log(String tag, Level level, boolean enabled) {
        this.tag = tag;
        this.level = level;
        this.enabled = enabled;
    }

    /**
     * The on/off notice is written at DEBUG, which writeChunked drops, so the change produces no
     * Android log line. Returns this for chaining.
     */
    public final Log setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            writeChunked(Level.DEBUG, Format.format("%s: logging %s", tag, enabled ? "on" : "off"));
        }
        return this;
    }

    private synchronized void logMessage(Level msgLevel, String format, Object... values) {
        if (msgLevel.ordinal() >= level.ordinal() && enabled) {
            String message = Format.format(format, values);
            // mainLog omits the tag prefix: "[WARN:2] msg" versus "imageSave: [WARN:2] msg".
            String header = tag.equals("main") ? Format.format("[%s:%d] %s", msgLevel, msgLevel.ordinal(), message) : Format.format("%s: [%s:%d] %s", tag, msgLevel, msgLevel.ordinal(), message);
            writeChunked(msgLevel, header);
        }
    }

    private static void writeChunked(Level msgLevel, String message) {
        for (int pos = 0, len = message.length(); pos < len; ) {
            // Splits into pieces of at most 2048 characters, so a 5000-character message goes out
            // as 2048, 2048 and 904. DEBUG and CUSTOM pieces hit no writing case and are dropped.
            int split = Math.min(len - pos, 2048);
            String nextLine = message.substring(pos, pos + split);
            switch (msgLevel) {
                case DEBUG:
                    // ignore debug messages
                    break;
                case INFO:
                    android.util.Log.i("flip", nextLine);
                    break;
                case WARN:
                    android.util.Log.w("flip", nextLine);
                    break;
                case ERROR:
                    android.util.Log.e("flip", nextLine);
                    break;
            }
            pos += split;
        }
    }


    public final void info(String format, Object... values) {
        logMessage(Level.INFO, format, values);
    }

    public final void warn(String format, Object... values) {
        logMessage(Level.WARN, format, values);
    }

    public final void error(String format, Object... values) {
        logMessage(Level.ERROR, format, values);
    }

    public final void warn(Throwable t) {
        logMessage(Level.WARN, "%-e", t);
    }

    public final void error(Throwable t) {
        logMessage(Level.ERROR, "%-E", t);
    }

    /**
     * Bypasses the enabled flag and level check of the instance loggers and writes under the
     * "flipapi" tag, using the same chunking and the same DEBUG drop.
     */
    public static void logToApi(Level level, String format, Object... values) {
        String message = Format.format(format, values);
        String header = Format.format("[%s:%d] %s", level, level.ordinal(), message);
        for (int pos = 0, len = header.length(); pos < len; ) {
            int split = Math.min(len - pos, 2048);
            String nextLine = header.substring(pos, pos + split);
            switch (level) {
                case DEBUG:
                    // ignore debug messages
                    break;
                case INFO:
                    android.util.Log.i("flipapi", nextLine);
                    break;
                case WARN:
                    android.util.Log.w("flipapi", nextLine);
                    break;
                case ERROR:
                    android.util.Log.e("flipapi", nextLine);
                    break;
            }
            pos += split;
        }
    }

    /**
     * Examples: null gives "n/a"; "abcdef" with 4 gives "****cdef"; "abcd" with 4 gives "*abcd",
     * because a string not longer than the limit is shown whole behind one star.
     */
    public static String maskTail(int unshieldedChars, String input) {
        if (input == null) {
            return "n/a";
        }
        String tail = input;
        if (input.length() > unshieldedChars) {
            tail = input.substring(input.length() - unshieldedChars, input.length());
        }

        return input.length() <= unshieldedChars ? "*" + tail : "****" + tail;
    }
}
