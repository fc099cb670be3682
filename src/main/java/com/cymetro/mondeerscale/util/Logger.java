/*
 * Static logging front end over LogPrinter, with switches taken from boolean resources once at
 * class load. The p, life, pHttp and printIntent calls funnel into pp, which prints only when
 * Log_I is on. The w-named calls funnel into ww, which prints only when LOG_FILE_ALL is on.
 * printAlways checks no switch.
 */
package com.cymetro.mondeerscale.util;

import android.content.Intent;

import com.cymetro.common.obfuscate.KeepMember;
import com.cymetro.common.util.LogPrinter;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

@KeepMember
public class Logger {
    /**
     * These initializers run on first use of Logger and call App.getInstance(), so the application
     * and its resources must be ready before any logging call.
     */
    public static final boolean Log_I = App.getInstance().getResources().getBoolean(R.bool.log_i_rd72);
    public static final boolean LOG_FILE_ALL = App.getInstance().getResources().getBoolean(R.bool.log_file_all);
    public static final boolean LOG_FILE_XMPP = App.getInstance().getResources().getBoolean(R.bool.log_file_xmpp);

    //生命周期
    public static void life() {
        pp();
    }

    public static void life(Object... objs) {
        pp(objs);
    }

    @KeepMember
    public static void p(Object... objs) {
        pp(objs);
    }

    /**
     * Prints whatever the Log_I switch says, naming the calling class and method.
     */
    @KeepMember
    public static void printAlways(Object... objs) {
        // Unlike pp, this path checks no switch, and it passes 3 where pp and ww pass 5.
        LogPrinter.print("", 4, false, 3, objs);
    }

    public static void pActivityLifecycle(Object... objects) {
    }

    public static void pHttp(Object... objects) {
        pp(objects);
    }

    @KeepMember
    public static void pp(Object... objs) {
        if (Log_I) {
            LogPrinter.print("", 4, false, 5, objs);
        }
    }

    public static void printIntent(Intent intent) {
        pp(LogPrinter.describeIntent(intent));
    }

    @KeepMember
    public static void w(Object... objs) {
        ww(objs);
    }

    public static void wBug(Object... objects) {
        ww(objects);
    }

    public static void wGps(Object... objects) {
        ww(objects);
    }

    public static void wSensor(Object... objects) {
        ww(objects);
    }

    public static void wSpeed(Object... objects) {
        ww(objects);
    }

    public static void wUpload(Object... objects) {
        ww(objects);
    }

    public static void wXmpp(Object... objects) {
        // Output needs both LOG_FILE_XMPP here and LOG_FILE_ALL inside ww.
        if (LOG_FILE_XMPP)
            ww(objects);
    }

    @KeepMember
    public static void ww(Object... objs) {
        if (LOG_FILE_ALL) {
            LogPrinter.print("", 3, true, 5, objs);
        }
    }
}
