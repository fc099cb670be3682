package com.cymetro.mondeerscale.util;

/**
 * Lets a host activity hand data to its fragments: what says which data, objects carry it.
 */
public interface DataCallback {
    void onDataResult(int what, Object... objects);
}
