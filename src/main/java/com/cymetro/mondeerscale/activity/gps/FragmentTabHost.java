/*
 * Subclass of the support-library fragment tab host that, when shown in the layout editor, sets
 * itself up against the real content frame and adds two placeholder tabs so the preview shows a
 * tab bar.
 */
package com.cymetro.mondeerscale.activity.gps;

import android.content.Context;
import android.util.AttributeSet;

import com.cymetro.mondeerscale.R;

/**Fragment Tab Host
 */

public class FragmentTabHost extends android.support.v4.app.FragmentTabHost
{
    public FragmentTabHost(Context context) {
        super(context);
    }
    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // placeholder tabs for the layout preview
        if (isInEditMode()) {
            setup(context, null, R.id.fl_real_content);
            addTab(newTabSpec("new").setIndicator("tab"));
            addTab(newTabSpec("new").setIndicator("tab"));
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
    }
}
