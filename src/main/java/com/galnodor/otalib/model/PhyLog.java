/*
 * Immutable log entry that pairs a level, a direction (send, receive or other) and the message
 * text, all fixed at construction.
 */
package com.galnodor.otalib.model;

public class PhyLog {
    private final LogType logType;
    private final DataType dataType;
    private final String log;

    public PhyLog(LogType logType, DataType dataType, String log) {
        this.logType = logType;
        this.dataType = dataType;
        this.log = log;
    }

    public LogType getLogType() {
        return logType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getLog() {
        return log;
    }
}
