/*
 * Holds the app's pages in one screen: a Toolbar with the cart's item count, a navigation drawer
 * listing pages 0 to 9, and a container that shows the chosen page's fragment. Page numbers are
 * fixed by the callers: MainActivity passes "position", and the fragments call
 * selectItemFragment (0 login, 1 menu, 2 cart, 3 my orders, 9 profile, 11 forgotten pin) and
 * updateCart. On resume the cart and loyalty flags of AppController open their page and are
 * cleared.
 */
package com.teldavio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavio.AppController;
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

public class SlidingActivity extends AppCompatActivity {

    // drawer entries, index = page number
    private static final String[] PAGES = {"Login", "Menu", "My Cart", "My Orders", "My Favourites",
            "Offers", "Loyalty", "About Us", "Terms and Conditions", "My Profile"};

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private TextView cartCountTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        cartCountTxt = (TextView) findViewById(R.id.cart_count_txt);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PAGES));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItemFragment(position);
            }
        });
        toolbar.setNavigationIcon(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        if (savedInstanceState == null) {
            selectItemFragment(getIntent().getIntExtra("position", 1));
        }
        updateCart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController appController = AppController.getInstance();
        if (appController.getIsCartPress()) {
            selectItemFragment(2);
        } else if (appController.getLoyaltyPress()) {
            selectItemFragment(6);
        }
        appController.setCartPress(false);
        appController.setLoyaltyPress(false);
        updateCart();
    }

    /**
     * Shows the fragment of the given page; unknown numbers are ignored.
     */
    public void selectItemFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0: fragment = new LoginFragment(); break;
            case 1: fragment = new Category_Fragment(); break;
            case 2: fragment = new AddToCartFragment(); break;
            case 3: fragment = new MyOrderFragment(); break;
            case 4: fragment = new MyFavFragment(); break;
            case 5: fragment = new MyOfferFragment(); break;
            case 6: fragment = new LoyaltyFragment(); break;
            case 7: fragment = new AboutFragment(); break;
            case 8: fragment = new TermAndConditionFragment(); break;
            case 9: fragment = new ProfileFragment(); break;
            case 11: fragment = new ForgetPasswordFragment(); break;
            default: return;
        }
        // network replies may call this after the state is saved
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        getSupportActionBar().setTitle(position < PAGES.length ? PAGES[position] : "Forgot Pin");
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the number of items in the cart on the toolbar.
     */
    public void updateCart() {
        cartCountTxt.setText("Cart: " + AppController.getInstance().getAllItemFromCart().size());
    }
}
