/*
 * Exercises the launcher and home screen against the test server. It covers the settings loaded by
 * the splash screen, open or closed status for delivery and collection, and the not-taking-orders
 * alert that locks the tiles. It also covers the tiles that open the drawer activity, the call
 * button's permission flow, the postcode dialog, and the network error with retry. startHome runs
 * the splash until it finishes and builds the home activity from the intent it started. Tests
 * change the shared seed or the base URL and restore them in finally blocks, so later tests see
 * the defaults.
 */
package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.naveeds.R;
import com.teldavio.activity.MainActivity;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.activity.SplashActivity;
import com.teldavio.contstant.Constant;
import com.teldavio.fragment.Category_Fragment;
import com.teldavio.fragment.MyOrderFragment;

import java.net.ServerSocket;
import java.time.LocalTime;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends ServerTestBase {

    /** Starts the launcher, waits for it to open the home screen, and shows that screen. */
    private static MainActivity startHome() throws Exception {
        // The splash finishes only after its server reply arrives. Its next intent is then checked
        // to be the home screen.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** A finger down and up on the view, so a view that is not clickable ignores it. */
    private static void tap(View v) {
        // Unlike performClick, a dispatched down and up fire a click only when the view is
        // clickable and enabled, which is how locked tiles are told apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherLoadsSettingsAndOpensHome() throws Exception {
        // collection hours that leave out the present hour
        JSONObject collection = server.seed().getJSONObject("collection");
        // Collection runs from two to three hours after the current hour, wrapping past midnight,
        // so the present hour is never inside it. At 23:xx, for example, the window is 01:00 to
        // 02:00.
        int h = LocalTime.now().getHour();
        String start = String.format("%02d:00", (h + 2) % 24), end = String.format("%02d:00", (h + 3) % 24);
        collection.put("start_time", start).put("end_time", end);
        try {
            MainActivity home = startHome();
            assertEquals("12 Example Street, Testville, AB12 3CD", text(home, R.id.addressTxt));
            // Delivery keeps the seed's all-day hours and shows OPEN, while collection shows
            // CLOSED with the shifted window.
            assertEquals("OPEN", text(home, R.id.delivery_statusTxt));
            assertEquals("00:00 To 23:59", text(home, R.id.delivery_time));
            assertEquals("CLOSED", text(home, R.id.collection_statusTxt));
            assertEquals(start + " to " + end, text(home, R.id.collection_time));
            assertEquals(View.GONE, home.findViewById(R.id.alert_txt).getVisibility());
        } finally {
            collection.put("start_time", "00:00").put("end_time", "23:59");
        }
    }

    @Test
    public void notTakingOrdersBlinksAlertAndLocksTiles() throws Exception {
        JSONObject common = server.seed().getJSONObject("common");
        // With takeaway_status set to no, the home screen shows an alert whose animation repeats
        // forever and leaves the order tiles unclickable, so taps start nothing.
        common.put("takeaway_status", "no");
        try {
            MainActivity home = startHome();
            TextView alert = (TextView) home.findViewById(R.id.alert_txt);
            assertEquals(View.VISIBLE, alert.getVisibility());
            assertEquals("Alert: We are not taking orders at the moment.", alert.getText().toString());
            assertEquals(Animation.INFINITE, alert.getAnimation().getRepeatCount());
            tap(home.findViewById(R.id.layout_orderfood));
            tap(home.findViewById(R.id.layout_myorder));
            assertNull(shadowOf(home).getNextStartedActivity());
            assertFalse(home.isFinishing());
        } finally {
            common.put("takeaway_status", "yes");
        }
    }

    @Test
    public void orderFoodAndMyOrdersTilesOpenTheirPages() throws Exception {
        int[] tiles = {R.id.layout_orderfood, R.id.layout_myorder};
        Class<?>[] pages = {Category_Fragment.class, MyOrderFragment.class};
        // Each tile starts SlidingActivity with a page position, 1 for Order Food and 3 for My
        // Orders, and finishes the home screen. Building that activity shows the matching
        // fragment.
        for (int i = 0; i < 2; i++) {
            MainActivity home = startHome();
            tap(home.findViewById(tiles[i]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i == 0 ? 1 : 3, next.getIntExtra("position", -1));
            assertTrue(home.isFinishing());
            SlidingActivity sliding = Robolectric.buildActivity(SlidingActivity.class, next).setup().get();
            assertEquals(pages[i], sliding.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void callTileAsksPermissionThenDials() throws Exception {
        MainActivity home = startHome();
        // The first tap only requests CALL_PHONE. Robolectric records the request as a started
        // activity with the request-permissions action.
        tap(home.findViewById(R.id.layout_callnow));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());

        // Once the grant is delivered back, the activity starts an ACTION_CALL intent for the
        // constant phone number.
        shadowOf(home).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Constant.PHONE_NUMBER, call.getDataString());
    }

    @Test
    public void areaButtonListsPostcodes() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.btn_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.postCode_listView);
        // Lists three delivery areas with their charges in seed order, and clicking a row closes
        // the dialog.
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = {{"AB12", "£1.00"}, {"AB13", "£1.50"}, {"AB14 5", "£2.00"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.postcode_txt)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.postcode_price_txt)).getText().toString());
        }
        list.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void launcherShowsErrorAndRetriesWhenServerIsDown() throws Exception {
        String url = Constant.BASE_URL;
        int closedPort;
        // Binding port 0 on loopback and then closing the socket leaves a port number with nothing
        // listening, so requests to it fail to connect.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Constant.BASE_URL = "http://127.0.0.1:" + closedPort + "/API/";
        final SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> splash.findViewById(R.id.retryLyt).getVisibility() == View.VISIBLE);
        } finally {
            // BASE_URL is restored before Retry, so the retried request reaches the running server
            // and the splash moves on to the home screen.
            Constant.BASE_URL = url;
        }
        assertEquals("Network Error: please check your internet connection", text(splash, R.id.msgTxt));
        assertFalse(splash.isFinishing());

        splash.findViewById(R.id.retryBtn).performClick();
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
