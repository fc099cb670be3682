/*
 * Small SQLite helpers: boxing a double varargs into a Double[], turning any objects into String[]
 * query arguments through toString, and checking sqlite_master for a named table, where
 * tableExists binds the table name through toStringArray.
 */
package com.cymetro.mondeerscale.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbArrayUtils{


    public static Double[] toDoubleArray(double... vararg){
        Double[] doubleArray = new Double[vararg.length];
        for (int i = 0; i < doubleArray.length; i++) {
            doubleArray[i] = vararg[i];
        }
        return doubleArray;
    }

    public static String[] toStringArray(Object... vararg){
        String[] args = new String[vararg.length];
        for (int i = 0; i < args.length; i++) {
            // A null element throws NullPointerException here.
            args[i] = vararg[i].toString();
        }
        return args;
    }

    public static boolean tableExists(String table, SQLiteDatabase db){
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                DbArrayUtils.toStringArray(table));
        // moveToNext is true only if the query returned a row, and the cursor is closed before the
        // result is returned.
        boolean notEof = c.moveToNext();
        c.close();
        return notEof;
    }
}
