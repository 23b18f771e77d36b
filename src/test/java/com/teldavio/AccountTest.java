package com.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naveeds.R;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.contstant.Constant;
import com.teldavio.fragment.AboutFragment;
import com.teldavio.fragment.AddToCartFragment;
import com.teldavio.fragment.Category_Fragment;
import com.teldavio.fragment.ForgetPasswordFragment;
import com.teldavio.fragment.LoginFragment;
import com.teldavio.fragment.LoyaltyFragment;
import com.teldavio.fragment.MyFavFragment;
import com.teldavio.fragment.MyOfferFragment;
import com.teldavio.fragment.MyOrderFragment;
import com.teldavio.fragment.ProfileFragment;
import com.teldavio.fragment.TermAndConditionFragment;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Product;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestBase {

    private static final String ADDRESS = "1 High St<>Flat 2<>AB12 3CD<>Town";
    private static int phones;
    private SlidingActivity act;

    /** The fragments fetch their GCM id in an AsyncTask: run it at once so the id is there before any click. */
    @Before
    public void gcmRunsAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void loginRefusesBadFields() throws Exception {
        open(0);
        click(R.id.login_btn);
        assertEquals("Phone number required!", error(R.id.edit_phone));
        type(R.id.edit_phone, "123456789");
        click(R.id.login_btn);
        assertEquals("Number wrong", error(R.id.edit_phone));
        type(R.id.edit_phone, "0712345678");
        type(R.id.input_pin, "123");
        click(R.id.login_btn);
        assertNull(error(R.id.edit_phone));
        assertEquals("Pin should be in 4 digit", error(R.id.input_pin));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
    }

    @Test
    public void loginWithWrongPinShowsServerMessage() throws Exception {
        String phone = signUp("1234");
        open(0);
        login(phone, "9999");
        waitFor(() -> view(R.id.error_msg).getVisibility() == View.VISIBLE);
        assertEquals("Wrong phone number or pin", ((TextView) view(R.id.error_msg)).getText().toString());
        assertFalse(new LocalFile(act).isRegister());
    }

    @Test
    public void loginStoresProfileAndOpensMenuOrCart() throws Exception {
        String phone = signUp("1234");
        open(0);
        login(phone, "1234");
        waitFor(() -> page() instanceof Category_Fragment);
        LocalFile file = new LocalFile(act);
        assertTrue(file.isRegister());
        assertEquals(phone, file.getUserContact());
        assertEquals(ADDRESS, file.getUserAddress());
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());

        addToCart();
        act.selectItemFragment(0);
        idle();
        login(phone, "1234");
        waitFor(() -> page() instanceof AddToCartFragment);
    }

    @Test
    public void registerChecksFieldsInOrder() throws Exception {
        open(9);
        // each step: field expected to complain, value typed first into the field that complained before, message
        String[][] steps = {
                {"edit_name", "", "Name Required"}, {"edit_email", "Ann", "Email Required"},
                {"edit_email", "ann@", "Email invalid"}, {"edit_contact", "ann@example.com", "Number Required"},
                {"edit_contact", "071234567", "Number wrong"}, {"input_pin", "0712345678", "Pin Required"},
                {"input_pin", "123", "Pin should be in 4 digit"}, {"edit_addres_line_1", "1234", "Address Required"},
                {"edit_postal", "1 High St", "Postal Code Required"}, {"edit_postal", "AB1 2", "Postal code Invalid"},
                {"edit_city", "AB12 3CD", "City Required"}};
        String prev = "edit_name";
        for (String[] s : steps) {
            if (!s[1].isEmpty()) {
                type(id(prev), s[1]);
            }
            click(R.id.registerBtn);
            if (!prev.equals(s[0])) {
                assertNull(error(id(prev)));
            }
            assertEquals(s[2], error(id(s[0])));
            prev = s[0];
        }
        assertFalse(new LocalFile(act).isRegister());
    }

    @Test
    public void registerSignsInAndOpensMenu() throws Exception {
        open(9);
        String phone = nextPhone();
        type(R.id.edit_name, "Ann");
        type(R.id.edit_email, "ann@example.com");
        type(R.id.edit_contact, phone);
        type(R.id.input_pin, "4321");
        type(R.id.edit_addres_line_1, "1 High St");
        type(R.id.edit_postal, "AB12 3CD");
        type(R.id.edit_city, "Town");
        click(R.id.registerBtn);
        waitFor(() -> page() instanceof Category_Fragment);
        LocalFile file = new LocalFile(act);
        assertTrue(file.isRegister());
        assertEquals("1 High St<>Address Line 2<>AB12 3CD<>Town", file.getUserAddress());
        assertEquals("202", postToServer(Constant.LOGIN_API, "application/x-www-form-urlencoded", "phone=" + phone + "&pin=4321&resid=" + Constant.RES_ID).getString("code"));
    }

    @Test
    public void editProfileSavesThroughUpdateApi() throws Exception {
        String phone = nextPhone();
        JSONObject u = postToServer(Constant.SIGN_UP_API, "application/x-www-form-urlencoded", signUpForm(phone, "1234")).getJSONObject("user");
        new LocalFile(RuntimeEnvironment.getApplication()).registerUser(u.getString("id"), u.getString("customer_id"),
                u.getString("email"), u.getString("fname"), u.getString("address"), u.getString("phno"), true, "15");
        open(9);
        EditText name = (EditText) view(R.id.edit_name);
        assertEquals("Ann", name.getText().toString());
        assertEquals("Flat 2", ((EditText) view(R.id.edit_addres_line_2)).getText().toString());
        assertFalse(name.isEnabled());
        click(R.id.registerBtn);
        assertTrue(name.isEnabled());
        type(R.id.edit_name, "Anna");
        type(R.id.input_pin, "5678");
        click(R.id.registerBtn);
        waitFor(() -> page() instanceof Category_Fragment);
        assertEquals("Anna", new LocalFile(act).getUserName());
        assertEquals("Anna", postToServer(Constant.LOGIN_API, "application/x-www-form-urlencoded", "phone=" + phone + "&pin=5678&resid=" + Constant.RES_ID)
                .getJSONObject("user").getString("fname"));
    }

    @Test
    public void forgottenPinShowsServerMessageOrError() throws Exception {
        String phone = signUp("1234");
        open(0);
        click(R.id.forgetPassword);
        idle();
        assertTrue(page() instanceof ForgetPasswordFragment);
        type(R.id.edit_phone, "0799999999");
        click(R.id.login_btn);
        waitFor(() -> view(R.id.error_msg).getVisibility() == View.VISIBLE);
        assertEquals("This phone number is not registered", ((TextView) view(R.id.error_msg)).getText().toString());
        type(R.id.edit_phone, phone);
        click(R.id.login_btn);
        waitFor(() -> page() instanceof LoginFragment);
        assertEquals("Your pin has been sent by text message to " + phone, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensEachPage() throws Exception {
        open(1);
        Class<?>[] pages = {LoginFragment.class, Category_Fragment.class, AddToCartFragment.class,
                MyOrderFragment.class, MyFavFragment.class, MyOfferFragment.class, LoyaltyFragment.class,
                AboutFragment.class, TermAndConditionFragment.class, ProfileFragment.class};
        ListView drawer = (ListView) act.findViewById(R.id.drawer_list);
        assertEquals(pages.length, drawer.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            drawer.performItemClick(null, i, i);
            idle();
            assertEquals(pages[i], page().getClass());
        }
    }

    @Test
    public void cartCountAndResumeFlags() throws Exception {
        addToCart();
        ActivityController<SlidingActivity> c = Robolectric.buildActivity(SlidingActivity.class,
                new Intent().putExtra("position", 1)).setup();
        act = c.get();
        assertEquals("Cart: 1", ((TextView) act.findViewById(R.id.cart_count_txt)).getText().toString());
        AppController app = AppController.getInstance();
        app.setCartPress(true);
        addToCart();
        c.pause().resume();
        idle();
        assertEquals("Cart: 2", ((TextView) act.findViewById(R.id.cart_count_txt)).getText().toString());
        assertTrue(page() instanceof AddToCartFragment);
        assertFalse(app.getIsCartPress());
        app.setLoyaltyPress(true);
        c.pause().resume();
        idle();
        assertTrue(page() instanceof LoyaltyFragment);
        assertFalse(app.getLoyaltyPress());
    }

    // ---- helpers

    private void open(int page) throws Exception {
        act = Robolectric.buildActivity(SlidingActivity.class, new Intent().putExtra("position", page)).setup().get();
        idle();
    }

    private static void idle() throws Exception {
        waitFor(() -> true);
    }

    private Fragment page() {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.naveeds");
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private String error(int id) {
        CharSequence e = ((EditText) view(id)).getError();
        return e == null ? null : e.toString();
    }

    private void login(String phone, String pin) {
        type(R.id.edit_phone, phone);
        type(R.id.input_pin, pin);
        click(R.id.login_btn);
    }

    private static void addToCart() {
        Product p = new Product();
        p.setPId("101");
        p.setPName("Onion Bhaji");
        p.setProductPrice("3.50");
        CartItem item = new CartItem();
        item.setProduct(p);
        item.setQuantity(1);
        AppController.getInstance().addCartItem(item);
    }

    private static String nextPhone() {
        return "07000000" + String.format("%02d", ++phones);
    }

    private static String signUpForm(String phone, String pin) throws Exception {
        return "fname=Ann&email=ann%40example.com&phone=" + phone + "&pin=" + pin + "&resid=" + Constant.RES_ID
                + "&address=" + URLEncoder.encode(ADDRESS, "UTF-8");
    }

    /** Registers a customer straight on the stand-in server and returns the phone. */
    private static String signUp(String pin) throws Exception {
        String phone = nextPhone();
        postToServer(Constant.SIGN_UP_API, "application/x-www-form-urlencoded", signUpForm(phone, pin));
        return phone;
    }
}
