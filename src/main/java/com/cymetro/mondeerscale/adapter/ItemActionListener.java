package com.cymetro.mondeerscale.adapter;

/**
 * Called by a list adapter when the action button of a row is pressed; args[0] is the row's item.
 */
public interface ItemActionListener {
    void onAction(Object... args);
}
