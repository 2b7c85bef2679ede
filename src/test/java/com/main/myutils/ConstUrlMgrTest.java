/*
 * Checks ConstUrlMgr's saved version settings, its index-to-URL mapping and its package launcher
 * without opening the page.
 */
package com.main.myutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.main.xpad.AppTest;
import com.main.xpad.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstUrlMgrTest {

    @Test
    public void verSettingRoundTripKeepsPosmanKeyWhenNull() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ConstUrlMgr.saveVerSetting(1, true, "k1");
        // A getter's argument does not override a saved value; for example, getVerTestFlag(true)
        // still returns false after false is saved.
        assertEquals(1, ConstUrlMgr.getVerIndex(0));
        assertTrue(ConstUrlMgr.getVerTestFlag(false));
        // Passing null as the key leaves the earlier k1 in place rather than clearing it.
        ConstUrlMgr.saveVerSetting(3, false, null);
        assertEquals(3, ConstUrlMgr.getVerIndex(0));
        assertFalse(ConstUrlMgr.getVerTestFlag(true));
        assertEquals("k1", SharedPreferencesMgr.getInstance().getString(ConstUrlMgr.posmanKey));
    }

    @Test
    public void getUrlPicksIndexAndTestHost() {
        assertEquals(ConstUrlMgr.homeUrl, ConstUrlMgr.getUrl(0, false));
        assertEquals(ConstUrlMgr.ktvUrl_test, ConstUrlMgr.getUrl(1, true));
        assertEquals(ConstUrlMgr.jbUrl, ConstUrlMgr.getUrl(2, false));
        assertEquals(ConstUrlMgr.roomUrl_test, ConstUrlMgr.getUrl(3, true));
        // Indexes outside 0 to 3 do not share one fallback: 99 without the test flag gives
        // posmanUrl, but 7 with the flag gives homeUrl_test.
        assertEquals(ConstUrlMgr.posmanUrl, ConstUrlMgr.getUrl(99, false));
        assertEquals(ConstUrlMgr.homeUrl_test, ConstUrlMgr.getUrl(7, true));
    }

    @Test
    public void startingPackageWithNoLauncherActivityStartsNothing() {
        MainActivity main = AppTest.launch();
        // Drains the page start that MainActivity queued, so the final null check sees only what
        // the launch call starts.
        shadowOf(main).getNextStartedActivity();
        PackageInfo service = new PackageInfo();
        // A package with no activities has no launcher entry, so nothing should start.
        service.packageName = "com.example.service";
        shadowOf(main.getPackageManager()).installPackage(service);
        ConstUrlMgr.doStartApplicationWithPackageName(main, "com.example.service");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
