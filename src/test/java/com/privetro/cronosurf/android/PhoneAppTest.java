package com.privetro.cronosurf.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.FakeGL;

@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    @Test
    public void startDrawsTheFaceAndRemovesTheLogo() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertNotNull(launcher.logoView.getParent());
        FakeGL.run(480, 800, 3);
        ShadowLooper.idleMainLooper();
        assertNull(launcher.logoView.getParent());
    }
}
