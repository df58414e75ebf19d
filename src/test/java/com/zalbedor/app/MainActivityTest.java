package com.zalbedor.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void buildsWithTheAppsPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("com.zalbedor.app", activity.getPackageName());
    }
}
