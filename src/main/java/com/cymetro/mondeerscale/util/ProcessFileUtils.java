/*
 * Loads today's process file back into the shared ProcessRecorder, adding each trimmed, non-blank
 * line as an end time in file order; read errors are printed and swallowed, and the reader is
 * closed either way.
 */
package com.cymetro.mondeerscale.util;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.util.process.ProcessRecorder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessFileUtils {

    /**
     * Reads today's exported process file back into the ProcessRecorder.
     */
    public static void importProcessFile() {
        BufferedReader reader = null;
        try {
            // When today has no file, FileReader throws FileNotFoundException, an IOException, so
            // the method just ends in the catch.
            reader = new BufferedReader(new FileReader(ProcessRecorder.getProcessFile(DateFormats.today())));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    ProcessRecorder.getInstance().recordEndTime(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(reader);
        }
    }
}
