package com.cymetro.common.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cymetro.common.task.FileLogger;

import java.util.Arrays;

public class LogPrinter {

    /**
     * Logs objs joined by spaces at the given Log priority. An empty tag is replaced by the calling
     * class and method, found stackDepth frames up the stack. With toFile the line also goes to the
     * file log channel of that priority.
     */
    public static void print(String tag, int priority, boolean toFile, int stackDepth, Object[] objs) {
        if (tag == null || tag.isEmpty()) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stack[Math.min(stackDepth, stack.length - 1)];
            String className = caller.getClassName();
            tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                    + "(" + caller.getLineNumber() + ")";
        }
        StringBuilder sb = new StringBuilder();
        if (objs != null) {
            for (Object o : objs) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o));
            }
        }
        String msg = sb.toString();
        Log.println(priority, tag, msg);
        if (toFile) {
            FileLogger.write(tag + " " + msg, priority);
        }
    }

    public static Object describeIntent(Intent intent) {
        if (intent == null) return "null";
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }
}
