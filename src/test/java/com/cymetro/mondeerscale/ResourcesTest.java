package com.cymetro.mondeerscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ResourcesTest {

    @Test
    public void inflatesLayoutAndReadsStringThroughGeneratedR() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.activity_launch, null);
        assertTrue(root.findViewById(R.id.tv_version) instanceof TextView);
        assertEquals(app.getString(R.string.app_name), app.getResources().getString(com.cymetro.common.R.string.app_name));
    }
}
