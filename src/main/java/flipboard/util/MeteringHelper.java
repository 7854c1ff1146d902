/*
 * Tracks, for each content service, which articles a user without a subscription has opened and
 * how many were counted in the current period, keeping both in one SharedPreferences file per
 * service that is cached in a static map. recordRead stores the article's key with the read time,
 * raises the counter and sets the period start if none is set. getItemsReadThisPeriod clears the
 * counter and start once the configured number of day, week or month units has passed.
 * getAccessType turns these into FULL, COUNTED or NONE, and getMeteringFooter builds the "read n
 * of max" message from the same count.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Metering limits how many articles of a service the user can read in a period.
 */
public class MeteringHelper {
    static Log log = Log.getLogger("metering");

    /**
     * Keyed by content service id; created lazily, and filled one service at a time, by
     * ensurePreferences, so every lookup below is preceded by a call that runs it.
     */
    public static Map<String, SharedPreferences> preferencesByService;

    public static void clearPreferences(Context context, String service) {
        ensurePreferences(context, service);
        // commit writes synchronously and removes every stored article key as well as the counter
        // and period start, so the next read starts a fresh period.
        preferencesByService.get(service).edit().clear().commit();
    }

    /**
     * Returns null when metering is off, there is no content config, the user's account is
     * subscribed, the period string is null or the count is below the configured minimum.
     */
    public static MeteringHelper$MeteringFooter getMeteringFooter(Context context, FeedItem item) {
        MeteringHelper$MeteringFooter metering = null;
        if (item.meteringEnabled) {
            ConfigService coreConfigService = item.getContentConfigService();
            if (coreConfigService != null) {
                Account account = FlipboardManager.instance.user.getAccountForService(coreConfigService.id);

                if (account == null || !account.isSubscribed()) {

                    int count = MeteringHelper.getItemsReadThisPeriod(context, item.contentService);
                    ensurePreferences(context, item.contentService);
                    // Counts the current article in advance if recordRead has not stored it yet,
                    // so the footer shows the number it will reach; e.g. 2 stored reads plus a new
                    // article gives 3.
                    if (!preferencesByService.get(item.contentService).contains(stripScheme(item.sourceURL))) {
                        count++;
                    }

                    ConfigService configService = item.getContentConfigService();
                    if (configService != null) {
                        String period = getPeriodNamePlural(configService);
                        if (period != null && count >= configService.minimumReadArticlesBeforeMeteringShown) {
                            // Caps the shown count at the maximum, e.g. a count of 7 with a
                            // maximum of 5 shows 5.
                            count = Math.min(count, coreConfigService.meteringMaxArticleCountPerSession);
                            // The plural period string is the format pattern; it receives the
                            // count, the maximum and the service's display name.
                            String message = Format.format(period, count, coreConfigService.meteringMaxArticleCountPerSession, coreConfigService.displayName());
                            return new MeteringHelper$MeteringFooter(message);
                        }
                    }
                }
            }
        }
        return metering;
    }

