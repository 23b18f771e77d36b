/*
 * Drives the menu screens in Robolectric against the local test server that ServerTestBase starts.
 * It covers the category list, sub-categories, product rows with their cart buttons, the extras
 * dialog, the product detail screen, error retry and the daily category cache. Small helpers find
 * a list row (scrolling when needed), tap it or a button inside it, open a product menu by id, and
 * read a cart line by product id. Tests change the server's shared seed JSON in place and put it
 * back in finally blocks, so later tests in the class see the defaults. The cart is read through
 * AppController.getInstance().
 */
package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naveeds.R;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.AnimateToolbar;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.activity.Sub_Cat_Activity;
import com.teldavio.activity.Sub_Item_Activity;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.CategoryObject;
import com.teldavio.objects.Product;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Menu and products (issue 7): categories, sub-categories, product rows, the extras dialog, product detail. */
public class MenuTest extends ServerTestBase {

    /**
     * Returns the on-screen view for adapter position pos. It first drains the main looper so
     * pending layout and replies are applied, and scrolls with setSelection when pos lies past the
     * last visible row. ListView keeps views only for visible rows, so the child index is pos
     * minus the first visible position: with rows 3 to 8 visible, pos 5 is child 2. Scrolling is
     * only forward, so a position above the first visible row is not brought into view.
     */
    private static View row(ListView list, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        if (pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static void tapRow(ListView list, int pos) {
        // performItemClick goes straight to the list's item click listener with the row view and
        // its id, as a real tap would deliver them.
        list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
    }

    /**
     * Clicks a button inside a row rather than the row itself. It then idles the looper so
     * handlers that post work, such as adapter refreshes, have run before the test reads the row
     * again.
     */
    private static void tap(ListView list, int pos, int viewId) {
        row(list, pos).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView categoryList(SlidingActivity sliding, int count) throws Exception {
        final ListView list = (ListView) sliding.findViewById(R.id.recList);
        // The list fills from an asynchronous server reply, so this waits until it has an adapter
        // holding exactly the expected number of categories. A wrong count fails once the waitFor
        // deadline passes.
        waitFor(() -> list.getAdapter() != null && list.getCount() == count);
        return list;
    }

    private static String catName(ListView list, int pos) {
        return ((CategoryObject) list.getItemAtPosition(pos)).getCat_name();
    }

    /**
     * Checks getChildCount rather than getCount, so rows are also laid out before callers look at
     * them.
     */
    private static Sub_Cat_Activity openMenu(Intent intent) throws Exception {
        Sub_Cat_Activity a = Robolectric.buildActivity(Sub_Cat_Activity.class, intent).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.quickreturn_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return a;
    }

    private static Sub_Cat_Activity openMenu(String menuid) throws Exception {
        return openMenu(new Intent(RuntimeEnvironment.getApplication(), Sub_Cat_Activity.class).putExtra("menuid", menuid));
    }

    private static ListView products(Activity a) {
        return (ListView) a.findViewById(R.id.quickreturn_list);
    }

    /**
     * findCurPosOfItem maps a product id to its index in the cart list, which then selects the
     * CartItem.
     */
    private static CartItem line(String pid) {
        AppController app = AppController.getInstance();
        return app.getAllItemFromCart().get(app.findCurPosOfItem(pid));
    }

    @Test
    public void categoriesToSubCategoriesToProducts() throws Exception {
        SlidingActivity sliding = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        // Position 0 opens a product menu directly, while position 1 has sub-categories and opens
        // Sub_Item_Activity instead.
        ListView cats = categoryList(sliding, 3);
        assertEquals("Mains", catName(cats, 1));

        tapRow(cats, 0);
        Intent starters = shadowOf(sliding).getNextStartedActivity();
        assertEquals(Sub_Cat_Activity.class.getName(), starters.getComponent().getClassName());
        assertEquals("1", starters.getStringExtra("menuid"));

        tapRow(cats, 1);
        Intent mains = shadowOf(sliding).getNextStartedActivity();
        assertEquals(Sub_Item_Activity.class.getName(), mains.getComponent().getClassName());
        // Robolectric only records a started intent, so the sub-category screen is built from it
        // by hand.
        Sub_Item_Activity sub = Robolectric.buildActivity(Sub_Item_Activity.class, mains).setup().get();
        ListView subs = (ListView) sub.findViewById(R.id.recList);
        assertEquals(2, subs.getCount());
        assertEquals("Curries", catName(subs, 0));
        assertEquals("Grills", catName(subs, 1));

        tapRow(subs, 0);
        Intent curries = shadowOf(sub).getNextStartedActivity();
        assertEquals("21", curries.getStringExtra("menuid"));
        // Prices are shown with a pound sign, such as £5.60 for the second curry.
        ListView list = products(openMenu(curries));
        assertEquals(2, list.getCount());
        assertEquals("Chicken Tikka Masala", ((TextView) row(list, 0).findViewById(R.id.menu_name)).getText().toString());
        assertEquals("£5.60", ((TextView) row(list, 1).findViewById(R.id.menu_price)).getText().toString());
    }

    @Test
    public void plainProductAddedTwiceAndRemoved() throws Exception {
        // Menu 1 is the one that category position 0 opens, and its first row is product 101.
        ListView list = products(openMenu("1"));
        tap(list, 0, R.id.addToCart);
        tap(list, 0, R.id.addToCart);
        AppController app = AppController.getInstance();
        assertEquals(1, app.getAllItemFromCart().size());
        // Adding the same plain product twice raises the quantity of one cart line instead of
        // adding a second line. The total 7.00 is two units of a 3.50 product.
        assertEquals(2, app.getItemQuantity("101"));
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.vMenu_qtv)).getText().toString());
        assertEquals("7.00", app.getTotalValue());

        // The cross button takes one unit away. At zero the line leaves the cart and the row's
        // quantity badge is hidden.
        tap(list, 0, R.id.vMenu_cross_btn);
        assertEquals(1, app.getItemQuantity("101"));
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.vMenu_qtv)).getText().toString());
        tap(list, 0, R.id.vMenu_cross_btn);
        assertFalse(app.isItemAdded("101"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.vMenu_qtv).getVisibility());
    }

    @Test
    public void productWithExtraOptionAndSpiceThroughDialog() throws Exception {
        // Adds a spice list and a second option group to the first product of menu 22 before the
        // menu is opened, so the dialog has one row per header and choice.
        JSONObject grill = server.seed().getJSONObject("menus").getJSONArray("22").getJSONObject(0)
                .put("spice", new JSONArray().put(new JSONObject().put("spice_name", "Hot")));
        // a second option group of the same deal
        grill.getJSONArray("options").put(new JSONObject().put("option_name", "Side").put("deal_id", "2").put("option",
                new JSONArray().put(new JSONObject().put("name", "Chips").put("option_price", "0.00"))
                        .put(new JSONObject().put("name", "Salad").put("option_price", "0.00"))));
        Sub_Cat_Activity a = openMenu("22");
        // a product with extras, options and spice can be passed on serialized
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(products(a).getItemAtPosition(0));
        // For this product, the add button does not go straight to the cart. It opens the extras
        // dialog fragment tagged Extra Dialog.
        tap(products(a), 0, R.id.addToCart);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Extra Dialog");
        ListView extras = (ListView) dialog.getView().findViewById(R.id.extras_lists);
        // Rows 1 and 2 are the two option groups, row 4 is the Naan extra and row 6 is the Hot
        // spice.
        assertEquals(7, extras.getCount()); // Options, Sauce, Side, Extras, Naan, Spice, Hot

        // Tapping an option group row opens a separate dialog listing that group's choices.
        // Picking one closes it and writes the choice's name into the group row.
        tapRow(extras, 1);
        Dialog meals = ShadowDialog.getLatestDialog();
        ListView deals = (ListView) meals.findViewById(R.id.mList);
        assertEquals("£0.20", ((TextView) row(deals, 1).findViewById(R.id.deal_price)).getText().toString());
        tapRow(deals, 1);
        assertFalse(meals.isShowing());
        assertEquals("Chilli", ((TextView) row(extras, 1).findViewById(R.id.option_name)).getText().toString());
        // the second group picked, then picked again
        for (int pick = 0; pick < 2; pick++) {
            // Each pass reopens the Side group. The second pick replaces the first, so only Salad
            // is stored for that group.
            tapRow(extras, 2);
            tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mList), pick);
        }

        // The plus button counts units of the extra inside the dialog only. Nothing reaches the
        // cart until the dialog's add button is pressed.
        tap(extras, 4, R.id.extra_add);
        assertEquals("1", ((TextView) row(extras, 4).findViewById(R.id.extra_qtv)).getText().toString());
        tap(extras, 6, R.id.spice_radio);
        // Confirming removes the dialog fragment and adds one cart line for product 203, carrying
        // the chosen extra, both options and the spice.
        dialog.getView().findViewById(R.id.addToCartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(a.getSupportFragmentManager().findFragmentByTag("Extra Dialog"));
        CartItem item = line("203");
        assertEquals(1, item.getQuantity());
        JSONObject extra = item.getSelectedExtras().getJSONObject(0);
        assertEquals("Naan", extra.getString("name"));
        assertEquals(1, extra.getInt("quantity"));
        JSONObject option = item.getSelectedOptions().getJSONObject(0);
        assertEquals("Chilli", option.getString("name"));
        // The stored option carries an id as well as its name.
        assertEquals("2", option.getString("id"));
        assertEquals("Salad", item.getSelectedOptions().getJSONObject(1).getString("name"));
        assertEquals("Hot", item.getSelectedSpice().getJSONObject(0).getString("name"));
        assertEquals("13.20", AppController.getInstance().getTotalValue());
        assertEquals("1", ((TextView) row(products(a), 0).findViewById(R.id.vMenu_qtv)).getText().toString());
    }

    @Test
    public void productDetailAddToCartAddsThatProduct() throws Exception {
        // Tapping the second drink row opens the product detail screen for a result instead of
        // adding the product.
        Sub_Cat_Activity a = openMenu("3");
        tapRow(products(a), 1);
        Intent detailIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(detailIntent.getBooleanExtra("flag", false));
        AnimateToolbar detail = Robolectric.buildActivity(AnimateToolbar.class, detailIntent).setup().get();
        assertEquals("Mango Lassi", ((TextView) detail.findViewById(R.id.menu_name)).getText().toString());
        View add = detail.findViewById(R.id.addToCartBtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // The detail screen does not touch the cart itself. It finishes with RESULT_OK and the row
        // position, and the menu adds the product when it gets the result.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1, result.getIntExtra("position", -1));

        // The result is fed back by hand with the same request intent. After the looper runs, only
        // product 302 at position 1 is in the cart, not 301 at position 0, and that row's Product
        // is marked as added.
        shadowOf(a).receiveResult(detailIntent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppController.getInstance().getItemQuantity("302"));
        assertFalse(AppController.getInstance().isItemAdded("301"));
        assertTrue(((Product) products(a).getItemAtPosition(1)).getIsProductAdded());
    }

    @Test
    public void menuErrorShowsRetryThatReloads() throws Exception {
        JSONObject menus = server.seed().getJSONObject("menus");
        // Removing menu 3 from the seed makes the server answer with an error. The finally block
        // puts it back before Retry, so the reload succeeds and later tests still find the menu.
        JSONArray drinks = (JSONArray) menus.remove("3");
        Sub_Cat_Activity a = Robolectric.buildActivity(Sub_Cat_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Sub_Cat_Activity.class).putExtra("menuid", "3")).setup().get();
        final View retry = a.findViewById(R.id.retryLyt);
        try {
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals("Unknown menu", ((TextView) a.findViewById(R.id.msgTxt)).getText().toString());
        } finally {
            menus.put("3", drinks);
        }
        a.findViewById(R.id.retryBtn).performClick();
        // Retry hides the error layout at once, before the new reply arrives.
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(() -> products(a).getCount() == 2);
    }

    @Test
    public void categoriesAreCachedForTheDay() throws Exception {
        // LocalFile's current date decides whether the stored category list is still valid, so
        // setting it fixes the day the app sees.
        LocalFile local = new LocalFile(RuntimeEnvironment.getApplication());
        local.setCurrentDate("2030-01-01");
        // The first load on a day fetches from the server and stores the three categories for that
        // day.
        categoryList(Robolectric.buildActivity(SlidingActivity.class).setup().get(), 3);

        JSONArray cats = server.seed().getJSONArray("categories");
        // With one category removed from the server, a same-day screen still lists three,
        // including Drinks, and is read without waitFor. This shows the stored copy is used
        // without a request.
        JSONObject drinks = (JSONObject) cats.remove(2);
        try {
            // same day: the stored list, no request
            ListView cached = (ListView) Robolectric.buildActivity(SlidingActivity.class).setup().get().findViewById(R.id.recList);
            assertEquals(3, cached.getCount());
            assertEquals("Drinks", catName(cached, 2));
            // next day: loaded again
            local.setCurrentDate("2030-01-02");
            // A new day fetches again, sees only two categories and moves the cache date to that
            // day.
            categoryList(Robolectric.buildActivity(SlidingActivity.class).setup().get(), 2);
            assertEquals("2030-01-02", local.getCurrentCacheDate());
        } finally {
            cats.put(drinks);
        }

        // a reply missing a field shows Retry and is not kept for the day
        JSONObject starters = cats.getJSONObject(0);
        // A category without its thumb field makes the load fail. This shows Retry and leaves the
        // cache date unchanged, so the broken reply is not reused that day.
        Object thumb = starters.remove("thumb");
        local.setCurrentDate("2030-01-03");
        SlidingActivity s = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        final View retry = s.findViewById(R.id.retryLyt);
        try {
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
        } finally {
            starters.put("thumb", thumb);
        }
        // Retry after the field is restored fetches again and lists all three categories.
        assertFalse("2030-01-03".equals(local.getCurrentCacheDate()));
        s.findViewById(R.id.retryBtn).performClick();
        categoryList(s, 3);
    }
}
