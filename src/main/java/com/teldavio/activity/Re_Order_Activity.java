/*
 * Shows the items of a past order and lets the user put them back into the cart. onCreate reads
 * the order JSON passed in the "order_info" extra into Re_Order_Info rows for the list. The button
 * parses the same JSON again into Product objects with their extras, options and spices. Each
 * product is then merged into the cart held by AppController: an existing entry has its quantity
 * raised, otherwise a new CartItem is added. Once every item is handled, the cart flag is set and
 * the screen closes.
 */
package com.teldavio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.teldavio.AppController;
import com.teldavio.adapter.ReOrderDetailAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Extra;
import com.teldavio.objects.Option;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Re_Order_Info;
import com.teldavio.objects.Spice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to re-order the products through previous orders
 */
public class Re_Order_Activity extends AppCompatActivity{

    private ListView listView;
    private Button re_order_btn;
    /**
     * Rows for the list only; the cart is built separately from order_info.
     */
    private List<Re_Order_Info> listData;
    /**
     * The application object that holds the shared cart; every add or update goes through it.
     */
    private AppController appController;
    /**
     * Raw order JSON kept so setReOrderData can parse it again when the button is pressed.
     */
    private String order_info;

    /**
     * This method is used to create the activity instance and initialize the objects
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_order);
        Toolbar toolbar = (Toolbar)findViewById(R.id.quickreturn_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order Detail");

        // Must run before the adapter is set below, because it assigns listView.
        initComponents();
        appController = (AppController)getApplicationContext();
        listData = new ArrayList<>();


        // Runs outside the try, so an intent with no extras throws here instead of being caught.
        order_info = getIntent().getExtras().getString("order_info");
        try {
            // Every element needs all the keys read below; a missing key throws JSONException, the
            // catch skips setAdapter, and the list stays empty.
            JSONArray arrInfo = new JSONArray(order_info);
            for(int i=0;i<arrInfo.length();i++){
                Re_Order_Info info = new Re_Order_Info();
                JSONObject obj = arrInfo.getJSONObject(i);
                info.setPId(obj.getString("item_id"));
                info.setImage(obj.getString("image"));
                info.setExtras(obj.getJSONArray("extra"));
                info.setOptions(obj.getJSONArray("options"));
                info.setPName(obj.getString("item_name"));
                info.setPDescription(obj.getString("description"));
                info.setPQtv(obj.getString("item_quantity"));
                info.setSpices(obj.getJSONArray("spice"));
                info.setThumb(obj.getString("thumb"));
                info.setPPrice(obj.getString("item_price"));
                info.setSelectedExtras(obj.getJSONArray("extra_sel"));
                listData.add(info);
            }

            ReOrderDetailAdapter adapter = new ReOrderDetailAdapter(this,listData);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to initialize the views
     */
    private void initComponents() {
        listView=(ListView)findViewById(R.id.list_view);
        re_order_btn=(Button)findViewById(R.id.re_order_btn);
        re_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the whole order and adds it to the cart in a single tap.
                setReOrderData();
            }
        });
    }

    /**
     * This method is used to get selected re-order products
     */
    public void setReOrderData() {

        // Parses the order again and turns each element into a Product. Items with a non-empty
        // "extra_sel" go to the overload that also takes the chosen extras, options and spices;
        // the others go to the plain overload. Any exception stops the loop: items already added
        // stay in the cart, and the screen is not closed.
        try {
            JSONArray arr = new JSONArray(order_info);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject objVal = arr.getJSONObject(i);
                Product p = new Product();
                p.setPId(objVal.getString("item_id"));
                // A quantity that is not a number throws NumberFormatException, which the outer
                // catch handles.
                p.setProductQuantity(Integer.parseInt(objVal.getString("item_quantity")));
                p.setIsProductAdded(true);
                p.setPName(objVal.getString("item_name"));
                p.setProductPrice(objVal.getString("item_price"));
                p.setProductImage(objVal.getString("image"));
                p.setProductThumb(objVal.getString("thumb"));
                p.setPDescription(objVal.getString("description"));
                p.setIsDiscount(false);

                // Each extra is handed to setExtras one at a time, and the flag is set for each
                // one.
                JSONArray extraArr = objVal.getJSONArray("extra");
                if(extraArr.length()>0){
                    for(int ex=0;ex<extraArr.length();ex++){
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

                // Each option group is set twice on the product: once as the Option object with
                // its deal id, and once as the group name paired with its list of choices.
                JSONArray optionArr = objVal.getJSONArray("options");
                if(optionArr.length()>0){
                    for(int op=0;op<optionArr.length();op++){
                        JSONObject optionObj = optionArr.getJSONObject(op);
                        Option option = new Option();

                        String optionName = optionObj.getString("option_name");
                        JSONArray opNameArr = optionObj.getJSONArray("option");
                        List<OptionInfo> opInfo = new ArrayList<>();
                        for(int opn=0;opn<opNameArr.length();opn++){
                            JSONObject nameObj = opNameArr.getJSONObject(opn);
                            OptionInfo info = new OptionInfo(nameObj.getString("name"),nameObj.getString("option_price"));
                            opInfo.add(info);
                        }
                        option.setOpName(optionName);
                        option.setDealId(optionObj.getString("deal_id"));
                        p.setOption(option);
                        p.setOption(optionName,opInfo);
                        p.setIsOptionAdded(true);
                    }
                }


                // Spices from the order are always given the price "0.00", whatever the order JSON
                // holds.
                JSONArray spiceArr = objVal.getJSONArray("spice");
                if(spiceArr.length()>0){
                    for(int sp=0;sp<spiceArr.length();sp++){
                        JSONObject spiceObj = spiceArr.getJSONObject(sp);
                        Spice spiceData = new Spice();
                        spiceData.setSpiceName(spiceObj.getString("spice_name"));
                        spiceData.setSpicePrice("0.00");
                        p.setIsSpiceAdded(true);
                        p.setSpice(spiceData);
                    }
                }

                JSONArray selectedExtras = objVal.getJSONArray("extra_sel");

                if(selectedExtras.length()>0){
                    List<Extra> extras = new ArrayList<>();
                    List<Spice> spices = new ArrayList<>();
                    List<OptionInfo> options = new ArrayList<>();

                    for(int ex=0;ex<selectedExtras.length();ex++){
                        JSONObject extra_obj = selectedExtras.getJSONObject(ex);
                        // Three separate type checks; an entry whose type matches none of
                        // "option", "extra" or "spice" is skipped.
                        if(extra_obj.getString("type").equalsIgnoreCase("option")){

                            String sel_extra_name = extra_obj.getString("extra_value");
                            String sel_extra_price = extra_obj.getString("extra_price");
                            String sel_extra_qtv = extra_obj.getString("extra_quantity");
                            String sel_extra_product_qtv = extra_obj.getString("product_qtv");

                            // Values are comma-separated and read by position, e.g. names
                            // "Cheese,Olives" with prices "0.50,0.75" give two entries. If the
                            // price list is shorter than the name list, indexing throws and the
                            // outer catch ends the whole re-order.
                            String[] arr_sel_extra_name = sel_extra_name.split(",");
                            String[] arr_sel_extra_price = sel_extra_price.split(",");
                            String[] arr_sel_extra_qtv = sel_extra_qtv.split(",");


                            for (int sel_ex = 0; sel_ex <arr_sel_extra_name.length;sel_ex++){
                                OptionInfo option = new OptionInfo(arr_sel_extra_name[sel_ex],arr_sel_extra_price[sel_ex]);
                                // The id is the 1-based position in the list, e.g. the second name
                                // gets "2".
                                option.setDealId(Integer.toString(sel_ex + 1));
                                option.setProductQtv(sel_extra_product_qtv);
                                options.add(option);
                            }
                        }

                        if(extra_obj.getString("type").equalsIgnoreCase("extra")){
                            String sel_extra_name = extra_obj.getString("extra_value");
                            String sel_extra_price = extra_obj.getString("extra_price");
                            String sel_extra_qtv = extra_obj.getString("extra_quantity");
                            String sel_extra_product_qtv = extra_obj.getString("product_qtv");

                            String[] arr_sel_extra_name = sel_extra_name.split(",");
                            String[] arr_sel_extra_price = sel_extra_price.split(",");
                            String[] arr_sel_extra_qtv = sel_extra_qtv.split(",");

                            for (int sel_ex = 0; sel_ex <arr_sel_extra_name.length;sel_ex++){
                                Extra extra = new Extra();
                                // The id is the 1-based position. product_qtv is stored through
                                // setExtraType and read back with getExtraType as "product_qtv"
                                // when the cart JSON is built.
                                extra.setExtraId(Integer.toString(sel_ex + 1));
                                extra.setExtraName(arr_sel_extra_name[sel_ex]);
                                extra.setExtraPrice(arr_sel_extra_price[sel_ex]);
                                // Each extra's quantity comes from the matching position in
                                // "extra_quantity" and must parse as an int.
                                extra.setExtraQtv(Integer.parseInt(arr_sel_extra_qtv[sel_ex]));
                                extra.setExtraType(sel_extra_product_qtv);
                                extras.add(extra);
                            }

                        }

                        if(extra_obj.getString("type").equalsIgnoreCase("spice")){
                            String sel_extra_name = extra_obj.getString("extra_value");
                            String sel_extra_price = extra_obj.getString("extra_price");
                            String sel_extra_qtv = extra_obj.getString("extra_quantity");
                            String sel_extra_product_qtv = extra_obj.getString("product_qtv");

                            String[] arr_sel_extra_name = sel_extra_name.split(",");
                            String[] arr_sel_extra_price = sel_extra_price.split(",");
                            String[] arr_sel_extra_qtv = sel_extra_qtv.split(",");


                            for (int sel_ex = 0; sel_ex <arr_sel_extra_name.length;sel_ex++){
                                Spice spice = new Spice();
                                spice.setSpiceName(arr_sel_extra_name[sel_ex]);
                                spice.setSpicePrice(arr_sel_extra_price[sel_ex]);
                                // Every spice gets the product quantity as its own quantity, not
                                // the value from "extra_quantity".
                                spice.setSpiceQuantity(Integer.parseInt(sel_extra_product_qtv));
                                spices.add(spice);
                            }

                        }
                    }
                    addToCartItem(p, extras, options, spices);
                }else{
                    addToCartItem(p);
                }
            }
            // Reached only if every item was handled without an exception.
            appController.setCartPress(true);
            supportFinishAfterTransition();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges by product id. For example, 2 already in the cart plus 3 from the order updates that
     * cart position to 5, and p is set to 5 as well.
     */
    private void addToCartItem(Product p){
        if(appController.isItemAdded(p.getPId())){
            int qtv =appController.getItemQuantity(p.getPId())+p.getProductQuantity();
            int pos = appController.findCurPosOfItem(p.getPId());
            appController.updateItemAtCurPos(pos,qtv);
            p.setProductQuantity(qtv);
            p.setIsProductAdded(true);
        }else{
            CartItem item = new CartItem();
            item.setProduct(p);
            item.setQuantity(p.getProductQuantity());
            appController.addCartItem(item);
            p.setIsProductAdded(true);
        }
    }

    /**
     * This method is used to handle events of menu item
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings is taken with no action; the Up arrow closes the screen with its shared
        // transition.
        switch(item.getItemId()) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * For a product already in the cart, the quantities are summed as in the plain overload, and
     * the chosen lists are handed to updateItemAtCurPosWithReOrder. Otherwise a new CartItem is
     * built, with one JSON object per chosen entry.
     */
    private void addToCartItem(Product p, List<Extra> extras, List<OptionInfo> options, List<Spice> spice) {
        if(appController.isItemAdded(p.getPId())){
            int qtv =appController.getItemQuantity(p.getPId())+p.getProductQuantity();
            int pos = appController.findCurPosOfItem(p.getPId());
            appController.updateItemAtCurPosWithReOrder(pos,qtv,extras,options,spice);
        }else{
            try {
                CartItem item = new CartItem();
                item.setProduct(p);
                item.setQuantity(p.getProductQuantity());
                // Each entry gets its own JSONObject, passed to setExtra one at a time.
                if (extras.size() > 0) {
                    for (Extra ex : extras) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", ex.getExtraId());
                        obj.put("name", ex.getExtraName());
                        obj.put("quantity", ex.getExtraQtv());
                        obj.put("price", ex.getExtraPrice());
                        obj.put("product_qtv", ex.getExtraType());
                        item.setExtra(obj);
                    }
                }


                if (options.size() > 0) {
                    for (OptionInfo info : options) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", info.getDealId());
                        obj.put("name", info.getOpName());
                        obj.put("price", info.getOpPrice());
                        // Options and spices are always written with quantity 1; only extras carry
                        // their own quantity.
                        obj.put("quantity", 1);
                        obj.put("product_qtv", info.getProductQtv());
                        item.setOptions(obj);
                    }
                }

                if (spice.size() > 0) {
                    for (Spice sp : spice) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", sp.getSpiceName());
                        obj.put("price", sp.getSpicePrice());
                        obj.put("quantity", 1);
                        obj.put("product_qtv", sp.getSpiceQuantity());
                        item.setSpices(obj);
                    }
                }
                // Any exception while the JSON is built skips this call in the empty catch, so the
                // item is not added.
                appController.addCartItem(item);
            }catch (Exception e){
            }
        }


    }
}
