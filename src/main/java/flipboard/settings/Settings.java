/*
 * Gives each settings class its own SharedPreferences file, named settings_ plus the lower-cased
 * simple class name, so a class Foo uses settings_foo. getPrefsFor loads the values only on the
 * first call for a class, copying each stored value by reflection into the public static field of
 * the same name.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings classes keep their values in public static fields named like their preference keys,
 * stored in a preferences file of their own. The first request for a class's preferences loads
 * the stored values into its fields.
 */
public class Settings {
    private static final Set<Class<?>> loaded = new HashSet<>();

    public static synchronized SharedPreferences getPrefsFor(Class<?> settingsClass) {
        SharedPreferences prefs = FlipboardApplication.instance.getSharedPreferences(
                "settings_" + settingsClass.getSimpleName().toLowerCase(), Context.MODE_PRIVATE);
        // add returns false for a class seen before, so later calls return the file without
        // touching the fields.
        if (loaded.add(settingsClass)) {
            load(settingsClass, prefs);
        }
        return prefs;
    }

    private static void load(Class<?> settingsClass, SharedPreferences prefs) {
        for (Field field : settingsClass.getFields()) {
            int modifiers = field.getModifiers();
            // Skips instance fields, final fields and keys absent from the file, so those fields
            // keep their declared values.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !prefs.contains(field.getName())) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                // Only boolean, int, long and String fields are filled; fields of other types are
                // left alone. The getter defaults never apply here, because the key is known to
                // exist.
                if (type == boolean.class) {
                    field.setBoolean(null, prefs.getBoolean(field.getName(), false));
                } else if (type == int.class) {
                    field.setInt(null, prefs.getInt(field.getName(), 0));
                } else if (type == long.class) {
                    field.setLong(null, prefs.getLong(field.getName(), 0));
                } else if (type == String.class) {
                    field.set(null, prefs.getString(field.getName(), null));
                }
            } catch (IllegalAccessException e) {
                // public fields are always accessible
                throw new AssertionError(e);
            }
        }
    }
}
