/*
 * Checks CheckoutActivity end to end against the test server: prices and discounts, collection and
 * delivery charges, payment choice, order time, placing orders and recovering from errors. Each
 * test first signs up a customer through the app's own NetworkLoader and stores it in LocalFile.
 * launch() runs SplashActivity beforehand so the server settings that checkout reads are stored.
 * The cart is filled in AppController one unit at a time before the activity opens. Tests that
 * change the shared server seed or Constant.BASE_URL restore it in a finally. For card payment,
 * checkout fetches a client token and starts BraintreePaymentActivity for a result, which the
 * tests deliver back with receiveResult.
 */
package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.naveeds.R;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.CheckoutActivity;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.activity.SplashActivity;
import com.teldavio.contstant.Constant;
import com.teldavio.fragment.LoyaltyFragment;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Extra;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Spice;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends ServerTestBase {

    /**
     * The result-Intent key under which cardOrderThroughBraintree hands back a payment method
     * nonce.
     */
    private static final String NONCE = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";
    /**
     * Incremented on every sign-up, so each customer created in one run gets a different phone
     * number.
     */
    private static int phones;

    /** The launcher stores the server's settings. */
    private static void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes only after its work is done, so waiting for isFinishing ensures the
        // server settings are stored before checkout is opened.
        waitFor(splash::isFinishing);
        shadowOf(splash).getNextStartedActivityForResult(); // MainActivity
    }

    /** Launches, then a new customer signs up on the server and is stored as ProfileFragment stores it. */
    private static LocalFile signUp(String postcode) throws Exception {
        launch();
        // Posts the sign-up form to the server, with the address parts joined by "<>" and the
        // postcode as the third part.
        JSONObject r = post(Constant.SIGN_UP_API, "pin", "1234", "resid", Constant.RES_ID, "phone", "07700900" + (++phones),
                "email", "ann@example.com", "address", "1 High St<>Flat 2<>" + postcode + "<>Testville",
                "fname", "Ann", "device", "Android", "gcm_id", "gcm");
        JSONObject u = r.getJSONObject("user");
        LocalFile local = new LocalFile(RuntimeEnvironment.getApplication());
        // Stores the customer, the first-order flag and the order discount from the reply, in the
        // argument order registerUser takes.
        local.registerUser(u.getString("id"), u.getString("customer_id"), u.getString("email"), u.getString("fname"),
                u.getString("address"), u.getString("phno"), r.getBoolean("is_first_order"), r.getString("order_discount"));
        return local;
    }

    private static JSONObject post(String api, String... kv) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        // The callbacks run asynchronously, so the reply is parked in a one-element array that
        // waitFor polls. An error reply is a String, and the cast below then fails with
        // ClassCastException.
        final Object[] reply = new Object[1];
        new NetworkLoader(RuntimeEnvironment.getApplication(), map, new DownloadResponse() {
            public void successResponse(JSONObject obj) { reply[0] = obj; }
            public void errorResponse(String response) { reply[0] = response; }
        }).requestForDownload(api, "");
        waitFor(() -> reply[0] != null);
        return (JSONObject) reply[0];
    }

    /** Adds units one at a time, as the menu screens do (each unit with the given extra, if any). */
    private static void addToCart(String id, String price, int units, Extra extra) {
        Product p = new Product();
        p.setPId(id);
        p.setPName("Item " + id);
        p.setProductPrice(price);
        p.setProductImage("img/" + id + ".png");
        p.setPDescription("d");
        p.setIsExtraAdded(extra != null);
        AppController app = AppController.getInstance();
        CartItem item = new CartItem();
        item.setProduct(p);
        // The line is added empty, and the loop below raises it to 1, 2, … units.
        app.addCartItem(item);
        List<Extra> extras = extra == null ? new ArrayList<Extra>() : Collections.singletonList(extra);
        // Each call sets the new quantity and gives that unit the same extras, looking the line's
        // position up afresh. Two units with a 0.50 extra therefore carry the extra twice.
        for (int i = 1; i <= units; i++)
            app.updateItemAtCurPos(app.findCurPosOfItem(id), i, extras, new ArrayList<OptionInfo>(), new ArrayList<Spice>());
    }

    private static CheckoutActivity open() {
        return Robolectric.buildActivity(CheckoutActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the card screen the checkout starts after fetching a client token. */
    private static Intent payment(Activity a) throws Exception {
        // Checkout starts the card screen only after its token request returns, hence the wait
        // before the Intent is taken.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BraintreePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertFalse(pay.getStringExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN").isEmpty());
        return pay;
    }

    @Test
    public void totalsAndDiscounts() throws Exception {
        // The first order gets 15% off: 2 × 3.50 = 7.00 becomes 5.95.
        LocalFile local = signUp("AB12 3CD");
        addToCart("101", "3.50", 2, null);
        CheckoutActivity a = open();
        assertEquals("15%", text(a, R.id.discountVal));
        assertEquals("7.00", text(a, R.id.original_price_txt));
        assertEquals("£5.95", text(a, R.id.price_txt));

        // The cart is not cleared between opens, so it now holds 7.00 + 3 × 11.50 = 41.50. That is
        // over the 30.00 limit, and 10% off gives 37.35.
        local.setFirstOrder(false);
        addToCart("203", "11.50", 3, null);
        a = open();
        assertEquals("10%", text(a, R.id.discountVal));
        assertEquals("£30.00", text(a, R.id.discountLimit));
        assertEquals("£37.35", text(a, R.id.price_txt));

        AppController.getInstance().clearCartAfterOrder();
        addToCart("101", "3.50", 2, null);
        a = open();
        // After clearing the cart, 7.00 is under the limit, so no discount shows and the full
        // price is charged.
        assertFalse(shown(a, R.id.discountLimitValLyt));
        assertEquals("£7.00", text(a, R.id.price_txt));
    }

    @Test
    public void collectionAndDelivery() throws Exception {
        LocalFile local = signUp("AB12 3CD");
        local.setFirstOrder(false);
        addToCart("101", "3.50", 2, null);
        CheckoutActivity a = open();
        click(a, R.id.collection_btn);
        // After collection_btn the total adds 1.00 for the area and the 2.50 shown as the limit
        // value: 7.00 + 1.00 + 2.50 = 10.50. delivery_btn takes both away again.
        assertEquals("£2.50", text(a, R.id.limitVal));
        assertEquals("£1.00", text(a, R.id.areaChargesTxt));
        assertEquals("£10.50", text(a, R.id.price_txt));
        click(a, R.id.delivery_btn);
        assertFalse(shown(a, R.id.area_delivery_lyt));
        assertEquals("£7.00", text(a, R.id.price_txt));

        local.updatePostalCode("ZZ99 1AA");
        a = open();
        click(a, R.id.collection_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText code = d.findViewById(R.id.edit_code);
        View ok = d.findViewById(R.id.codeBtn);
        // Each pair is a typed code and the error the OK button must set: empty, malformed, and
        // well formed but outside the served areas.
        String[][] tries = {{"", "field is empty"}, {"AB1", "Invalid Code"}, {"ZZ99 1AA", "Kindly select our correct delivery area!"}};
        for (String[] t : tries) {
            code.setText(t[0]);
            ok.performClick();
            assertEquals(t[1], String.valueOf(code.getError()));
        }
        ListView list = d.findViewById(R.id.postCode_listView);
        // Picking list position 2 fills the field with "AB14 5", to which the test appends the
        // rest of the code.
        list.performItemClick(null, 2, 2);
        assertEquals("AB14 5", code.getText().toString());
        code.append("XY");
        ok.performClick();
        assertFalse(d.isShowing());
        // The stored code loses its space, and this area charges 2.00: 7.00 + 2.00 + 2.50 = 11.50.
        assertEquals("AB145XY", local.getPostalCode());
        assertTrue(shown(a, R.id.delivery_btn));
        assertEquals("£2.00", text(a, R.id.areaChargesTxt));
        assertEquals("£11.50", text(a, R.id.price_txt));

        // no stored postcode: the dialog asks for one
        local.updatePostalCode("");
        a = open();
        click(a, R.id.collection_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cashAndCard() throws Exception {
        // The seed's "common" settings object is changed in place below and put back afterwards.
        JSONObject common = server.seed().getJSONObject("common");
        LocalFile local = signUp("AB12 3CD");
        local.setFirstOrder(false);
        addToCart("101", "3.50", 2, null);
        CheckoutActivity a = open();
        // Choosing this option adds a 0.50 card charge, giving 7.50. No saved-card question is
        // shown for a newly signed-up customer.
        click(a, R.id.cash_btn);
        assertEquals("£0.50", text(a, R.id.cardchargesVal));
        assertEquals("£7.50", text(a, R.id.price_txt));
        assertNull(ShadowDialog.getLatestDialog());
        click(a, R.id.card_btn);
        // card_btn hides the charge row and restores the 7.00 total.
        assertFalse(shown(a, R.id.cardLyt));
        assertEquals("£7.00", text(a, R.id.price_txt));

        // a saved card the server does not know: paying with it gets 417, which asks for card details again
        local.updateCusId("cus_expired");
        a = open();
        click(a, R.id.cash_btn);
        // With a stored customer id, cash_btn asks whether to enter a new card, and "No" keeps the
        // saved one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        click(a, R.id.place_order_btn);
        payment(a);
        assertEquals("Please enter your card details", ShadowToast.getTextOfLatestToast());

        // The option is read at launch, so the splash runs again to store "sandbox". The finally
        // restores "production" in the seed for later tests.
        common.put("payment_option", "sandbox");
        try {
            launch();
            a = open();
            click(a, R.id.cash_btn);
            assertTrue(shown(a, R.id.cash_btn));
            assertFalse(shown(a, R.id.cardLyt));
            // In this mode the card charge row stays hidden and a message is shown instead.
            assertEquals(a.getString(R.string.card_msg), ShadowToast.getTextOfLatestToast());
        } finally {
            common.put("payment_option", "production");
        }
    }

    @Test
    public void orderTime() throws Exception {
        JSONObject hours = server.seed().getJSONObject("collection");
        // The narrow hours apply only while signUp launches the splash, which stores them; the
        // seed is put back at once.
        hours.put("start_time", "11:00").put("end_time", "22:00");
        try {
            signUp("AB12 3CD");
        } finally {
            hours.put("start_time", "00:00").put("end_time", "23:59");
        }
        addToCart("101", "3.50", 2, null);
        CheckoutActivity a = open();
        // 12:05 lies inside 11:00–22:00 and is kept. 08:15 and 03:00 are refused with the hours
        // message, leaving the shown time unchanged.
        int[][] times = {{12, 5}, {8, 15}, {3, 0}};
        for (int[] t : times) {
            click(a, R.id.adjustTime);
            TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
            d.updateTime(t[0], t[1]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("12:05", text(a, R.id.timeFragment));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Collection is available from 11:00 to 22:00"));
        // After a refused time the place-order button is hidden.
        assertFalse(shown(a, R.id.place_order_btn));
    }

    @Test
    public void cashOrderThanksAndLoyalty() throws Exception {
        LocalFile local = signUp("AB12 3CD");
        // A stored order file is set before placing the order and must be gone afterwards.
        local.addOrderJSONFile("{\"items\":[]}");
        Extra dip = new Extra();
        dip.setExtraId("1");
        dip.setExtraName("Extra Dip");
        dip.setExtraPrice("0.50");
        dip.setExtraQtv(1);
        addToCart("101", "3.50", 2, null);
        addToCart("102", "4.95", 1, dip);
        // A paused cart page stands behind checkout so that its resume after the order can be
        // checked.
        ActivityController<SlidingActivity> home =
                Robolectric.buildActivity(SlidingActivity.class, new Intent().putExtra("position", 2)).setup().pause();
        CheckoutActivity a = open();
        click(a, R.id.place_order_btn);
        waitFor(() -> shown(a, R.id.confirmationLyt));
        assertEquals("Cash", text(a, R.id.txt_payment_type_value));
        // 2 × 3.50 + 4.95 + 0.50 = 12.45, and 15% first-order discount gives 10.5825, shown as
        // 10.58.
        assertEquals("£10.58", text(a, R.id.txt_total_amount_value));
        assertEquals("Collection", text(a, R.id.txt_estimatetime_value));
        assertTrue(text(a, R.id.txt_continue_app).endsWith("Collection at " + text(a, R.id.txt_order_delivery_value) + "."));
        assertTrue(AppController.getInstance().getAllItemFromCart().isEmpty());
        // A placed order clears the cart and the first-order flag.
        assertFalse(local.isFirstOrder());
        assertNull(local.getOrderJSONFile());

        // The server's order list returns the order just placed, and its lines keep their quantity
        // and extra names.
        JSONObject order = post(Constant.MY_ORDER_API, "userid", local.getUserId()).getJSONArray("items").getJSONObject(0);
        assertEquals("10.58", order.getString("order_price"));
        JSONArray lines = order.getJSONArray("item");
        assertEquals("2", lines.getJSONObject(0).getString("item_quantity"));
        assertEquals("Extra Dip", lines.getJSONObject(1).getJSONArray("extra_sel").getJSONObject(0).getString("extra_value"));

        click(a, R.id.continue_btn);
        assertTrue(a.isFinishing());
        // After continue finishes checkout, resuming the cart page switches it to the loyalty
        // screen.
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoyaltyFragment);
    }

    @Test
    public void cardOrderThroughBraintree() throws Exception {
        LocalFile local = signUp("AB12 3CD");
        local.setFirstOrder(false);
        addToCart("101", "3.50", 2, null);
        CheckoutActivity a = open();
        click(a, R.id.cash_btn);
        // With the card charge the total is 7.50. Placing the order starts the card screen instead
        // of sending the order.
        click(a, R.id.place_order_btn);
        Intent pay = payment(a);
        // the billing stand-in answers unpaid
        BraintreePaymentActivity bt = Robolectric.buildActivity(BraintreePaymentActivity.class, pay).setup().get();
        // The activity built from the Intent reports a result that is not a payment, and the order
        // button comes back.
        shadowOf(a).receiveResult(pay, shadowOf(bt).getResultCode(), shadowOf(bt).getResultIntent());
        assertTrue(shown(a, R.id.place_order_btn));
        // a paid answer, given only here by the test
        click(a, R.id.place_order_btn);
        pay = payment(a);
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra(NONCE, "test-nonce"));
        waitFor(() -> shown(a, R.id.confirmationLyt));
        assertEquals("Credit", text(a, R.id.txt_payment_type_value));
        assertEquals("£7.50", text(a, R.id.txt_total_amount_value));
        // A paid order stores the customer id returned by the server.
        assertTrue(local.getCusId().startsWith("cus"));

        // the card is now saved: the next order asks, and "No" pays with it without the card screen
        addToCart("101", "3.50", 2, null);
        CheckoutActivity b = open();
        click(b, R.id.cash_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        click(b, R.id.place_order_btn);
        waitFor(() -> shown(b, R.id.confirmationLyt));
        // Answering "No" pays with the saved card, so no card screen is started.
        assertNull(shadowOf(b).peekNextStartedActivityForResult());
    }

    @Test
    public void serverErrorThenRetry() throws Exception {
        signUp("AB12 3CD");
        addToCart("101", "3.50", 2, null);
        CheckoutActivity a = open();
        String base = Constant.BASE_URL;
        // Pointing the base URL at a path the server does not serve makes the order request fail.
        // The finally restores it even if the retry view never shows.
        Constant.BASE_URL = base.replace("/API/", "/down/");
        try {
            click(a, R.id.place_order_btn);
            waitFor(() -> shown(a, R.id.retryLyt));
        } finally {
            Constant.BASE_URL = base;
        }
        assertEquals("Server Error: please try again. Server is not responding", text(a, R.id.msgTxt));

        // a reply without a code is shown as an error too
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bare.start();
        Constant.BASE_URL = "http://127.0.0.1:" + bare.getAddress().getPort() + "/API/";
        try {
            click(a, R.id.retryBtn);
            waitFor(() -> shown(a, R.id.retryLyt));
        } finally {
            Constant.BASE_URL = base;
            bare.stop(0);
        }
        // The message text is the app's own string, compared exactly.
        assertEquals("Unknow Exception in network", text(a, R.id.msgTxt));
        click(a, R.id.retryBtn);
        waitFor(() -> shown(a, R.id.confirmationLyt));
        // With the real base URL back, retry succeeds, and the total is the first-order price:
        // 7.00 less 15% = 5.95.
        assertEquals("£5.95", text(a, R.id.txt_total_amount_value));
    }
}
