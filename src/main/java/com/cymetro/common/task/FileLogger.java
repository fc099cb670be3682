package com.cymetro.common.task;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to log files in the cache. Channel 6 is the sleep export (db/sleep.txt); any other
 * channel writes to log/log&lt;channel&gt;.txt with the time in front.
 */
public class FileLogger {

    public static final int CHANNEL_SLEEP = 6;

    public static synchronized void write(String text, int channel) {
        File file = channel == CHANNEL_SLEEP
                ? new File(FileUtils.getCacheFile("db"), "sleep.txt")
                : new File(FileUtils.getCacheFile("log"), "log" + channel + ".txt");
        String line = channel == CHANNEL_SLEEP ? text : DateFormats.currentTime() + " " + text;
        write(file, line + "\n", true);
    }

    /** Writes the text to the file, after its content or in its place; a failure is printed. */
    public static void write(File file, String text, boolean append) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
