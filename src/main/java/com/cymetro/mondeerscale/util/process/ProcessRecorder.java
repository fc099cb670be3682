package com.cymetro.mondeerscale.util.process;

import com.cymetro.common.task.FileLogger;
import com.cymetro.common.task.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the times at which device transfers ended ("yyyy-MM-dd HH:mm:ss"), for the debug screen
 * to export per day to process/&lt;day&gt;.txt in the cache.
 */
public class ProcessRecorder {

    private static ProcessRecorder instance;

    private final List<String> endTimes = new ArrayList<>();

    public static synchronized ProcessRecorder getInstance() {
        if (instance == null) {
            instance = new ProcessRecorder();
        }
        return instance;
    }

    public synchronized void recordEndTime(String endTime) {
        endTimes.add(endTime);
    }

    public static File getProcessFile(String day) {
        return new File(FileUtils.getCacheFile("process"), day + ".txt");
    }

    /** Writes the end times of that day ("yyyy-MM-dd"), one a line. */
    public synchronized void exportToFile(String day) {
        StringBuilder text = new StringBuilder();
        for (String time : endTimes) {
            if (time.startsWith(day)) {
                text.append(time).append("\n");
            }
        }
        FileLogger.write(getProcessFile(day), text.toString(), false);
    }
}
