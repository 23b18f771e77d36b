package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.naveeds.R;
import com.teldavio.activity.MainActivity;
import com.teldavio.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ServerTestBase {

    @Test
    public void launcherLoadsSettingsAndOpensHome() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("OPEN", ((TextView) home.findViewById(R.id.delivery_statusTxt)).getText().toString());
        assertEquals("00:00 To 23:59", ((TextView) home.findViewById(R.id.delivery_time)).getText().toString());
    }
}
