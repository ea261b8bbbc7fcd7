package com.galnodor.otalib.model;

/**
 * What a log line is about.
 */
public enum DataType {
    OTHER, SEND, RECEIVE
}