    public static String getPeriodName(ConfigService configService) {
        int stringId;
        // A null unit or "day" picks the day string, "week" the week string, and any other value,
        // not only "month", the month string.
        if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
            stringId = R.string.metering_day;
        } else if (configService.meteringTimeUnit.equals("week")) {
            stringId = R.string.metering_week;
        } else {
            stringId = R.string.metering_month;
        }
        return FlipboardApplication.instance.getString(stringId);
    }

    public static String getPeriodNamePlural(ConfigService configService) {
        int stringId;
        // Same unit choice as getPeriodName, using the plural strings that getMeteringFooter uses
        // as its format pattern.
        if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
            stringId = R.string.metering_day_plural;
        } else if (configService.meteringTimeUnit.equals("week")) {
            stringId = R.string.metering_week_plural;
        } else {
            stringId = R.string.metering_month_plural;
        }
        return FlipboardApplication.instance.getString(stringId);
    }

    public static MeteringHelper$AccessType getAccessType(Context context, FeedItem item) {
        MeteringHelper$AccessType accessType = MeteringHelper$AccessType.NONE;
        // A null item, an unmetered item or one with no content service is never metered and gets
        // full access.
        if (item == null || !item.meteringEnabled || item.contentService == null) {
            accessType = MeteringHelper$AccessType.FULL;
        } else {
            Account account = FlipboardManager.instance.user.getAccountForService(item.contentService);
            if (account != null && account.isSubscribed()) {
                accessType = MeteringHelper$AccessType.FULL;
            } else {
                ensurePreferences(context, item.contentService);
                ConfigService configService = FlipboardManager.instance.getConfigService(item.contentService);
                SharedPreferences preferences = preferencesByService.get(item.contentService);
                // Same key that recordRead stores, so earlier reads of this URL are found.
                String key = stripScheme(item.sourceURL);
                // Check if full access
                if (preferences.contains(key)) {
                    // The -1 default is not reached, since the key was just checked to exist.
                    long readTime = preferences.getLong(key, -1);
                    long timeElapsed = System.currentTimeMillis() - readTime;
                    // The expiration is in seconds; e.g. with 86400 and a read 25 hours ago the
                    // key is removed and the article falls through to the count check below.
                    if (timeElapsed > configService.meteringReadArticleExpirationTime * 1000L) {
                        preferences.edit().remove(key).apply();
                    } else {
                        accessType = MeteringHelper$AccessType.FULL;
                    }
                }

                // Check if count access
                int countItemReadThisPeriod = MeteringHelper.getItemsReadThisPeriod(context, item.contentService);
                // COUNTED only when no earlier read granted FULL and the count is under the
                // maximum; e.g. with a maximum of 5, 4 reads give COUNTED and 5 give NONE.
                if (accessType == MeteringHelper$AccessType.NONE && countItemReadThisPeriod < configService.meteringMaxArticleCountPerSession) {
                    accessType = MeteringHelper$AccessType.COUNTED;
                }
            }
        }
        return accessType;
    }

    public static void recordRead(Context context, FeedItem item) {
        if (item.meteringEnabled) {
            ConfigService configService = item.getContentConfigService();
            if (configService != null) {
                ensurePreferences(context, item.contentService);
                SharedPreferences preferences = preferencesByService.get(item.contentService);
                String key = stripScheme(item.sourceURL);
                // Only the first read of each key is counted; opening the same article again
                // changes neither the count nor its stored time.
                if (!preferences.contains(key)) {
                    // Going through getItemsReadThisPeriod resets an expired period before the
                    // increment, so the first read of a new period stores 1.
                    int countItemReadThisPeriod = MeteringHelper.getItemsReadThisPeriod(context, item.contentService);
                    int numReadItems = countItemReadThisPeriod + 1;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("items_read_this_period", numReadItems);

                    long now = System.currentTimeMillis();
                    editor.putLong(key, now);

                    // The period start is set only by the first counted read after a reset or
                    // clear, and later reads leave it unchanged.
                    if (!preferences.contains("start_of_period")) {
                        editor.putLong("start_of_period", now);
                    }
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();

                }
            }
        }
    }

    /**
     * Opens a private preferences file named after the service once and reuses it from the map
     * afterwards.
     */
    private static void ensurePreferences(Context context, String service) {
        if (preferencesByService == null) {
            preferencesByService = new HashMap<String, SharedPreferences>(10);
        }

        if (!preferencesByService.containsKey(service)) {
            String preferenceName = "shared_prefs_metering_" + service;
            SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            preferencesByService.put(service, preferences);
        }
    }

    /**
     * Returns 0 when no period has started; otherwise it first ends the period if enough units
     * have passed.
     */
    public static int getItemsReadThisPeriod(Context context, String service) {
        ensurePreferences(context, service);
        SharedPreferences preferences = preferencesByService.get(service);

        if (preferences.contains("start_of_period")) {
            long readItemsStartTime = preferences.getLong("start_of_period", 0);
            ConfigService configService = FlipboardManager.instance.getConfigService(service);
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(readItemsStartTime);
            Calendar now = Calendar.getInstance();


            // The calendar field matches the unit choice in getPeriodName: DAY_OF_YEAR,
            // WEEK_OF_YEAR, or MONTH for anything else.
            int calenderProperty;
            if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
                calenderProperty = Calendar.DAY_OF_YEAR;
            } else if (configService.meteringTimeUnit.equals("week")) {
                calenderProperty = Calendar.WEEK_OF_YEAR;
            } else {
                calenderProperty = Calendar.MONTH;
            }

            int calendarMetric = now.get(calenderProperty);
            int startCalendarMetric = then.get(calenderProperty);
            // The difference is in the chosen unit; e.g. weeks, a start in week 10, now week 12
            // and 2 units per session give 2 >= 2, so the period ends.
            int difference = calendarMetric - startCalendarMetric;

            // Any later calendar year also ends the period, e.g. a daily period started on the
            // last day of one year ends on the first day of the next.
            if ((now.get(Calendar.YEAR) > then.get(Calendar.YEAR)) ||
                    difference >= configService.meteringUnitsPerSession) {
                // Removing both keys makes the count read as 0 and lets the next recordRead start
                // a new period.
                preferences.edit().remove("start_of_period").remove("items_read_this_period").apply();
            }
        }

        return preferences.getInt("items_read_this_period", 0);
    }

    // Drops the part before the first ':' of the URL
    private static String stripScheme(String url) {
        // Keeps the colon itself: "scheme:rest" becomes ":rest"; null stays null, and a string
        // with no colon or a leading colon is returned unchanged.
        String result = null;
        if (url != null) {
            result = url;
            int index = result.indexOf(':');
            if (index > 0) result = result.substring(index);
        }
        return result;
    }

}
