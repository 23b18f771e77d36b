package com.teldavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.AppController;
import com.teldavio.Dialog.ExtraDialogFragment;
import com.teldavio.adapter.SubCategoryAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.fragment.MyFavFragment;
import com.teldavio.interface_classes.AddToCartListener;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.interface_classes.ExtraDialogCallbackListener;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Extra;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Spice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the products of the menu given in the "menuid" extra (SUB_CAT_API), with add and remove as
 * in MyFavFragment. A tap opens AnimateToolbar with its add-to-cart button; RESULT_OK adds the
 * product at the returned position.
 */
public class Sub_Cat_Activity extends AppCompatActivity implements DownloadResponse, AddToCartListener, ExtraDialogCallbackListener {

    private static final int DETAIL_REQUEST = 1;
    private List<Product> productList = new ArrayList<Product>();
    private SubCategoryAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private RelativeLayout retryLyt;
    private TextView msgTxt;
    private ExtraDialogFragment dialogFragment = new ExtraDialogFragment();
    private String menuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_cat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Menu");

        listView = (ListView) findViewById(R.id.quickreturn_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryLyt = (RelativeLayout) findViewById(R.id.retryLyt);
        msgTxt = (TextView) findViewById(R.id.msgTxt);
        ((Button) findViewById(R.id.retryBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLyt.setVisibility(View.GONE);
                loadSubCat();
            }
        });
        menuid = getIntent().getStringExtra("menuid");
        loadSubCat();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product p = (Product) listView.getItemAtPosition(position);
                Intent intent = new Intent(Sub_Cat_Activity.this, AnimateToolbar.class);
                intent.putExtra("pImage", p.getProductImage());
                intent.putExtra("pName", p.getPName());
                intent.putExtra("pDescription", p.getPDescription());
                intent.putExtra("pPrice", p.getProductPrice());
                intent.putExtra("position", position);
                intent.putExtra("flag", true);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
    }

    private void loadSubCat() {
        progressBar.setVisibility(View.VISIBLE);
        NetworkLoader loader = new NetworkLoader(this, this);
        loader.requestForDownloadWithGet(Constant.SUB_CAT_API + "?resid=" + Constant.RES_ID + "&menuid=" + menuid, "Loading our special categories");
    }

    private void setProducts(JSONObject response) {
        try {
            JSONArray arr = response.getJSONArray("item");
            for (int i = 0; i < arr.length(); i++) {
                productList.add(MyFavFragment.toProduct(arr.getJSONObject(i)));
            }
            adapter = new SubCategoryAdapter(this, productList, this);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void successResponse(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        setProducts(response);
    }

    @Override
    public void errorResponse(String response) {
        progressBar.setVisibility(View.GONE);
        retryLyt.setVisibility(View.VISIBLE);
        msgTxt.setText(response);
    }

    @Override
    public void addToCart(int position) {
        Product p = productList.get(position);
        if (p.getExtraAdded() || p.getIsOptionAdded() || p.getIsSpiceAdded()) {
            dialogFragment.setCurPos(position);
            dialogFragment.setAddToCartListener(this);
            dialogFragment.setmContext(this);
            if (!dialogFragment.isVisible()) {
                if (p.getIsOptionAdded()) {
                    dialogFragment.setOptions(p.getOpNames(), p.getAllOptionMap());
                }
                if (p.getExtraAdded()) {
                    dialogFragment.setExtras(p.getAllExtras());
                }
                if (p.getIsSpiceAdded()) {
                    dialogFragment.setSpices(p.getAllSpices());
                }
                dialogFragment.show(getSupportFragmentManager().beginTransaction(), "Extra Dialog");
            }
        } else {
            addToCartItem(position, new ArrayList<Extra>(), new ArrayList<OptionInfo>(), new ArrayList<Spice>());
        }
    }

    @Override
    public void removeFromCart(int position) {
        Product p = productList.get(position);
        AppController.getInstance().removeItemFromCart(p.getPId());
        if (p.getProductQuantity() > 1) {
            p.setProductQuantity(p.getProductQuantity() - 1);
        } else {
            p.setIsProductAdded(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addToCartFromDialog(int pos, List<Extra> extra, List<OptionInfo> info, List<Spice> spice) {
        addToCartItem(pos, extra, info, spice);
        dialogFragment.dismiss();
    }

    /**
     * Same cart result as MyFavFragment's two addToCartItem methods: a new product enters the cart
     * with quantity 0 and then, like a product already there, has its quantity raised by one and
     * the chosen extras, options and spices added (none for a plain product).
     */
    private void addToCartItem(int position, List<Extra> extras, List<OptionInfo> options, List<Spice> spice) {
        Product p = productList.get(position);
        AppController app = AppController.getInstance();
        if (!app.isItemAdded(p.getPId())) {
            CartItem item = new CartItem();
            item.setProduct(p);
            item.setQuantity(0);
            app.addCartItem(item);
        }
        int qtv = app.getItemQuantity(p.getPId()) + 1;
        app.updateItemAtCurPos(app.findCurPosOfItem(p.getPId()), qtv, extras, options, spice);
        p.setProductQuantity(qtv);
        p.setIsProductAdded(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK && data != null) {
            addToCart(data.getIntExtra("position", 0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
