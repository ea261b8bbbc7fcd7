/*
 * Four log levels that each PhyLog entry carries and reports through getLogType.
 */
package com.galnodor.otalib.model;

public enum LogType {
    LOG_E, LOG_W, LOG_I, LOG_D
}
