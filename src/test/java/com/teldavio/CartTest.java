/*
 * Exercises the cart as a user drives it, then checks the totals and quantity rules kept by the
 * AppController singleton. page() builds SlidingActivity on the screen picked by its "position"
 * extra: the tests use 4 for favourites, 5 for offers and 2 for the cart. row() waits until the
 * asynchronously filled list shows the wanted position. click() drains the main looper so clicks
 * take effect before the next assertion. fillCart() and line() write straight into AppController,
 * so the screens and the AppController getters read the same cart. Offer data comes from the seed
 * of the server that ServerTestBase provides.
 */
package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naveeds.R;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.CartDetailActivity;
import com.teldavio.activity.CheckoutActivity;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.fragment.Category_Fragment;
import com.teldavio.fragment.LoginFragment;
import com.teldavio.adapter.CartDetailAdapter;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Cart_Extra_Detail;
import com.teldavio.objects.Extra;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Spice;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Favourites, offers and the cart, as a user drives them; then AppController's totals and quantity rules. */
public class CartTest extends ServerTestBase {

    /**
     * The Intent extra "position" selects the page, and setup() runs the activity through create,
     * start and resume before it is returned.
     */
    private static SlidingActivity page(int n) {
        return Robolectric.buildActivity(SlidingActivity.class, new Intent().putExtra("position", n)).setup().get();
    }

