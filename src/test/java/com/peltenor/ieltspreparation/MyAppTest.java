package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ads.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void hostStartsTheAppObjectWithItsAdSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals("YOUR_ADMOB_BANNER_ID", AdConfig.admobBannerId);
        ShadowLooper.idleMainLooper();
        // The stand-ins never fill, so nothing counts as shown.
        assertFalse(MyApp.isAdShown());
    }
}
