package com.welvotec.library.logging;

/**
 * Static shorthand for Logger. Without a tag, the calling class's simple name is the tag.
 */
public class Log {

    /**
     * Simple name of the class that called the public method that calls this.
     */
    private static String callerTag() {
        String className = new Throwable().getStackTrace()[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static void d(String message) {
        Logger.debug(callerTag(), message);
    }

    public static void d(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void i(String message) {
        Logger.info(callerTag(), message);
    }

    public static void w(String message) {
        Logger.warning(callerTag(), message);
    }

    public static void e(String message) {
        Logger.error(callerTag(), message);
    }

    public static void e(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void e(String message, Throwable exception) {
        Logger.exception(exception, callerTag(), message);
    }

    public static void exception(Throwable exception, String message) {
        Logger.exception(exception, callerTag(), message);
    }
}