    /** The list's row view at position i, scrolled to once the list shows rows. */
    private static View row(View root, int listId, final int i) throws Exception {
        // The cast assumes listId names a ListView under root; a different view type fails with
        // ClassCastException.
        final ListView lv = (ListView) root.findViewById(listId);
        waitFor(() -> {
            // Scrolls only once rows exist, since calling setSelection before the adapter has laid
            // anything out would not move the list; after that the list is re-scrolled on every
            // poll until position i is on screen.
            if (lv.getChildCount() > 0 && (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition())) {
                lv.setSelection(i);
            }
            return i >= lv.getFirstVisiblePosition() && i <= lv.getLastVisiblePosition();
        });
        // A ListView holds children only for visible rows, so the child index is offset by the
        // first visible position: with rows 3 to 7 on screen, i = 5 gives getChildAt(2).
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as adapter refreshes or fragment
     * transactions, before the caller inspects views.
     */
    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppController app() {
        return AppController.getInstance();
    }

    /** A cart line as the product screens build it; sel entries are name, price, quantity, product_qtv. */
    private static CartItem line(String id, String name, String price, int qty) {
        Product p = new Product();
        p.setPId(id);
        p.setPName(name);
        p.setProductPrice(price);
        CartItem c = new CartItem();
        c.setProduct(p);
        c.setQuantity(qty);
        app().addCartItem(c);
        return c;
    }

    /**
     * Every entry carries id "1". product_qtv is the unit of the line that the entry belongs to,
     * as quantityRulesKeepExtrasPerUnit shows when a second unit's extra is stored with
     * product_qtv 2.
     */
    private static JSONObject sel(String name, String price, int qty, int unit) throws Exception {
        return new JSONObject().put("id", "1").put("name", name).put("price", price)
                .put("quantity", qty).put("product_qtv", unit);
    }

    /** Chicken Wings with 2 Extra Dip and 1 Cheese and Hot, Tikka Masala with Egg Fried Rice, one Cola. */
    private static void fillCart() throws Exception {
        // Worked totals used throughout: Wings 4.95 + 2 × 0.50 + 0.75 = 6.70, Tikka 8.95 + 0.50 =
        // 9.45, Cola 1.20, cart 17.35.
        CartItem wings = line("102", "Chicken Wings", "4.95", 1);
        // The added-flags are set alongside the selections they go with: extras and spice here,
        // options on the Tikka line.
        wings.getProduct().setIsExtraAdded(true);
        wings.getProduct().setIsSpiceAdded(true);
        wings.setExtra(sel("Extra Dip", "0.50", 2, 1));
        wings.setExtra(sel("Cheese", "0.75", 1, 1));
        wings.setSpices(sel("Hot", "0.00", 1, 1));
        CartItem tikka = line("201", "Chicken Tikka Masala", "8.95", 1);
        tikka.getProduct().setIsOptionAdded(true);
        tikka.setOptions(sel("Egg Fried Rice", "0.50", 1, 1));
        line("301", "Cola", "1.20", 1);
    }

    @Test
    public void favouritesAddAndRemove() throws Exception {
        // Rows come from the server seed, and Cola sits at position 2 of this list.
        SlidingActivity a = page(4);
        View cola = row(a.findViewById(R.id.container), R.id.quickreturn_list, 2);
        assertEquals("Cola", text(cola, R.id.menu_name));
        // Two adds then one cross leave one unit, and both the row and
        // AppController.getItemQuantity agree on it.
        click(cola, R.id.addToCart);
        click(cola, R.id.addToCart);
        assertEquals("2", text(cola, R.id.vMenu_qtv));
        click(cola, R.id.vMenu_cross_btn);
        assertEquals("1", text(cola, R.id.vMenu_qtv));
        assertEquals(1, app().getItemQuantity("301"));

        // Chicken Wings has extras: the dialog takes one Extra Dip
        View wings = row(a.findViewById(R.id.container), R.id.quickreturn_list, 0);
        // Because this product has extras, the add button opens the DialogFragment tagged "Extra
        // Dialog" instead of adding the product at once; the row at position 1 of its list is
        // added before the dialog's own add button confirms.
        click(wings, R.id.addToCart);
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Extra Dialog")).getDialog();
        click(row(d.getWindow().getDecorView(), R.id.extras_lists, 1), R.id.extra_add);
        click(d.getWindow().getDecorView(), R.id.addToCartBtn);
        assertEquals("1", text(wings, R.id.vMenu_qtv));
        assertEquals("0.50", app().getTotalExtrasPrice("102"));
        // Cola at one unit and Wings at one unit give a count of 2; removing Wings' only unit
        // hides its quantity and brings the count to 1.
        assertEquals("Cart: 2", text(a.getWindow().getDecorView(), R.id.cart_count_txt));
        click(wings, R.id.vMenu_cross_btn);
        assertEquals(View.GONE, wings.findViewById(R.id.vMenu_qtv).getVisibility());
        assertEquals("Cart: 1", text(a.getWindow().getDecorView(), R.id.cart_count_txt));
    }

    @Test
    public void offersShowEachTypeAndAddTheOfferedProduct() throws Exception {
        // the first load fails; Retry loads them and the loading view goes
        JSONArray offers = (JSONArray) server.seed().remove("offers");
        SlidingActivity a = page(5);
        View root = a.findViewById(R.id.container);
        try {
            waitFor(() -> root.findViewById(R.id.retryLyt).getVisibility() == View.VISIBLE);
        } finally {
            server.seed().put("offers", offers);
        }
        click(root, R.id.retryBtn);
        // The three rows show the three offer kinds in seed order: a product offer, an order
        // discount, and an offer description with a validity date.
        View offer = row(root, R.id.quickreturn_list, 0);
        View discount = row(root, R.id.quickreturn_list, 1);
        View offerDiscount = row(root, R.id.quickreturn_list, 2);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.offerLyt).getVisibility());
        assertEquals("Vegetable Curry", text(offer, R.id.menu_name));
        // The offer price is the original less the tag: 7.00 less 20% is 5.60, with the original
        // shown in the discount-price field.
        assertEquals("£5.60", text(offer, R.id.menu_price));
        assertEquals("£7.00", text(offer, R.id.menu_discount_price));
        assertEquals("20%", text(offer, R.id.offer_tag));
        assertEquals(View.VISIBLE, discount.findViewById(R.id.discountLyt).getVisibility());
        assertEquals(View.GONE, discount.findViewById(R.id.offerLyt).getVisibility());
        assertEquals("10%", text(discount, R.id.discount_offer));
        assertEquals("Order over £30.00 to get 10% Discount", text(discount, R.id.order_limit));
        assertEquals("VALID UP TO 31-12-2099", text(discount, R.id.discountDate));
        assertEquals(View.VISIBLE, offerDiscount.findViewById(R.id.offer_discount).getVisibility());
        assertEquals("A free drink with every order over 25 pounds", text(offerDiscount, R.id.nameDesc));
        assertEquals(View.GONE, root.findViewById(R.id.loading_lyt).getVisibility());
        assertEquals("VALID UP TO 31-12-2099", text(offerDiscount, R.id.nameTxt));

