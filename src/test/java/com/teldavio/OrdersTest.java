/*
 * Tests the signed-in pages of the drawer activity: past orders, re-ordering into the cart,
 * loyalty stamps, and the about and terms pages. Helpers create a new customer on the test server
 * through the sign-up API and register it with LocalFile. They then place orders by posting the
 * JSON shape the checkout sends, so the pages read real stored orders back. SlidingActivity is
 * opened on a page through its position extra or switched with selectItemFragment. The looper is
 * idled so fragment transactions and server replies have been applied before views are read.
 */
package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naveeds.R;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.Re_Order_Activity;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.contstant.Constant;
import com.teldavio.fragment.AddToCartFragment;
import com.teldavio.fragment.LoginFragment;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Product;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My orders, re-order, loyalty, about and terms, against the stand-in server. */
public class OrdersTest extends ServerTestBase {

    /**
     * The address is stored as fields joined by <>. It is sent both at sign-up and with each
     * order.
     */
    private static final String ADDRESS = "1 High Street<>Flat 2<>AB12<>Testville";
    /**
     * Appended to the phone number and raised on each call, so every signIn in a run sends a
     * different phone number.
     */
    private static int phones;

    /** Registers a new customer on the server (SIGN_UP_API) and signs the app in as that user. */
    private static String signIn() throws Exception {
        String phone = "0770090000" + (phones++);
        String form = "resid=301&pin=1234&phone=" + phone + "&email=a%40b.example&fname=Ann&device=android&gcm_id=x&address="
                + URLEncoder.encode(ADDRESS, "UTF-8");
        // The reply's user object carries the ids and details that registerUser stores locally as
        // the signed-in user.
        JSONObject u = postToServer(Constant.SIGN_UP_API, "application/x-www-form-urlencoded", form).getJSONObject("user");
        new LocalFile(RuntimeEnvironment.getApplication()).registerUser(u.getString("id"), u.getString("customer_id"),
                u.getString("email"), u.getString("fname"), u.getString("address"), u.getString("phno"), false, "15");
        return u.getString("id");
    }

    /** One unit's choices as CheckoutActivity.makeOrder sends them (comma-separated, "" for none). */
    private static JSONObject unit(int qtv, String extras, String prices, String qtys, String option, String opPrice, String spice)
            throws Exception {
        // Option and spice quantities, and the spice price, are filled only when a choice is
        // given. An empty option or spice leaves all of its fields empty.
        return new JSONObject().put("extras", extras).put("extras_price", prices).put("extras_quantity", qtys)
                .put("option", option).put("option_price", opPrice).put("option_quantity", option.isEmpty() ? "" : "1")
                .put("spice_level", spice).put("spice_price", spice.isEmpty() ? "" : "0.00")
                .put("spice_quantity", spice.isEmpty() ? "" : "1").put("product_qtv", qtv);
    }

    private static JSONObject line(String id, String name, String price, JSONObject... units) throws Exception {
        JSONArray extras = new JSONArray();
        for (JSONObject u : units) extras.put(u);
        // The image and thumb URLs point at the test server's own port.
        String img = "http://127.0.0.1:" + server.port() + "/img/" + id + ".png";
        // The line quantity is the number of units passed, so two units give quantity 2. Each
        // unit's product_qtv numbers it within the line.
        return new JSONObject().put("quantity", units.length).put("item_id", id).put("name", name).put("item_price", price)
                .put("item_img", img).put("thumb", img).put("descreption", name).put("extras", extras);
    }

    /** Places an order as makeOrder does: Wings x2 (extras, spices), Tikka Masala (option, spice), Bhaji. */
    private static void placeOrder(String userId) throws Exception {
        // Totals 24.10: wings 2 × 4.95 = 9.90 plus extras 0.50 + 0.75, tikka 8.95 + 0.50, and
        // bhaji 3.50. This matches original_price and total_price below.
        JSONArray items = new JSONArray()
                .put(line("102", "Chicken Wings", "4.95", unit(1, "Extra Dip,Cheese", "0.50,0.75", "1,1", "", "", "Hot"),
                        unit(2, "", "", "", "", "", "Mild")))
                .put(line("201", "Chicken Tikka Masala", "8.95", unit(1, "", "", "", "Egg Fried Rice", "0.50", "Mild")))
                .put(line("101", "Onion Bhaji", "3.50", unit(1, "", "", "", "", "", "")));
        JSONObject user = new JSONObject().put("user_id", userId).put("address", ADDRESS).put("post_id", "1")
                .put("resid", Constant.RES_ID).put("cusid", "").put("comment", ". ").put("isCard", false).put("version", "1.0");
        JSONObject order = new JSONObject().put("promo_prices", "").put("promo_quantity", "").put("promo_name", "")
                .put("original_price", "24.10").put("total_price", "24.10").put("time", "12:30")
                .put("method", Constant.COLLECTION).put("payment", Constant.CASH).put("nonce", "").put("item", items);
        postToServer(Constant.PLACE_ORDER_API, "application/json", new JSONObject().put("user", user).put("order", order).toString());
    }

