/*
 * Forwards java.util.logging records to android.util.Log. A static block resolves the Log methods
 * v, d, i, w and e by reflection, each in a two-string form and a with-Throwable form, and maps
 * them to FINEST, FINE, INFO, WARNING and SEVERE. publish picks the pair for the record's exact
 * level and falls back to Log.w with a marker prefix for any other level, such as CONFIG or FINER.
 * The logger name, cut to 23 characters, becomes the Android tag, and flush and close have no work
 * because nothing is buffered.
 */
package com.welvotec.library.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A simple Android-conforming logging Handler for java.util.logging.
 *
 * Translates java.util.logging.Logger messages to android.util.Log.
 */
public class AndroidHandler extends Handler {

    /**
     * Pair of resolved static Log methods for one level, invoked with a null receiver.
     */
    private static class LogMethods {
        public final Method log;
        public final Method logWithThrowable;

        public LogMethods(final Method log, final Method logWithThrowable) {
            this.log = log;
            this.logWithThrowable = logWithThrowable;
        }
    }

    static final Map<Level, LogMethods> LOG_METHODS_FOR_LEVEL;

    static {
        final Map<Level, LogMethods> logMethodsForLevelMut = new HashMap<Level, LogMethods>();
        final Map<Level, String> logMethodsNamesForLevel = new HashMap<Level, String>();

        logMethodsNamesForLevel.put(Level.FINEST, "v");
        logMethodsNamesForLevel.put(Level.FINE, "d");
        logMethodsNamesForLevel.put(Level.INFO, "i");
        logMethodsNamesForLevel.put(Level.WARNING, "w");
        logMethodsNamesForLevel.put(Level.SEVERE, "e");

        // A level whose methods cannot be found is reported on stderr and left out of the map, so
        // its records take the Log.w fallback in publish.
        for (Map.Entry<Level, String> mapping : logMethodsNamesForLevel.entrySet()) {
            try {
                final Method logMethod = android.util.Log.class.getMethod(mapping.getValue(), String.class, String.class);
                final Method logWithThrowableMethod = android.util.Log.class.getMethod(mapping.getValue(), String.class, String.class, Throwable.class);

                logMethodsForLevelMut.put(mapping.getKey(), new LogMethods(logMethod, logWithThrowableMethod));

            } catch (NoSuchMethodException e) {
                System.err.println(String.format((java.util.Locale) null, "Couldn't look up method %s for log level %s:", mapping.getValue(), mapping.getKey()));
                e.printStackTrace();
            }
        }

        // Made unmodifiable so the shared static map cannot change after class initialization.
        LOG_METHODS_FOR_LEVEL = Collections.unmodifiableMap(logMethodsForLevelMut);
    }

    private static String getAndroidConformingLoggerName(final LogRecord record) {
        final String loggerName = record.getLoggerName();

        // Android log tags are limited to 23 characters.
        return loggerName.length() > 23 ?
                loggerName.substring(0, 23) : loggerName;
    }

    @Override
    public void publish(final LogRecord record) {
        // Records below this handler's level, which Logger.initialize sets, stop here.
        if (!isLoggable(record)) return;

        final String androidName = getAndroidConformingLoggerName(record);
        final Level level = record.getLevel();
        final Throwable thrown = record.getThrown();

        if (LOG_METHODS_FOR_LEVEL.containsKey(level)) {
            final LogMethods methods = LOG_METHODS_FOR_LEVEL.get(level);
            // Reflection failures are printed to stderr instead of thrown, so these errors do not
            // reach the code that logged.
            try {
                if (thrown == null) {
                    methods.log.invoke(null, androidName, record.getMessage());
                } else {
                    methods.logWithThrowable.invoke(null, androidName, record.getMessage(), thrown);
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();

            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } else {
            // A null locale makes String.format apply no localization.
            final String message = String.format((java.util.Locale) null, "(unable to find android Log name!) %s", record.getMessage());

            if (thrown == null) {
                android.util.Log.w(androidName, message);
            } else {
                android.util.Log.w(androidName, message, thrown);
            }
        }
    }

    @Override
    public void flush() {
        // nop
    }

    @Override
    public void close() {
        // nop
    }
}