        click(offer, R.id.addToCart);
        assertEquals("1", text(offer, R.id.vMenu_qtv));
        // Adding the offered product charges the offer price of 5.60, not the 7.00.
        assertEquals("5.60", app().getTotalValue());
        click(offer, R.id.vMenu_cross_btn);
        assertEquals(View.GONE, offer.findViewById(R.id.vMenu_qtv).getVisibility());
        // Removing its only unit empties the cart entirely.
        assertTrue(!app().isItemExist());
    }

    @Test
    public void cartLinesTotalsPlusAndMinus() throws Exception {
        fillCart();
        SlidingActivity a = page(2);
        View root = a.findViewById(R.id.container);
        View wings = row(root, R.id.recList, 0);
        assertEquals("£4.95", text(wings, R.id.menu_price));
        // The extras column sums quantity times price over the entries: 2 × 0.50 + 1 × 0.75 =
        // 1.75, so the line total is 4.95 + 1.75 = 6.70.
        assertEquals("£1.75", text(wings, R.id.extra_price));
        assertEquals("£6.70", text(wings, R.id.total_item_price));
        View tikka = row(root, R.id.recList, 1);
        assertEquals("£0.50", text(tikka, R.id.option_price));
        assertEquals("£9.45", text(tikka, R.id.total_item_price));

        View cola = row(root, R.id.recList, 2);
        click(cola, R.id.menu_add);
        // The row is looked up again after the click because the list may rebind its row views
        // when the cart changes.
        cola = row(root, R.id.recList, 2);
        assertEquals("2", text(cola, R.id.menu_qtv));
        // The line total is quantity times price: 2 × 1.20 = 2.40.
        assertEquals("£2.40", text(cola, R.id.total_item_price));
        // Two minus clicks take Cola from 2 to 0, which removes its line and leaves 2 lines; the
        // second click fetches the row afresh.
        click(cola, R.id.menu_minus);
        click(row(root, R.id.recList, 2), R.id.menu_minus);
        assertEquals(2, ((ListView) root.findViewById(R.id.recList)).getAdapter().getCount());
        assertEquals("Cart: 2", text(a.getWindow().getDecorView(), R.id.cart_count_txt));
    }

    @Test
    public void removeAllAsksFirst() throws Exception {
        fillCart();
        SlidingActivity a = page(2);
        View root = a.findViewById(R.id.container);
        // Remove-all asks for confirmation first: "No" keeps all 3 lines, while "Yes" empties the
        // cart, shows the empty message and resets the counter.
        click(root, R.id.removeBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Remove all items?", text(d.getWindow().getDecorView(), R.id.txt_dialog));
        click(d.getWindow().getDecorView(), R.id.btn_no);
        assertEquals(3, app().getAllItemFromCart().size());
        click(root, R.id.removeBtn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_yes);
        assertTrue(!app().isItemExist());
        assertEquals(View.VISIBLE, root.findViewById(R.id.noMsgLyt).getVisibility());
        assertEquals("Cart: 0", text(a.getWindow().getDecorView(), R.id.cart_count_txt));
        // Continue on the empty cart replaces the container content with the category screen.
        click(root, R.id.btn_continue);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Category_Fragment);
    }

    @Test
    public void tappedLineOpensItsDetail() throws Exception {
        fillCart();
        SlidingActivity a = page(2);
        ListView lv = (ListView) a.findViewById(R.id.recList);
        // The row click starts CartDetailActivity. Its Intent is taken from the shadow and used to
        // build that activity, so the detail screen can be inspected.
        lv.performItemClick(row(lv, R.id.recList, 0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        CartDetailActivity d = Robolectric.buildActivity(CartDetailActivity.class, next).setup().get();
        assertEquals("Chicken Wings", ((TextView) d.findViewById(R.id.menu_name)).getText().toString());
        assertEquals("£4.95", ((TextView) d.findViewById(R.id.menu_price)).getText().toString());
        // Each entry prints as "quantity x name with num product_qtv" plus a newline, so
        // sel("Extra Dip", "0.50", 2, 1) becomes "2 x Extra Dip with num 1". The options area
        // stays hidden because Wings has none.
        assertEquals("2 x Extra Dip with num 1\n1 x Cheese with num 1\n",
                ((TextView) d.findViewById(R.id.extra_detail)).getText().toString());
        assertEquals("1 x Hot with num 1\n", ((TextView) d.findViewById(R.id.spice_detail)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.showOptionLyt).getVisibility());

        // a detail row reused for an entry without extras drops the extras it showed
        Cart_Extra_Detail dips = new Cart_Extra_Detail();
        dips.setExtraExist(true);
        dips.setExtra(new JSONArray().put(new JSONObject().put("name", "Extra Dip")));
        // The second detail has no extras set.
        CartDetailAdapter details = new CartDetailAdapter(d, Arrays.asList(dips, new Cart_Extra_Detail()));
        View detailRow = details.getView(0, null, null);
        assertEquals(View.VISIBLE, detailRow.findViewById(R.id.showExtraLyt).getVisibility());
        // Passing the first row back as convertView makes the adapter recycle it, so it must hide
        // the extras layout itself for an entry without extras.
        assertEquals(View.GONE, details.getView(1, detailRow, null).findViewById(R.id.showExtraLyt).getVisibility());
    }

    @Test
    public void checkoutNeedsSignIn() throws Exception {
        fillCart();
        SlidingActivity a = page(2);
        // With no stored user, checkout swaps in the login screen instead of starting
        // CheckoutActivity.
        click(a.findViewById(R.id.container), R.id.chkOutBtn);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        // Address parts are joined with "<>", here with an empty second part. A fresh page is
        // built so the stored user is read.
        new LocalFile(a).registerUser("1", "c1", "a@b.c", "Ann", "1 Road<><>AB12<>Town", "0700", false, "0");
        a = page(2);
        click(a.findViewById(R.id.container), R.id.chkOutBtn);
        assertEquals(CheckoutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void totalsCountExtrasPerEntryAndOptionsPerLine() throws Exception {
        fillCart();
        // The getters take a product id and return two-decimal strings, and a product without
        // options gives "0.00".
        assertEquals("1.75", app().getTotalExtrasPrice("102"));
        assertEquals("0.50", app().getTotalOptionPrice("201"));
        assertEquals("0.00", app().getTotalOptionPrice("102"));
        assertEquals("6.70", app().getTotalEachItemPrice("102"));
        assertEquals("17.35", app().getTotalValue());
        // a second Tikka Masala unit with Pilau Rice: the price counts twice, each option once
        app().updateItemAtCurPos(1, 2, Collections.<Extra>emptyList(),
                Collections.singletonList(new OptionInfo("Pilau Rice", "0.00")), Collections.<Spice>emptyList());
        assertEquals("18.40", app().getTotalEachItemPrice("201"));
        assertEquals("26.30", app().getTotalValue());
    }

    @Test
    public void quantityRulesKeepExtrasPerUnit() throws Exception {
        fillCart();
        Extra cheese = new Extra();
        cheese.setExtraId("2");
        cheese.setExtraName("Cheese");
        cheese.setExtraPrice("0.75");
        cheese.setExtraQtv(1);
        Spice mild = new Spice();
        mild.setSpiceName("Mild");
        mild.setSpicePrice("0.00");
        // Position 0 is Wings. Unit 2 gets Cheese and Mild: 2 × 4.95 + 2 × 0.50 + 0.75 + 0.75 =
        // 12.40.
        app().updateItemAtCurPos(0, 2, Arrays.asList(cheese), Collections.<OptionInfo>emptyList(), Arrays.asList(mild));
        CartItem wings = app().getAllItemFromCart().get(0);
        assertEquals(2, wings.getQuantity());
        // The new Cheese entry is appended after the two first-unit entries at index 2 and tagged
        // with unit 2.
        assertEquals(2, wings.getSelectedExtras().getJSONObject(2).getInt("product_qtv"));
        assertEquals("12.40", app().getTotalEachItemPrice("102"));

        // minus drops the last unit's extras and spice only
        app().removeItemFromCart("102");
        assertEquals(1, wings.getQuantity());
        assertEquals(2, wings.getSelectedExtras().length());
        assertEquals("Hot", wings.getSelectedSpice().getJSONObject(0).getString("name"));
        assertEquals(1, wings.getSelectedSpice().length());
        assertEquals("6.70", app().getTotalEachItemPrice("102"));

        // the last unit goes with its line; plain lines just count
        app().removeItemFromCart("102");
        // findCurPosOfItem returns -1 once no line has that id.
        assertEquals(-1, app().findCurPosOfItem("102"));
        // The four-argument overload only sets the quantity, which is enough for a line without
        // selections.
        app().updateItemAtCurPos(app().findCurPosOfItem("301"), 3);
        assertEquals(3, app().getItemQuantity("301"));
        app().removeItemFromCart("201");
        // Removing Tikka's single unit drops its line, leaving 3 × 1.20 = 3.60.
        assertEquals("3.60", app().getTotalValue());
    }
}