    /**
     * position selects the drawer page shown first, and setup runs the activity through create,
     * start and resume.
     */
    private static ActivityController<SlidingActivity> page(int position) {
        return Robolectric.buildActivity(SlidingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class).putExtra("position", position)).setup();
    }

    private static Fragment shown(SlidingActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(SlidingActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Builds the cell's view straight from the adapter and returns the drawable resource it was
     * created from, which tells filled stamps from empty ones.
     */
    private static int stamp(GridView grid, int cell) {
        ImageView img = (ImageView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.stamp_img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Opens a page as the drawer does and lets the fragment transaction run. */
    private static void show(SlidingActivity a, int position) {
        a.selectItemFragment(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed out the page offers Login; signed in it lists the past orders, served from the cache until it is cleared. */
    @Test
    public void myOrdersListsPastOrdersFromCache() throws Exception {
        // Page 3 is My Orders. Signed out, it shows a message and a button that opens the login
        // page.
        SlidingActivity a = page(3).get();
        assertEquals("Please Login First", text(a, R.id.msgTxt));
        a.findViewById(R.id.retryBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof LoginFragment);

        String userId = signIn();
        placeOrder(userId);
        show(a, 3);
        final ListView list = (ListView) a.findViewById(R.id.recList);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        // The date is shown as year-month-day hour:minute:second and the price with a pound sign.
        // The count is the number of lines in the order.
        assertTrue(text(row, R.id.txt_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("£24.10", text(row, R.id.txt_price));
        assertEquals("3 items ordered.", text(row, R.id.txt_more_info));

        // The second order is not shown yet, because the page serves the orders it stored earlier,
        // so the count stays 1.
        placeOrder(userId);
        show(a, 3);
        assertEquals(1, ((ListView) a.findViewById(R.id.recList)).getAdapter().getCount());

        // With the stored orders cleared, the next showing fetches from the server and lists both
        // orders.
        new LocalFile(a).addOrderJSONFile(null); // as a placed order or a login does
        show(a, 3);
        final ListView fresh = (ListView) a.findViewById(R.id.recList);
        waitFor(() -> fresh.getAdapter() != null && fresh.getAdapter().getCount() == 2);
    }

    /** A tapped order shows its lines; re-order merges them into the cart and the cart page opens. */
    @Test
    public void reOrderPutsLinesBackIntoCart() throws Exception {
        placeOrder(signIn());
        AppController app = AppController.getInstance();
        // Puts a wings line in the cart with one Cheese extra, so the re-order has to merge into
        // an existing line.
        Product wings = new Product();
        wings.setPId("102");
        wings.setPName("Chicken Wings");
        wings.setProductPrice("4.95");
        wings.setIsExtraAdded(true);
        CartItem inCart = new CartItem();
        inCart.setProduct(wings);
        inCart.setQuantity(1);
        inCart.setExtra(new JSONObject().put("id", "2").put("name", "Cheese").put("quantity", 1).put("price", "0.75").put("product_qtv", 1));
        app.addCartItem(inCart);

        ActivityController<SlidingActivity> sliding = page(3);
        final ListView orders = (ListView) sliding.get().findViewById(R.id.recList);
        waitFor(() -> orders.getAdapter() != null);
        // The tap starts Re_Order_Activity. The drawer activity is paused so that resuming it
        // later runs its resume logic, as returning from that screen would.
        shadowOf(orders).performItemClick(0);
        Intent next = shadowOf(sliding.get()).getNextStartedActivity();
        assertEquals(Re_Order_Activity.class.getName(), next.getComponent().getClassName());
        sliding.pause();

        Re_Order_Activity reOrder = Robolectric.buildActivity(Re_Order_Activity.class, next).setup().get();
        ListView lines = (ListView) reOrder.findViewById(R.id.list_view);
        assertEquals(3, lines.getAdapter().getCount());
        View w = lines.getAdapter().getView(0, null, lines), t = lines.getAdapter().getView(1, null, lines);
        // The wings line has two units. Its extras total 1.25 is 0.50 + 0.75, and its line total
        // 11.15 is 2 × 4.95 + 1.25. The tikka total 9.45 is 8.95 plus its 0.50 option.
        assertEquals("2", text(w, R.id.menu_qtv));
        assertEquals("£1.25", text(w, R.id.extra_price));
        assertEquals("£11.15", text(w, R.id.total_item_price));
        assertEquals("£0.50", text(t, R.id.option_price));
        assertEquals("£9.45", text(t, R.id.total_item_price));

        // Re-order finishes the screen and merges lines by product id. Wings becomes quantity 1 +
        // 2 = 3 with Cheese plus the two re-ordered extras. The new units are numbered after the
        // existing one, so unit 1 becomes product_qtv 2 and unit 2 (Mild) becomes 3.
        reOrder.findViewById(R.id.re_order_btn).performClick();
        assertTrue(reOrder.isFinishing());
        assertEquals(3, app.getAllItemFromCart().size());
        CartItem merged = app.getAllItemFromCart().get(0), tikka = app.getAllItemFromCart().get(1);
        assertEquals(3, merged.getQuantity());
        assertEquals(3, merged.getSelectedExtras().length());
        assertEquals(2, merged.getSelectedExtras().getJSONObject(2).getInt("product_qtv"));
        assertEquals("Mild", merged.getSelectedSpice().getJSONObject(1).getString("name"));
        assertEquals(3, merged.getSelectedSpice().getJSONObject(1).getInt("product_qtv"));
        assertEquals("Egg Fried Rice", tikka.getSelectedOptions().getJSONObject(0).getString("name"));
        assertEquals("Mild", tikka.getSelectedSpice().getJSONObject(0).getString("name"));
        // 29.80 is the earlier cart line (4.95 + 0.75 = 5.70) plus the re-ordered 24.10.
        assertEquals("29.80", app.getTotalValue());

        // Resumed after re-order, the drawer activity shows the cart page, and the badge counts
        // three cart lines.
        sliding.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(sliding.get()) instanceof AddToCartFragment);
        assertEquals("Cart: 3", text(sliding.get(), R.id.cart_count_txt));
    }

    /** Signed out: Login. Signed in: one stamp per order counted, then the reward message at -1. */
    @Test
    public void loyaltyShowsStampsAndReward() throws Exception {
        // Page 6 is loyalty. Signed out, its button reads Login and opens the login page.
        SlidingActivity a = page(6).get();
        assertEquals("Login", text(a, R.id.retryBtn));
        a.findViewById(R.id.retryBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof LoginFragment);

        String userId = signIn();
        placeOrder(userId);
        placeOrder(userId);
        show(a, 6);
        final GridView grid = (GridView) a.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        // After two orders there are five stamp cells: cells 0 and 1 are filled, and cell 2 onward
        // is empty.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(R.drawable.stamp_done, stamp(grid, 1));
        assertEquals(R.drawable.stamp_empty, stamp(grid, 2));
        assertEquals("You have 2 of 5 stamps. Order 5 times and get 10% off your next order.", text(a, R.id.loyalty_response));

        // Three more orders make five. The grid then has no cells, and the discount message is
        // shown instead.
        for (int i = 0; i < 3; i++) placeOrder(userId);
        show(a, 6);
        final GridView full = (GridView) a.findViewById(R.id.grid);
        waitFor(() -> full.getAdapter() != null);
        assertEquals(0, full.getAdapter().getCount());
        assertEquals("Congratulation you have avail 10% discount on your order", text(a, R.id.loyalty_response));
    }

    @Test
    public void aboutAndTermsShowTheirText() throws Exception {
        // Pages 7 and 8 load the about and terms strings into the same WebView through
        // loadDataWithBaseURL.
        SlidingActivity a = page(7).get();
        assertEquals(a.getString(R.string.about_txt),
                shadowOf((WebView) a.findViewById(R.id.contents)).getLastLoadDataWithBaseURL().data);
        show(a, 8);
        assertEquals(a.getString(R.string.term_txt),
                shadowOf((WebView) a.findViewById(R.id.contents)).getLastLoadDataWithBaseURL().data);
    }
}
