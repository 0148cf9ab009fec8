/*
 * Wraps one private SharedPreferences file and hands out small entry objects, each bound to one
 * key and one default. Every get reads straight from the file, and every set writes with apply,
 * which updates memory at once and the disk asynchronously. Subclasses create entries through the
 * protected factories. The long, int and string entries use the typed getters, while Pref checks
 * the class of the stored value and falls back to the default on a mismatch.
 */
package com.calravel.commons.android.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with typed entries: each entry reads and writes one key.
 */
public class SimplePreferences {
    /**
     * Shared by every entry object; the entries are inner classes and reach it through the outer
     * instance.
     */
    private final SharedPreferences prefs;

    public SimplePreferences(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The file of the application context. */
    public SimplePreferences(String name) {
        // Ctx.get() must already return the application, so construct this only after
        // BaseApp.onCreate has run.
        this(Ctx.get(), name);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    protected PrefLong prefLong(String key, long defaultValue) {
        return new PrefLong(key, defaultValue);
    }

    protected PrefInt prefInt(String key, int defaultValue) {
        return new PrefInt(key, defaultValue);
    }

    protected PrefString prefString(String key, String defaultValue) {
        return new PrefString(key, defaultValue);
    }

    /** Boxed entry of one of the types SharedPreferences stores: Integer, Long, Boolean, Float or String. */
    protected <T> Pref<T> pref(String key, Class<T> type, T defaultValue) {
        return new Pref<>(key, type, defaultValue);
    }

    public class Pref<T> {
        private final String key;
        private final Class<T> type;
        private final T defaultValue;

        Pref(String key, Class<T> type, T defaultValue) {
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public T get() {
            // Reads through getAll instead of a typed getter, so a value of another type yields
            // the default rather than throwing. For example, an Integer 5 stored under the key of
            // a Pref of Long returns defaultValue, not 5L.
            final Object value = prefs.getAll().get(key);
            return type.isInstance(value) ? type.cast(value) : defaultValue;
        }

        public void set(T value) {
            final SharedPreferences.Editor editor = prefs.edit();
            // Removing the key makes the next get return defaultValue.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                // Any other class, such as Double or a Set, throws before the editor applies
                // anything.
                throw new IllegalArgumentException("Unsupported preference type: " + value.getClass());
            }
            editor.apply();
        }
    }

    public class PrefLong {
        private final String key;
        private final long defaultValue;

        PrefLong(String key, long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public long get() {
            // If a value of another type is stored under the key, getLong throws
            // ClassCastException, unlike Pref.get.
            return prefs.getLong(key, defaultValue);
        }

        public void set(long value) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public class PrefInt {
        private final String key;
        private final int defaultValue;

        PrefInt(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public int get() {
            return prefs.getInt(key, defaultValue);
        }

        public void set(int value) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public class PrefString {
        private final String key;
        private final String defaultValue;

        PrefString(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String get() {
            return prefs.getString(key, defaultValue);
        }

        public void set(String value) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
