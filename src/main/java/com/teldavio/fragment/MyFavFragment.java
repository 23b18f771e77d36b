/*
 * Shows a list of favourite products fetched from the server and lets the user add them to or
 * remove them from the shared cart kept by AppController. onCreateView wires the views and calls
 * loadFavourites, and NetworkLoader answers through successResponse or errorResponse.
 * successResponse passes the JSON to setFavourites, which builds each row with toProduct and
 * attaches a SubCategoryAdapter. The adapter reports taps through addToCart and removeFromCart
 * with a row position. Products with extras, options or spices go through ExtraDialogFragment,
 * whose addToCartFromDialog picks one of the two addToCartItem overloads; both update
 * AppController and the matching productList entry, then refresh the adapter and SlidingActivity's
 * cart.
 */
package com.teldavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.AppController;
import com.teldavio.Dialog.ExtraDialogFragment;
import com.teldavio.Utils.AndroidUtils;
import com.teldavio.activity.AnimateToolbar;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.adapter.SubCategoryAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.AddToCartListener;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.interface_classes.ExtraDialogCallbackListener;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Extra;
import com.teldavio.objects.Option;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Spice;
import com.naveeds.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavFragment extends Fragment implements DownloadResponse, AddToCartListener, ExtraDialogCallbackListener {

    /**
     * Backing list for the adapter; setFavourites appends rows to it, and every position passed to
     * the cart methods indexes into it.
     */
    private List<Product> productList;
    private SubCategoryAdapter adapter;

    private ListView listView;
    private ProgressBar progressBar;
    /**
     * A single dialog instance is reused for every product; addToCart sets its position, listener
     * and choices again before each show.
     */
    private ExtraDialogFragment dialogFragment;
    /**
     * loading_lyt is shown while a request is pending and retryLyt after an error; the two are
     * toggled as a pair.
     */
    private RelativeLayout loading_lyt, retryLyt;
    private TextView msgTxt;
    private Button tryBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fav_layout, container, false);

        listView = (ListView) v.findViewById(R.id.quickreturn_list);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        loading_lyt = (RelativeLayout) v.findViewById(R.id.loading_lyt);
        retryLyt = (RelativeLayout) v.findViewById(R.id.retryLyt);
        msgTxt = (TextView) v.findViewById(R.id.msgTxt);
        tryBtn = (Button) v.findViewById(R.id.retryBtn);

        // Swaps the error layout back to the loading layout before asking again, so only one of
        // them is visible at a time.
        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLyt.setVisibility(View.GONE);
                loading_lyt.setVisibility(View.VISIBLE);

                loadFavourites();
            }
        });

        // Created before loadFavourites so the response has a list to append to.
        productList = new ArrayList<Product>();

        loadFavourites();

        dialogFragment = new ExtraDialogFragment();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped product's image, name, description and price are copied into the
                // Intent, along with its row position.
                Product p = (Product) listView.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), AnimateToolbar.class);
                intent.putExtra("pImage", p.getProductImage());
                intent.putExtra("pName",p.getPName());
                intent.putExtra("pDescription", p.getPDescription());
                intent.putExtra("pPrice", p.getProductPrice());
                intent.putExtra("position", position);
                intent.putExtra("flag", false);

                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Shows the spinner, then issues a GET to FAV_API with the RES_ID constant as the resid query
     * value; this fragment is the DownloadResponse that receives the result.
     */
    private void loadFavourites(){
        progressBar.setVisibility(View.VISIBLE);

        NetworkLoader loader = new NetworkLoader(getActivity(), this);
        loader.requestForDownloadWithGet(Constant.FAV_API+"?resid="+Constant.RES_ID, "Loading our special categories");
    }

    /**
     * Reads the "item" array and appends one Product per entry. The adapter is created only after
     * the whole array parses. Any exception, such as a missing key, skips the adapter and leaves
     * the list hidden, but rows already appended stay in productList.
     */
    public void setFavourites(JSONObject response){
        try {
            JSONArray arr = response.getJSONArray("item");

            for(int i=0; i<arr.length(); i++) {
                JSONObject objVal = arr.getJSONObject(i);

                productList.add(toProduct(objVal));
            }

            listView.setVisibility(View.VISIBLE);
            adapter = new SubCategoryAdapter(getActivity(), productList, this);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a product row from one item of a product list reply (FAV_API, SUB_CAT_API, an "offer"
     * item of OFFER_API), with its quantity already in the cart, its discount, extras, options and
     * spice levels.
     */
    public static Product toProduct(JSONObject objVal) throws JSONException {
        // Cart state is read from AppController first, so a product already in the cart shows its
        // current count in the list.
        Product p = new Product();
        p.setPId(objVal.getString("item_id"));
        if(AppController.getInstance().isItemAdded(p.getPId())){
            p.setProductQuantity(AppController.getInstance().getItemQuantity(p.getPId()));
            p.setIsProductAdded(true);
        }else{
            p.setIsProductAdded(false);
        }
        p.setPName(objVal.getString("item_name"));
        // This price is replaced in both branches of the discount check below.
        p.setProductPrice(objVal.getString("item_price"));
        p.setProductImage(objVal.getString("image"));
        p.setProductThumb(objVal.getString("thumb"));
        p.setPDescription(objVal.getString("description"));

        if(objVal.getBoolean("is_discount")){
            p.setIsDiscount(true);

            // The discounted value becomes the price; the original price is kept separately
            p.setProductPrice(AndroidUtils.calculateDiscountVal(objVal.getString("item_price"), objVal.getString("discount")));
            p.setDiscountPrice(objVal.getString("item_price"));
            p.setDiscount(objVal.getString("discount"));
        }else{
            p.setIsDiscount(false);
            p.setProductPrice(objVal.getString("item_price"));
        }

        // The "extra", "options" and "spice" arrays must be present; getJSONArray throws
        // otherwise, and the exception reaches the caller. Each flag is set only when its array
        // has at least one entry.
        JSONArray extraArr = objVal.getJSONArray("extra");
        if(extraArr.length() > 0){
            for(int ex=0; ex<extraArr.length(); ex++){
                JSONObject extraObj = extraArr.getJSONObject(ex);
                Extra extra = new Extra();
                extra.setExtraId(extraObj.getString("extra_id"));
                extra.setExtraName(extraObj.getString("extra_name"));
                extra.setExtraPrice(extraObj.getString("extra_price"));
                extra.setExtraType(Constant.EXTRAS);

                p.setIsExtraAdded(true);
                p.setExtras(extra);
            }
        }

        // Each option group is stored twice: as an Option holding its name and deal_id, and as a
        // name-to-choices entry whose OptionInfo items pair a name with its price. addToCart later
        // reads these through getOpNames and getAllOptionMap.
        JSONArray optionArr = objVal.getJSONArray("options");
        if(optionArr.length() > 0){
            for(int op=0; op<optionArr.length(); op++){
                JSONObject optionObj = optionArr.getJSONObject(op);

                Option option = new Option();

                String optionName = optionObj.getString("option_name");

                JSONArray opNameArr = optionObj.getJSONArray("option");
                List<OptionInfo> opInfo = new ArrayList<OptionInfo>();
                for(int opn=0; opn<opNameArr.length(); opn++){
                    JSONObject nameObj = opNameArr.getJSONObject(opn);
                    OptionInfo info = new OptionInfo(nameObj.getString("name"), nameObj.getString("option_price"));
                    opInfo.add(info);
                }

                option.setOpName(optionName);
                option.setDealId(optionObj.getString("deal_id"));

                p.setOption(option);
                p.setOption(optionName, opInfo);
                p.setIsOptionAdded(true);
            }
        }

        JSONArray spiceArr = objVal.getJSONArray("spice");
        if(spiceArr.length() > 0){
            for(int sp=0; sp<spiceArr.length(); sp++){
                JSONObject spiceObj = spiceArr.getJSONObject(sp);
                Spice spiceData = new Spice();
                spiceData.setSpiceName(spiceObj.getString("spice_name"));
                // The reply carries no spice price, so each spice costs a fixed "0.00".
                spiceData.setSpicePrice("0.00");

                p.setIsSpiceAdded(true);
                p.setSpice(spiceData);
            }
        }
        return p;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void addToCart(int position) {
        Product p = productList.get(position);

        if(p.getExtraAdded() || p.getIsOptionAdded() || p.getIsSpiceAdded()) {
            dialogFragment.setCurPos(position);
            dialogFragment.setAddToCartListener(this);
            FragmentTransaction frag = getFragmentManager().beginTransaction();
            dialogFragment.setmContext(getActivity());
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
                dialogFragment.show(frag, "Extra Dialog");
            }
        }else{
            addToCartItem(position);
        }
    }

    /**
     * AppController removes the item first, then the row's count is adjusted. For example, a count
     * of 3 becomes 2. At a count of 1 the row is only marked as not added, and its quantity stays
     * 1.
     */
    @Override
    public void removeFromCart(int position) {
        Product p = productList.get(position);

        AppController.getInstance().removeItemFromCart(p.getPId());

        if(p.getProductQuantity() > 1){
            p.setProductQuantity(p.getProductQuantity()-1);
            productList.set(position, p);
        }else{
            p.setIsProductAdded(false);
            productList.set(position, p);
        }
        // The host activity must be a SlidingActivity; the cast below fails for any other host.
        adapter.notifyDataSetChanged();

        ((SlidingActivity)getActivity()).updateCart();
    }

    /**
     * Hides both loading indicators before parsing, so a parse failure leaves an empty screen
     * rather than a spinner.
     */
    @Override
    public void successResponse(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        loading_lyt.setVisibility(View.GONE);

        Log.d("Hello", response.toString());

        setFavourites(response);
    }

    /**
     * Shows the retry layout with the message text; its button runs loadFavourites again.
     */
    @Override
    public void errorResponse(String response) {
        progressBar.setVisibility(View.GONE);

        retryLyt.setVisibility(View.VISIBLE);
        loading_lyt.setVisibility(View.GONE);
        msgTxt.setText(response);
    }

    /**
     * All three lists must be non-null. When nothing was chosen, the product is added as a plain
     * item. The dialog is dismissed in both cases.
     */
    @Override
    public void addToCartFromDialog(int pos, List<Extra> extra, List<OptionInfo> info, List<Spice> spice) {
        if (extra.size() <= 0 && info.size() <= 0 && spice.size() <= 0) {
            addToCartItem(pos);
        } else {
            addToCartItem(pos, extra, info, spice);
        }
        dialogFragment.dismiss();
    }

    /**
     * Adds one unit without choices. For a product already in the cart, the count from
     * AppController goes up by one, e.g. 2 becomes 3, and is written at the position
     * findCurPosOfItem returns. Otherwise a new CartItem starts at 1. In both cases the row
     * mirrors the new count.
     */
    public void addToCartItem(int position){
        Product p = productList.get(position);

        if(AppController.getInstance().isItemAdded(p.getPId())){
            int qtv = AppController.getInstance().getItemQuantity(p.getPId());
            qtv++;

            int pos = AppController.getInstance().findCurPosOfItem(p.getPId());
            AppController.getInstance().updateItemAtCurPos(pos, qtv);
            p.setProductQuantity(qtv);
            p.setIsProductAdded(true);
            productList.set(position, p);
        }else {
            CartItem item = new CartItem();
            item.setProduct(p);
            item.setQuantity(1);
            AppController.getInstance().addCartItem(item);
            p.setProductQuantity(1);
            p.setIsProductAdded(true);
            productList.set(position, p);
        }
        adapter.notifyDataSetChanged();
        ((SlidingActivity)getActivity()).updateCart();
    }

    /**
     * Adds one unit with chosen extras, options and spices. For a product already in the cart, the
     * lists are passed with the new count to updateItemAtCurPos. Otherwise each choice is turned
     * into a JSONObject and attached to a new CartItem.
     */
    public void addToCartItem(int position, List<Extra> extras, List<OptionInfo> options, List<Spice> spice){
        Product p = productList.get(position);

        if(AppController.getInstance().isItemAdded(p.getPId())){
            int qtv = AppController.getInstance().getItemQuantity(p.getPId());
            qtv++;

            int pos = AppController.getInstance().findCurPosOfItem(p.getPId());
            AppController.getInstance().updateItemAtCurPos(pos, qtv, extras, options, spice);
            p.setProductQuantity(qtv);
            p.setIsProductAdded(true);
            productList.set(position, p);
        }else {
            // If building the JSON fails, nothing is added to the cart, but the adapter and the
            // cart display are still refreshed below.
            try {
                CartItem item = new CartItem();
                item.setProduct(p);
                item.setQuantity(1);

                if(extras.size() > 0){
                    for (Extra ex: extras) {
                        JSONObject obj = new JSONObject();

                        obj.put("id", ex.getExtraId());
                        obj.put("name", ex.getExtraName());
                        obj.put("quantity", ex.getExtraQtv());
                        obj.put("price", ex.getExtraPrice());
                        // product_qtv is always 1 here because the quantity was set just above.
                        // Extras carry their own chosen quantity, while options and spices are
                        // fixed at 1.
                        obj.put("product_qtv", item.getQuantity());

                        item.setExtra(obj);
                    }
                }

                if(options.size() > 0){
                    for (OptionInfo info : options) {
                        JSONObject obj = new JSONObject();
                        // The option's id comes from its deal id, not from a separate option id.
                        obj.put("id", info.getDealId());
                        obj.put("name", info.getOpName());
                        obj.put("price", info.getOpPrice());
                        obj.put("quantity", 1);
                        obj.put("product_qtv", item.getQuantity());


                        item.setOptions(obj);
                    }
                }

                if(spice.size() > 0){
                    for (Spice sp : spice) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", sp.getSpiceName());
                        obj.put("price", sp.getSpicePrice());
                        obj.put("quantity", 1);
                        obj.put("product_qtv", item.getQuantity());

                        item.setSpices(obj);
                    }
                }

                AppController.getInstance().addCartItem(item);
                p.setProductQuantity(1);
                p.setIsProductAdded(true);
                productList.set(position, p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        ((SlidingActivity)getActivity()).updateCart();
    }
}
