package com.welvotec.library.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A java.util.logging Handler that hands each loggable record's message to a Delegate: records
 * carrying a Throwable as errors, all others as plain log lines.
 */
public class DelegatingLogHandler extends Handler {

    public interface Delegate {
        void publishLog(String message);
        void publishError(String message, Throwable throwable);
    }

    private final Delegate delegate;

    public DelegatingLogHandler(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) return;

        if (record.getThrown() != null) {
            delegate.publishError(record.getMessage(), record.getThrown());
        } else {
            delegate.publishLog(record.getMessage());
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
