/*
 * Checks the consent dialog shown when MainActivity is first set up. Agreeing stores yinsixieyi in
 * the Auto650 preferences, so a later start shows no new dialog; refusing finishes the activity.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The privacy consent on the first start. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Test
    public void agreeingIsStoredAndNotAskedAgain() {
        // Pins the SDK level that Robolectric runs these tests on.
        assertEquals(35, Build.VERSION.SDK_INT);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tongyi).performClick();
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("Auto650", Context.MODE_PRIVATE).getBoolean("yinsixieyi", false));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog is still the one that agreeing dismissed, so the second start showed
        // no dialog of its own.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertFalse(consent.isShowing());
    }

    @Test
    public void refusingLeavesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tuichu).performClick();
        assertTrue(activity.isFinishing());
    }
}
