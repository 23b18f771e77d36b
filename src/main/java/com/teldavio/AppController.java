/*
 * Serves as the app-wide Application object, which keeps a static reference to itself, one lazily
 * built Volley request queue, and an in-memory shopping cart. The cart is a list of CartItem
 * entries, found by their product id. Extras, options and spices are stored on each entry as JSON
 * objects tagged with a "product_qtv" value, and the decrement path later matches on that tag. The
 * price methods add up the base price times quantity, each extra's price times its own quantity,
 * and each option's price once, then format the sum with AndroidUtils.priceFormat. getInstance
 * returns null until the system has called onCreate.
 */
package com.teldavio;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teldavio.Utils.AndroidUtils;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Extra;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Spice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppController extends Application {

    /**
     * Default Volley tag used by both addToRequestQueue overloads, so cancelPendingRequests(TAG)
     * cancels every request queued without an explicit tag.
     */
    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    /**
     * Live cart storage kept only in memory, so it lasts as long as the process does;
     * getAllItemFromCart hands out this same list.
     */
    List<CartItem> cartItemList = new ArrayList<>();

    private boolean isCartPress = false;
    private boolean isLoyaltyPress = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the singleton; any caller that runs before this point gets null from
        // getInstance.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use with the application context, so a context held by the
        // queue cannot pin an activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so such requests are cancelled together with
        // untagged ones.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before any request has been queued there is nothing to cancel, and the queue is not
        // created just to be emptied.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void addCartItem(CartItem cartItem) {
        cartItemList.add(cartItem);
    }

    /**
     * Returns the quantity of the first entry whose product id matches exactly (case-sensitive),
     * or 0 when there is none. An absent product therefore looks the same as a stored quantity of
     * 0.
     */
    public int getItemQuantity(String PId) {
        int quantity = 0;
        for (CartItem cartItem : cartItemList) {
            Product product = cartItem.getProduct();
            if (product.getPId().equals(PId)) {
                quantity = cartItem.getQuantity();
                break;
            }
        }
        return quantity;
    }

    public boolean isItemAdded(String PId) {
        boolean isItemExist = false;
        for (CartItem cartItem : cartItemList) {
            Product product = cartItem.getProduct();
            if (product.getPId().equals(PId)) {
                isItemExist = true;
                break;
            }
        }
        return isItemExist;
    }

    /**
     * Returns -1 when the id is absent. Callers must check for that before calling
     * updateItemAtCurPos or removeItemAtPos, because list access at -1 throws.
     */
    public int findCurPosOfItem(String pId) {
        int pos = -1;
        for (int i = 0; i < cartItemList.size(); i++) {
            CartItem cartItem = cartItemList.get(i);
            if (cartItem.getProduct().getPId().equals(pId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The entry is changed in place, so writing it back at the same index leaves the list holding
     * the same object.
     */
    public void updateItemAtCurPos(int pos, int qtv) {
        CartItem cartItem = cartItemList.get(pos);
        cartItem.setQuantity(qtv);
        cartItemList.set(pos, cartItem);
    }

    /**
     * Sets the new quantity first, so every extra, option and spice object built below carries
     * that quantity as "product_qtv". For example, with qtv 3 each new add-on is tagged 3, and a
     * later removeItemFromCart(pId) at quantity 3 drops exactly those add-ons. An empty or null
     * list, or a failing getter, ends in the catch. Any changes already made to the shared
     * CartItem stay in place.
     */
    public void updateItemAtCurPos(int pos, int qtv, List<Extra> extralist, List<OptionInfo> optionList, List<Spice> spicelist) {
        try {
            CartItem cartItem = cartItemList.get(pos);
            cartItem.setQuantity(qtv);

            if (extralist.size() > 0) {
                for (Extra extra : extralist) {
                    JSONObject jsonExtra = new JSONObject();
                    jsonExtra.put("id", extra.getExtraId());
                    jsonExtra.put("name", extra.getExtraName());
                    jsonExtra.put("quantity", extra.getExtraQtv());
                    jsonExtra.put("price", extra.getExtraPrice());
                    jsonExtra.put("product_qtv", cartItem.getQuantity());
                    cartItem.setExtra(jsonExtra);
                }
            }

            if (optionList.size() > 0) {

                for (OptionInfo optionInfo : optionList) {

                    JSONObject optionObj = new JSONObject();
                    optionObj.put("id", optionInfo.getDealId());
                    optionObj.put("name", optionInfo.getOpName());
                    optionObj.put("price", optionInfo.getOpPrice());
                    optionObj.put("quantity", 1);
                    optionObj.put("product_qtv", cartItem.getQuantity());
                    cartItem.setOptions(optionObj);
                }


            }


            // Spice entries carry no "id" key, unlike extras and options, and always record a
            // quantity of 1.
            if (spicelist.size() > 0) {

                for (Spice spiceInfo : spicelist) {

                    JSONObject spiceObj = new JSONObject();
                    spiceObj.put("name", spiceInfo.getSpiceName());
                    spiceObj.put("price", spiceInfo.getSpicePrice());
                    spiceObj.put("quantity", 1);
                    spiceObj.put("product_qtv", cartItem.getQuantity());
                    cartItem.setSpices(spiceObj);
                }
            }

            cartItemList.set(pos, cartItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unlike updateItemAtCurPos, the tags here are computed before the quantity changes: each
     * "product_qtv" is a parsed string (getExtraType or getProductQtv) or getSpiceQuantity plus
     * the old cart quantity. Example: old quantity 1, getExtraType "2" gives product_qtv 3. A
     * string that is not numeric throws NumberFormatException into the catch. Add-ons already
     * attached stay, and the quantity is then left unchanged.
     */
    public void updateItemAtCurPosWithReOrder(int pos, int qtv, List<Extra> extralist, List<OptionInfo> optionList, List<Spice> spicelist) {
        try {
            CartItem cartItem = cartItemList.get(pos);

            if (extralist.size() > 0) {
                for (Extra extra : extralist) {
                    JSONObject jsonExtra = new JSONObject();
                    jsonExtra.put("id", extra.getExtraId());
                    jsonExtra.put("name", extra.getExtraName());
                    jsonExtra.put("quantity", extra.getExtraQtv());
                    jsonExtra.put("price", extra.getExtraPrice());
                    jsonExtra.put("product_qtv", Integer.parseInt(extra.getExtraType()) + cartItem.getQuantity());
                    cartItem.setExtra(jsonExtra);
                }
            }

            if (optionList.size() > 0) {

                for (OptionInfo optionInfo : optionList) {

                    JSONObject optionObj = new JSONObject();
                    optionObj.put("id", optionInfo.getDealId());
                    optionObj.put("name", optionInfo.getOpName());
                    optionObj.put("price", optionInfo.getOpPrice());
                    optionObj.put("quantity", 1);
                    optionObj.put("product_qtv",Integer.parseInt(optionInfo.getProductQtv()) + cartItem.getQuantity());
                    cartItem.setOptions(optionObj);
                }


            }


            if (spicelist.size() > 0) {

                for (Spice spiceInfo : spicelist) {

                    JSONObject spiceObj = new JSONObject();
                    spiceObj.put("name", spiceInfo.getSpiceName());
                    spiceObj.put("price", spiceInfo.getSpicePrice());
                    spiceObj.put("quantity", 1);
                    spiceObj.put("product_qtv", spiceInfo.getSpiceQuantity()+ cartItem.getQuantity() );
                    cartItem.setSpices(spiceObj);
                }
            }
            // The new quantity is applied only after all the tags are built, so the tags above are
            // based on the previous quantity.
            cartItem.setQuantity(qtv);
            cartItemList.set(pos, cartItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Replaces the entry at pos rather than inserting; pos must already be a valid index.
     */
    public void addCartItemAtPos(int pos, CartItem cartItem) {
        cartItemList.set(pos, cartItem);
    }

    public void removeItemAtPos(int pos) {
        // Calls the int overload of List.remove, so this removes by index, not by value.
        cartItemList.remove(pos);
    }


    /**
     * Removes the first entry that CartItem's equals method matches; nothing happens if none
     * matches.
     */
    public void removeItemFromCart(CartItem cartItem) {
        cartItemList.remove(cartItem);
    }

    /**
     * Removes one unit of the product. When the quantity is above 1, the add-ons whose
     * "product_qtv" equals the current quantity are dropped, and the quantity then goes down by
     * one. At quantity 1 the whole entry is removed. The loop keeps going after a match, so every
     * entry with this id is handled.
     */
    public void removeItemFromCart(String pId) {

        for (int i = 0; i < cartItemList.size(); i++) {
            CartItem cartItem = cartItemList.get(i);
            Product product = cartItem.getProduct();
            if (product.getPId().equals(pId)) {
                if (cartItem.getQuantity() > 1) {

                    // update extra, option and spice

                    int qtv = cartItem.getQuantity();

                    try {
                        // The three filters run in sequence inside one try. If one fails, for
                        // example on an object missing "product_qtv", the filters after it are
                        // skipped, but the quantity below is still decremented.
                        JSONArray extraArray = cartItem.getSelectedExtras();
                        JSONArray updateArray = new JSONArray();

                        for (int ex = 0; ex < extraArray.length(); ex++) {
                            JSONObject jsonObject = extraArray.getJSONObject(ex);
                            int productQtv = jsonObject.getInt("product_qtv");
                            if (productQtv != qtv) {
                                updateArray.put(jsonObject);
                            }
                        }
                        cartItem.setExtraArray(updateArray);


                        JSONArray spiceArray = cartItem.getSelectedSpice();
                        JSONArray updateSpicArray = new JSONArray();
                        for (int sp = 0; sp < spiceArray.length(); sp++) {
                            JSONObject spicObject = spiceArray.getJSONObject(sp);
                            int productQtv = spicObject.getInt("product_qtv");
                            if (productQtv != qtv) {
                                updateSpicArray.put(spicObject);
                            }
                        }
                        cartItem.setSpiceArray(updateSpicArray);



                        JSONArray optionArray = cartItem.getSelectedOptions();
                        JSONArray updateopArray = new JSONArray();

                        for (int ex = 0; ex < optionArray.length(); ex++) {
                            JSONObject jsonObject = optionArray.getJSONObject(ex);
                            int productQtv = jsonObject.getInt("product_qtv");
                            if (productQtv != qtv) {
                                updateopArray.put(jsonObject);
                            }
                        }
                        cartItem.setOptionsArray(updateopArray);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: quantity 3 with add-ons tagged 2 and 3 keeps only the one tagged 2,
                    // and the quantity becomes 2.
                    int quantity = cartItem.getQuantity() - 1;
                    cartItem.setQuantity(quantity);
                    cartItem.setProduct(product);
                    cartItemList.set(i, cartItem);
                } else {
                    cartItemList.remove(i);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes go straight into the cart.
     */
    public List<CartItem> getAllItemFromCart() {
        return cartItemList;
    }


    /**
     * Per entry: quantity times the parsed product price, plus each extra's quantity times its
     * price, plus each option's price once. Example: quantity 2 at "5.00", one extra with quantity
     * 2 at "1.50", one option at 0.75 gives 10 + 3 + 0.75 = 13.75. A product price that cannot be
     * parsed is not caught here and propagates to the caller.
     */
    public String getTotalValue() {

        double total = 0;
        int quantity;
        double subtotal;
        double extraPrice;
        double subExtraPrice;
        double optionPrice;
        for (CartItem cartItem : cartItemList) {
            // The add-on sums are reset for each entry; without this, one item's add-ons would be
            // counted again for every later item.
            subExtraPrice = 0;
            optionPrice = 0;
            quantity = cartItem.getQuantity();
            Product product = cartItem.getProduct();
            double price = Double.parseDouble(product.getProductPrice());
            subtotal = quantity * price;

            // Extras count only when the product reports them as added, even if the entry holds
            // extra JSON.
            if (product.getExtraAdded()) {
                try {
                    JSONArray jArr = cartItem.getSelectedExtras();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jsonObj = jArr.getJSONObject(i);
                        double value = Double.parseDouble(jsonObj.getString("price"));
                        extraPrice = jsonObj.getInt("quantity") * value;
                        subExtraPrice += extraPrice;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (product.getIsOptionAdded()) {
                try {
                    JSONArray jArr = cartItem.getSelectedOptions();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jsonObj = jArr.getJSONObject(i);
                        optionPrice += jsonObj.getDouble("price");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            total += subtotal + subExtraPrice + optionPrice;
        }
        return AndroidUtils.priceFormat(total);
    }

    /**
     * Sums the option prices of the first entry whose product id matches, ignoring case. This
     * differs from the exact match used by getItemQuantity. The result is the formatted value of 0
     * when nothing matches.
     */
    public String getTotalOptionPrice(String pId) {

        double optionPrice = 0;

        for (CartItem cartItem : cartItemList) {
            Product product = cartItem.getProduct();

            if(product.getPId().equalsIgnoreCase(pId)){

                if (product.getIsOptionAdded()) {
                    try {
                        JSONArray jArr = cartItem.getSelectedOptions();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jsonObj = jArr.getJSONObject(i);
                            optionPrice += jsonObj.getDouble("price");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;

            }

        }
        return AndroidUtils.priceFormat(optionPrice);
    }


    /**
     * Same first-match, case-insensitive lookup as getTotalOptionPrice. Each extra counts as its
     * quantity times its price, which is parsed from a string.
     */
    public String getTotalExtrasPrice(String pId) {

        double extraPrice;
        double subExtraPrice = 0;
        for (CartItem cartItem : cartItemList) {

            Product product = cartItem.getProduct();

            if(product.getPId().equalsIgnoreCase(pId)){
                if (product.getExtraAdded()) {
                    try {
                        JSONArray jArr = cartItem.getSelectedExtras();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jsonObj = jArr.getJSONObject(i);
                            double value = Double.parseDouble(jsonObj.getString("price"));
                            extraPrice = jsonObj.getInt("quantity") * value;
                            subExtraPrice += extraPrice;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
        return AndroidUtils.priceFormat(subExtraPrice);
    }



    /**
     * Applies the getTotalValue formula to the first entry whose id matches, ignoring case, and
     * then stops. Other entries with the same id are not added in.
     */
    public String getTotalEachItemPrice(String pId) {

        double total = 0;
        int quantity;
        double subtotal;
        double extraPrice;
        double subExtraPrice = 0;
        double optionPrice = 0;
        for (CartItem cartItem : cartItemList) {
            quantity = cartItem.getQuantity();
            Product product = cartItem.getProduct();
               if(!product.getPId().equalsIgnoreCase(pId)){
                   continue;
               }


            double price = Double.parseDouble(product.getProductPrice());
            subtotal = quantity * price;

            if (product.getExtraAdded()) {
                try {
                    JSONArray jArr = cartItem.getSelectedExtras();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jsonObj = jArr.getJSONObject(i);
                        double value = Double.parseDouble(jsonObj.getString("price"));
                        extraPrice = jsonObj.getInt("quantity") * value;
                        subExtraPrice += extraPrice;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (product.getIsOptionAdded()) {
                try {
                    JSONArray jArr = cartItem.getSelectedOptions();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jsonObj = jArr.getJSONObject(i);
                        optionPrice += jsonObj.getDouble("price");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            total += subtotal + subExtraPrice + optionPrice;
            break;
        }
        return AndroidUtils.priceFormat(total);
    }


    /**
     * True when the cart holds at least one entry, whatever the quantities are.
     */
    public boolean isItemExist() {
        if (cartItemList.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A plain in-memory flag with no persistence, so it returns to false when the process
     * restarts.
     */
    public void setCartPress(boolean value) {
        isCartPress = value;
    }

    public boolean getIsCartPress() {
        return isCartPress;
    }

    public void setLoyaltyPress(boolean value) {
        isLoyaltyPress = value;
    }

    public boolean getLoyaltyPress() {
        return isLoyaltyPress;
    }


    /**
     * Clears the shared list in place, so any reference obtained from getAllItemFromCart now sees
     * an empty cart.
     */
    public void clearCartAfterOrder() {
        cartItemList.clear();
    }

    /**
     * Returns "0" when the package lookup throws; otherwise it returns the manifest's versionName.
     */
    public String getAppVersion() {
        String default_version = "0";


        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            default_version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return default_version;
    }


}
