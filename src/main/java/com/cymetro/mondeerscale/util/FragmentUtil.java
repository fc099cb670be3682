package com.cymetro.mondeerscale.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FragmentUtil {
    /**
     * Reads FragmentManager's private "mActive" field by reflection. Returns null if the field is
     * absent, not yet set or can't be accessed. The field is a SparseArray; its values are copied out.
     */
    public static List<Fragment> getActiveFragments(FragmentManager manager) {
        try {
            Field activeField;
            List activeFragments = null;
            activeField = manager.getClass().getDeclaredField("mActive");
            activeField.setAccessible(true);
            SparseArray active = (SparseArray) activeField.get(manager);
            if (active != null) {
                activeFragments = new ArrayList();
                for (int i = 0; i < active.size(); i++) activeFragments.add(active.valueAt(i));
            }
            Log.i("getFragments", activeFragments + "");
            return activeFragments;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The support-library variant uses the public getFragments() instead of reflection.
     */
    public static List<android.support.v4.app.Fragment> getFragments(android.support.v4.app.FragmentManager manager) {
        return manager.getFragments();
    }
}
