package com.main.xpad;

import static org.robolectric.Shadows.shadowOf;

import com.main.myutils.CheckUpdateTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts xpad in Robolectric as its launcher does, prints the page it shows, then waits up to 20
 * seconds for the silent update check that the page starts and prints what it did (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        BrowserActivity web = AppTest.startPage(AppTest.launch());
        System.out.println("page: " + AppTest.page(web));
        // Waits, through the 20 s await, until the check has logged under VerCode and no dialog is
        // still showing. If that never happens, the run fails.
        CheckUpdateTest.await(() -> !ShadowLog.getLogsForTag("VerCode").isEmpty()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VerCode"))
            System.out.println("update check: " + item.msg);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Null when the check started nothing, for example when no newer version was found.
        System.out.println("started: " + shadowOf(web.getApplication()).getNextStartedActivity());
    }
}
