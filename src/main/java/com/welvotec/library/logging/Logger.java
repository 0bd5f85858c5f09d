/*
 * Wraps java.util.logging behind tag-based shorthand methods. initialize lets every level through
 * at the root logger and replaces all of its handlers with an AndroidHandler whose own level does
 * the filtering: FINEST for development builds and WARNING otherwise. addDelegatingHandler adds a
 * further handler that sees every level, and has to be called after initialize, which would
 * otherwise remove it. Instances keep only a tag and look up the java logger on each call, and the
 * static helpers build a throwaway instance per call.
 */
package com.welvotec.library.logging;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

public class Logger {

    public static void initialize(Context context, Class<?> browsableActivity) {
        AndroidHandler h = new AndroidHandler();

        // Stays false when the package lookup fails, so such a build logs at WARNING and above
        // only.
        boolean isDebug = false;
        try {
            isDebug = Packages.isDevelopmentBuild(context);
        } catch (PackageManager.NameNotFoundException ex) {
            // Do nothing
        }

        if (isDebug) {
            h.setLevel(Level.FINEST);
        } else {
            h.setLevel(Level.WARNING);
        }

        java.util.logging.Logger logger = LogManager.getLogManager().getLogger("");
        // The root logger passes everything, so each handler's own level decides what is written.
        logger.setLevel(Level.FINEST);

        // Iterates a copy of the handler array so removal does not disturb the loop; afterwards
        // the AndroidHandler is the only root handler.
        List<Handler> handlers = new ArrayList<>(Arrays.asList(logger.getHandlers()));
        for (Handler handler : handlers) {
            logger.removeHandler(handler);
        }
        logger.addHandler(h);
    }

    public static void addDelegatingHandler(DelegatingLogHandler logHandler) {
        java.util.logging.Logger logger = LogManager.getLogManager().getLogger("");
        // FINEST lets this handler see every record, including ones the AndroidHandler drops in
        // release builds.
        logHandler.setLevel(Level.FINEST);
        logger.addHandler(logHandler);
    }

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Returns a Logger for the given name.
     */
    public static Logger getLogger(final String name) {
        // A new object per call, but instances with the same name reach the same java logger
        // because the lookup goes through java.util.logging by tag.
        return new Logger(name);
    }

    /**
     * Returns a string formatted with optional parameters
     */
    private static String formattedString(String format, Object... parameters) {
        // Without parameters the message is returned unchanged, so "100% done" is logged as
        // written, while "%d items" with 3 becomes "3 items"; the null locale means no
        // localization.
        return (parameters == null || parameters.length <= 0) ? format : String.format(null, format, parameters);
    }

    // Instance Shorthand Logging -------------------------------------------------------

    private java.util.logging.Logger getJavaLogger() {
        // Looked up on every call, so levels and handlers set on the named java logger take effect
        // at once.
        return java.util.logging.Logger.getLogger(tag);
    }

    public void v(String message, Object... parameters) {
        // The five shorthands map v, d, i, w and e to FINEST, FINE, INFO, WARNING and SEVERE,
        // which AndroidHandler turns back into the Log calls of the same letters.
        getJavaLogger().finest(formattedString(message, parameters));
    }

    public void d(String message, Object... parameters) {
        getJavaLogger().fine(formattedString(message, parameters));
    }

    public void i(String message, Object... parameters) {
        getJavaLogger().info(formattedString(message, parameters));
    }

    public void w(String message, Object... parameters) {
        getJavaLogger().warning(formattedString(message, parameters));
    }

    public void e(String message, Object... parameters) {
        getJavaLogger().severe(formattedString(message, parameters));
    }

    public void exception(Throwable exception, String message, Object... parameters) {
        // The throwable travels in the record, so AndroidHandler uses the with-Throwable form of
        // Log.e and the stack trace is logged.
        getJavaLogger().log(Level.SEVERE, formattedString(message, parameters), exception);
    }

    // Static Shorthand Logging -------------------------------------------------------

    public static void verbose(String tag, String message, Object... parameters) {
        // Each static helper creates a Logger for the tag and delegates to the matching instance
        // method.
        Logger logger = Logger.getLogger(tag);
        logger.v(message, parameters);
    }

    public static void debug(String tag, String message, Object... parameters) {
        Logger logger = Logger.getLogger(tag);
        logger.d(message, parameters);
    }

    public static void info(String tag, String message, Object... parameters) {
        Logger logger = Logger.getLogger(tag);
        logger.i(message, parameters);
    }

    public static void warning(String tag, String message, Object... parameters) {
        Logger logger = Logger.getLogger(tag);
        logger.w(message, parameters);
    }

    public static void error(String tag, String message, Object... parameters) {
        Logger logger = Logger.getLogger(tag);
        logger.e(message, parameters);
    }

    public static void exception(Throwable exception, String tag, String message, Object... parameters) {
        Logger logger = Logger.getLogger(tag);
        logger.exception(exception, message, parameters);
    }
}
