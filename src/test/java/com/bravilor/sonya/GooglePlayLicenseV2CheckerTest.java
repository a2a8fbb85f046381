/*
 * Tests which package names get the license check and what a refusal does. For the premium package
 * the app opens its market page and finishes. Other packages are not checked and log nothing under
 * the license tag. Calling Fini before the answer suppresses the market page. A second check
 * discards the first instance's helper.
 */
package com.bravilor.sonya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class GooglePlayLicenseV2CheckerTest extends AppHarness {

    static void awaitAnswer() {
        // Runs posted main-looper work for one simulated second so the license answer is handled
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void premiumBuildIsRefusedAndShowsThePaywall() {
        MainActivity activity = start("com.bravilor.sonya.full");
        // The activity stays open right after start, so the refusal comes from the later answer
        // and not from startup.
        assertFalse(activity.isFinishing());
        awaitAnswer();
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.bravilor.sonya.full", paywall.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherBuildsAreNotChecked() {
        for (String name : new String[] {"com.bravilor.sonya", "com.bravilor.sonya.giveaway.full", "com.bravilor.sonya.amzn.full"}) {
            MainActivity activity = start(name);
            awaitAnswer();
            // Each of these names must leave the activity running after the answer time has
            // passed.
            assertFalse(name, activity.isFinishing());
        }
        assertTrue(ShadowLog.getLogsForTag("[LVL2]").isEmpty());
    }

    @Test
    public void refusalAfterFiniFinishesWithoutPaywall() {
        MainActivity activity = start("com.bravilor.sonya.full");
        GooglePlayLicenseV2Checker.Fini();
        awaitAnswer();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondCheckDropsTheFirstHelper() {
        start("com.bravilor.sonya.full");
        Object first = ReflectionHelpers.getStaticField(GooglePlayLicenseV2Checker.class, "m_Instance");
        GooglePlayLicenseV2Checker.CheckLicense();
        // The first instance loses its helper and is replaced, so an earlier check can't answer
        // into the new one.
        assertNull(ReflectionHelpers.getField(first, "m_licensingServiceHelper"));
        assertNotSame(first, ReflectionHelpers.getStaticField(GooglePlayLicenseV2Checker.class, "m_Instance"));
    }
}
