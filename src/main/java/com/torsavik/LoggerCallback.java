/*
 * Single-method listener; AppLogger.log hands it each message string.
 */
package com.torsavik;

public interface LoggerCallback {
    public void recv(String msg);
};
