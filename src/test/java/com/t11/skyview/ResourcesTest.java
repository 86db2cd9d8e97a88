/*
 * Checks that the app's resources resolve as the free edition: the app name string, a library R id
 * equal to the app's, and the package name.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void linkedResourcesLoadAsTheFreeEdition() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("SkyView", context.getString(R.string.app_name));
        // Equal ids show the library's R and the app's R point at the same merged resource.
        assertEquals(R.string.app_name, com.t11.skyview.library.R.string.app_name);
        assertEquals("com.t11.skyviewfree", context.getPackageName());
    }
}
