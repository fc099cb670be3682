package com.cymetro.common.task;

/**
 * The name the Bluetooth code writes its file log under; the same as FileLogger.
 */
public class LogWriter extends FileLogger {
}
