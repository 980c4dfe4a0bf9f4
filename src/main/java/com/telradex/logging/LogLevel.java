package com.telradex.logging;

/**
 * Enumeration indicating the level used by a {@link LogWriter}.
 * 
 * 
 */
public enum LogLevel {
    /**
     * Level indicating trace.
     */
    TRACE(1000),
    /**
     * Level indicating debugging.
     */
    DEBUG(2000),
    /**
     * Level indicating information.
     */
    INFO(3000),
    /**
     * Level indicating warnings.
     */
    WARN(4000),
    /**
     * Level indicating errors.
     */
    ERROR(5000),
    /**
     * Level indicating fatal errors.
     */
    FATAL(6000);

    /** Numeric value of level */
    private int severity;

    /** Creates a new instance of LogLevel */
    private LogLevel(int severity) {
        this.severity = severity;
    }

    /** Returns whether an entry with a given level should be logged. */
    public boolean includes(LogLevel level) {
        // This level acts as the threshold. WARN.includes(ERROR) is true and WARN.includes(INFO)
        // is false.
        return (severity <= level.severity);
    }
}
