/*
 * Runs the checkout screen, from the cart total through to a placed order. addDiscountVal sets
 * totalOriginalCartPrice and totalCartPrice. After that, every charge goes through an add/remove
 * pair that changes totalCartPrice and redraws it through setFinalGrandTotal; flags record what
 * has been added. The time picker reports back through getSelectedTime, which checks the choice
 * against the opening window. makeOrder builds the order JSON and sends it through NetworkLoader.
 * A card payment first fetches a client token, opens the Braintree drop-in and calls makeOrder
 * again with the returned nonce; replies come back through successResponse and the two
 * errorResponse methods.
 */
package com.teldavio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.dropin.Customization;
import com.teldavio.AppController;
import com.teldavio.R;
import com.teldavio.Dialog.TimeDialogFragment;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.Utils.AndroidUtils;
import com.teldavio.Utils.PostalCode;
import com.teldavio.adapter.PostalCodeAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.PlaceOrderResponse;
import com.teldavio.interface_classes.getCurrentTime;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.CartItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies as a PlaceOrderResponse and the picked time as a getCurrentTime, so the
 * activity passes itself as the listener to NetworkLoader and to the time dialog.
 */
public class CheckoutActivity extends AppCompatActivity implements View.OnClickListener, PlaceOrderResponse, getCurrentTime {
    private final String TAG = "Dialog Time";
    private ImageView collection_btn, delivery_btn, cash_btn, card_btn, adjustTime;
    private LocalFile localObj;
    private Button place_order_btn, retryBtn;
    private AppController appController;
    private TextView special_instructionTxt, timeFragment, estimate_timeTxt, limitVal, limitTxt, cardchargesVal,
            msgTxt, areaChargesTxt, discountLimit, discountVal, original_price_txt, price_txt;
    private RelativeLayout retryLyt, progressBar, original_price_txtLyt;
    private LinearLayout area_delivery_lyt, cardLyt, deliveryLimitTxt, deliveryLimitLyt, discountLimitLyt, discountLimitValLyt;
    private TextView alert_msgTxt;
    private Typeface custom_font;
    /**
     * These defaults match the state set at the end of onCreate by setCollection and setCash;
     * makeOrder sends the values as "payment", "method" and "time".
     */
    private String paymentType = Constant.CASH, paymentMethod = Constant.COLLECTION, selectedTime = "00:00";
    /**
     * Read once in onCreate and never refreshed, so every reset of selectedTime in setDelivery and
     * setCollection uses the time the screen was opened, not the current clock.
     */
    Calendar c;

    // for time dialog
    private TimeDialogFragment timeDialogObj;
    /**
     * Passed unchanged to the time dialog on every setCurrentTime call; no code in this class
     * assigns it again.
     */
    private boolean isTimeChanged = false;

    // for charges
    private String code_price = "0.00";
    /**
     * totalOriginalCartPrice is the undiscounted cart value and is the one compared against the
     * order limits; totalCartPrice is the running payable total that the discount and each
     * add/remove method adjust.
     */
    private double totalOriginalCartPrice = 0.0, totalCartPrice = 0.0;
    /**
     * The flags let each remove method subtract a charge only if it was added, so a remove method
     * called twice, or before any add, leaves the total unchanged.
     */
    private boolean isCardChargesAdded = false,
            isDeliveryChrgsAdded = false, isPostCodePriceAdded = false;

    // for postal id
    private String post_id = "";
    /**
     * Stays empty until the drop-in returns a nonce in onActivityResult; it is sent as "nonce" in
     * every later makeOrder, retries included.
     */
    private String card_nonce = "";

    // for Card alert
    private String isCard = "yes";
    /**
     * Cleared by showAlertBuilders, so the card preference dialog appears at most once per
     * activity instance.
     */
    private boolean isCardPressed = true;

    // for Braintree
    private int REQUEST_CODE = 100;

    // for Special comments
    private String comments = "";

    /**
     * The order of calls at the end matters: addDiscountVal resets totalCartPrice from the cart,
     * so it must run before setCollection and setCash, whose removals only redraw the total
     * because nothing has been added yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Checkout Order Detail");
        custom_font = Typeface.createFromAsset(getAssets(), "m_bold.OTF");

        collection_btn = (ImageView) findViewById(R.id.collection_btn);
        delivery_btn = (ImageView) findViewById(R.id.delivery_btn);
        cash_btn = (ImageView) findViewById(R.id.cash_btn);
        card_btn = (ImageView) findViewById(R.id.card_btn);
        adjustTime = (ImageView) findViewById(R.id.adjustTime);

        special_instructionTxt = (TextView) findViewById(R.id.special_instruction);
        timeFragment = (TextView) findViewById(R.id.timeFragment);
        alert_msgTxt = (TextView) findViewById(R.id.alert_msgTxt);
        estimate_timeTxt = (TextView) findViewById(R.id.estimate_timeTxt);
        limitVal = (TextView) findViewById(R.id.limitVal);
        deliveryLimitLyt = (LinearLayout) findViewById(R.id.deliveryLimitLyt);
        limitTxt = (TextView) findViewById(R.id.limitTxt);
        deliveryLimitTxt = (LinearLayout) findViewById(R.id.deliveryLimitTxt);
        cardchargesVal = (TextView) findViewById(R.id.cardchargesVal);
        cardLyt = (LinearLayout) findViewById(R.id.cardLyt);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        retryLyt = (RelativeLayout) findViewById(R.id.retryLyt);

        discountLimit = (TextView) findViewById(R.id.discountLimit);
        discountLimitLyt = (LinearLayout) findViewById(R.id.discountLimitLyt);
        discountVal = (TextView) findViewById(R.id.discountVal);
        original_price_txt = (TextView) findViewById(R.id.original_price_txt);
        price_txt = (TextView) findViewById(R.id.price_txt);

        place_order_btn = (Button) findViewById(R.id.place_order_btn);
        place_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card order whose isCard is "yes" is not sent here. It goes out later, from
                // onActivityResult, once the drop-in has produced a nonce.
                if (isCard == "yes" && paymentType == Constant.CARD) {
                    startBraintreeProcess();
                } else {
                    makeOrder();
                }
            }
        });

        msgTxt = (TextView) findViewById(R.id.msgTxt);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry panel comes from the one-argument errorResponse. Retrying rebuilds and
                // resends the whole order with the current totals and nonce.
                retryLyt.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                makeOrder();
            }
        });
        areaChargesTxt = (TextView) findViewById(R.id.areaChargesTxt);
        area_delivery_lyt = (LinearLayout) findViewById(R.id.area_delivery_lyt);

        discountLimitValLyt = (LinearLayout) findViewById(R.id.discountLimitValLyt);
        original_price_txtLyt = (RelativeLayout) findViewById(R.id.original_price_txtLyt);
        appController = (AppController) getApplicationContext();
        localObj = new LocalFile(this);
        timeDialogObj = new TimeDialogFragment();

        delivery_btn.setOnClickListener(this);
        collection_btn.setOnClickListener(this);
        cash_btn.setOnClickListener(this);
        card_btn.setOnClickListener(this);
        adjustTime.setOnClickListener(this);

        c = Calendar.getInstance();
        // This first text has no zero padding (9:05 shows as "9:5"), but setCollection below
        // overwrites both timeFragment and selectedTime with a padded minute.
        timeFragment.setText(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        selectedTime = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);

        // Sets the starting totals and discount rows. Its raw price text is replaced by the
        // formatted total when setCollection calls setFinalGrandTotal.
        addDiscountVal();

        setCollection();
        setCash();
    }

    /**
     * Hides the order button while the token is fetched. The token reply is read in
     * successResponse's non-order branch, which takes "client_token" and opens the drop-in.
     */
    private void startBraintreeProcess() {
        place_order_btn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        map.put("resid", Constant.RES_ID);
        NetworkLoader loader = new NetworkLoader(this, map, this);
        loader.getClientToken(Constant.GET_CLIENT_TOKEN_API);
    }

    /**
     * Picks at most one discount. With a first order and a general discount that the cart reaches,
     * the larger percentage wins, and ties go to the first-order rate. For example, first-order 10
     * against general 5 on 30.00 applies 10. Only the general discount shows its order-limit row.
     * Each applied discount appends a "<>"-prefixed note to comments, which makeOrder sends to the
     * server.
     */
    private void addDiscountVal() {
        // A non-numeric cart total throws NumberFormatException here. The exception is not caught,
        // so onCreate fails.
        totalOriginalCartPrice = Double.parseDouble(AppController.getInstance().getTotalValue());
        totalCartPrice = totalOriginalCartPrice;
        String discount_val;

        if (localObj.isFirstOrder() && isDiscountAvailable(totalOriginalCartPrice)) {

            if (Double.parseDouble(localObj.getFirstOrderDiscountVal()) >= Double.parseDouble(localObj.getDiscountVal("discount"))) {
                discount_val = AndroidUtils.calculateDiscountVal(Double.toString(totalOriginalCartPrice), localObj.getFirstOrderDiscountVal());
                totalCartPrice = Double.parseDouble(discount_val);

                discountLimitLyt.setVisibility(View.GONE);
                discountLimitValLyt.setVisibility(View.VISIBLE);
                discountVal.setText(localObj.getFirstOrderDiscountVal() + "%");

                original_price_txtLyt.setVisibility(View.VISIBLE);
                original_price_txt.setText(AppController.getInstance().getTotalValue());

                comments += "<>this order include " + localObj.getFirstOrderDiscountVal() + "% first discount on complete order.";

            } else {
                discount_val = AndroidUtils.calculateDiscountVal(Double.toString(totalOriginalCartPrice), localObj.getDiscountVal("discount"));
                totalCartPrice = Double.parseDouble(discount_val);

                discountLimit.setText(getResources().getString(R.string.pound_sign) + localObj.getDiscountVal("order_limit"));
                discountLimitLyt.setVisibility(View.VISIBLE);
                discountLimitValLyt.setVisibility(View.VISIBLE);
                discountVal.setText(localObj.getDiscountVal("discount") + "%");

                original_price_txtLyt.setVisibility(View.VISIBLE);
                original_price_txt.setText(AppController.getInstance().getTotalValue());

                comments += "<>this order include " + localObj.getDiscountVal("discount") + "% discount on complete order.";
            }
        } else if (localObj.isFirstOrder()) {
            discount_val = AndroidUtils.calculateDiscountVal(Double.toString(totalOriginalCartPrice), localObj.getFirstOrderDiscountVal());
            totalCartPrice = Double.parseDouble(discount_val);

            discountLimitLyt.setVisibility(View.GONE);
            discountLimitValLyt.setVisibility(View.VISIBLE);
            discountVal.setText(localObj.getFirstOrderDiscountVal() + "%");

            original_price_txtLyt.setVisibility(View.VISIBLE);
            original_price_txt.setText(AppController.getInstance().getTotalValue());

            comments += "<>this order include " + localObj.getFirstOrderDiscountVal() + "% first discount on complete order.";
        } else if (isDiscountAvailable(totalOriginalCartPrice)) {
            discount_val = AndroidUtils.calculateDiscountVal(Double.toString(totalOriginalCartPrice), localObj.getDiscountVal("discount"));
            totalCartPrice = Double.parseDouble(discount_val);

            discountLimit.setText(getResources().getString(R.string.pound_sign) + localObj.getDiscountVal("order_limit"));
            discountLimitLyt.setVisibility(View.VISIBLE);
            discountLimitValLyt.setVisibility(View.VISIBLE);
            discountVal.setText(localObj.getDiscountVal("discount") + "%");

            original_price_txtLyt.setVisibility(View.VISIBLE);
            original_price_txt.setText(AppController.getInstance().getTotalValue());

            comments += "<>this order include " + localObj.getDiscountVal("discount") + "% discount on complete order.";
        } else {
            discountLimit.setText(getResources().getString(R.string.pound_sign) + localObj.getDiscountVal("order_limit"));
            discountLimitLyt.setVisibility(View.GONE);
            discountLimitValLyt.setVisibility(View.GONE);
            original_price_txtLyt.setVisibility(View.GONE);
            discountVal.setText(localObj.getDiscountVal("discount") + "%");
        }
        // Writes the plain double (12.5 shows as "12.5") with no currency sign. setFinalGrandTotal
        // later replaces it with the formatted value.
        price_txt.setText(Double.toString(totalCartPrice));
    }

    /**
     * Seeds the dialog with the hour and minute parsed from selectedTime and registers this
     * activity, so the user's choice arrives in getSelectedTime.
     */
    public void showTimePickerDialog() {
        timeDialogObj.setCurrentTime(isTimeChanged, AndroidUtils.getCurHrs(selectedTime), AndroidUtils.getCurMin(selectedTime), this);
        timeDialogObj.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Compares the undiscounted cart against order_limit. When delivery is on and the cart is
     * under the limit, delivery_charges are added. When delivery is off and the cart is under the
     * limit, the order button is hidden instead. The postal area price is always added after that.
     * Example: limit 15, cart 12, charges 2.50, code_price 1.00 gives 12 + 2.50 + 1.00 = 15.50.
     * Call removeDeliveryLimitCharges before calling this again, because nothing here stops the
     * area price being added twice.
     */
    private void setDeliveryLimitCharges() {
        if (localObj.getValFromCommon("is_delivery").equalsIgnoreCase("yes")) {

            if (totalOriginalCartPrice >= Double.parseDouble(localObj.getValFromCommon("order_limit"))) {
                place_order_btn.setVisibility(View.VISIBLE);
            } else {
                totalCartPrice += Double.parseDouble(localObj.getValFromCommon("delivery_charges"));
                isDeliveryChrgsAdded = true;

                limitVal.setText(getResources().getString(R.string.pound_sign) + localObj.getValFromCommon("delivery_charges"));
                deliveryLimitLyt.setVisibility(View.VISIBLE);
                deliveryLimitTxt.setVisibility(View.VISIBLE);
                limitTxt.setText(getResources().getString(R.string.pound_sign) + localObj.getValFromCommon("order_limit"));
                place_order_btn.setVisibility(View.VISIBLE);
            }

        } else {
            if (totalOriginalCartPrice >= Double.parseDouble(localObj.getValFromCommon("order_limit"))) {
                place_order_btn.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "Delivery is not available lower than "
                        + getResources().getString(R.string.pound_sign) + localObj.getValFromCommon("order_limit"), Toast.LENGTH_LONG).show();
                place_order_btn.setVisibility(View.GONE);
            }
        }

        // code_price holds the price of the last postal code matched by isCodeExist, or "0.00" if
        // none has matched yet.
        totalCartPrice += Double.parseDouble(code_price);
        isPostCodePriceAdded = true;
        areaChargesTxt.setText(getResources().getString(R.string.pound_sign) + AndroidUtils.priceFormat(code_price));
        area_delivery_lyt.setVisibility(View.VISIBLE);

        setFinalGrandTotal();
    }

    /**
     * Subtracts the current delivery_charges and code_price, so the total returns exactly to its
     * earlier value only if both are unchanged since they were added.
     */
    private void removeDeliveryLimitCharges() {
        deliveryLimitLyt.setVisibility(View.GONE);
        deliveryLimitTxt.setVisibility(View.GONE);

        if (isDeliveryChrgsAdded) {
            totalCartPrice -= Double.parseDouble(localObj.getValFromCommon("delivery_charges"));
            isDeliveryChrgsAdded = false;
        }

        if (isPostCodePriceAdded) {
            totalCartPrice -= Double.parseDouble(code_price);
            isPostCodePriceAdded = false;
        }

        area_delivery_lyt.setVisibility(View.GONE);
        setFinalGrandTotal();
    }

    /**
     * Has no guard against a second addition. The balance comes from onClick alternating setCard
     * and setCash, because only one of the two payment images is visible at a time.
     */
    private void addCardCharges() {
        totalCartPrice += Double.parseDouble(localObj.getValFromCommon("card_charges"));
        isCardChargesAdded = true;

        cardchargesVal.setText(getResources().getString(R.string.pound_sign)
                + localObj.getValFromCommon("card_charges"));
        cardLyt.setVisibility(View.VISIBLE);
        setFinalGrandTotal();
    }

    private void removeCardCharges() {
        cardLyt.setVisibility(View.GONE);

        if (isCardChargesAdded) {
            totalCartPrice -= Double.parseDouble(localObj.getValFromCommon("card_charges"));
            isCardChargesAdded = false;
        }

        setFinalGrandTotal();
    }

    /**
     * Each pair of images shows the current mode, and tapping the visible one switches to the
     * other. That is why collection_btn leads to setDelivery and cash_btn to setCard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_btn:
                setDelivery();
                break;
            case R.id.delivery_btn:
                setCollection();
                break;
            case R.id.cash_btn:
                setCard();
                break;
            case R.id.card_btn:
                setCash();
                break;
            case R.id.adjustTime:
                showTimePickerDialog();
                break;
        }
    }

    /**
     * Resets the order time to the screen-open time, with the minute padded ("9:05"). A delivery
     * status code other than "202" shows a pre-order warning.
     */
    private void setDelivery() {
        collection_btn.setVisibility(View.GONE);
        delivery_btn.setVisibility(View.VISIBLE);
        paymentMethod = Constant.DELIVERY;
        estimate_timeTxt.setText("Estimate time for Delivery: " + localObj.getValFromCommon("delivery_time") + " min");

        selectedTime = c.get(Calendar.HOUR_OF_DAY) + ":" + ((c.get(Calendar.MINUTE) < 10) ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
        timeFragment.setText("Order Time: " + selectedTime);

        if (localObj.getValueFromDeliveryFood("code").equals("202")) {
            alert_msgTxt.setVisibility(View.GONE);
        } else {
            alert_msgTxt.setText("Delivery is not currently available pre order for later delivery.");
            alert_msgTxt.setVisibility(View.VISIBLE);
        }

        // If the saved postal code is not in the area list, the charges are added and then removed
        // at once by setCollection, which drops back to collection while the dialog is open. A
        // valid code confirmed in the dialog calls setDelivery again.
        if (!isCodeExist(localObj.getPostalCode())) {
            setDeliveryLimitCharges();
            postalCodeDialog();
            setCollection();
        } else {
            setDeliveryLimitCharges();
        }

    }

    /**
     * Removes the delivery and area charges before anything else. It also shows the order button
     * again, undoing a hide from setDeliveryLimitCharges.
     */
    private void setCollection() {
        removeDeliveryLimitCharges();
        place_order_btn.setVisibility(View.VISIBLE);
        delivery_btn.setVisibility(View.GONE);
        collection_btn.setVisibility(View.VISIBLE);
        paymentMethod = Constant.COLLECTION;
        estimate_timeTxt.setText("Estimate time for Collection: " + localObj.getValFromCommon("collection_time") + " min");

        selectedTime = c.get(Calendar.HOUR_OF_DAY) + ":" + ((c.get(Calendar.MINUTE) < 10) ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
        timeFragment.setText("Order Time: " + selectedTime);

        if (localObj.getValueFromCollectionFood("code").equals("202")) {
            alert_msgTxt.setVisibility(View.GONE);
        } else {
            alert_msgTxt.setText("Collection is not currently available but you can still pre order for later.");
            alert_msgTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Card is offered only when payment_option is "production"; otherwise the screen drops back to
     * cash with a message. On the first card choice, a returning customer (one with a stored
     * customer id) is asked through showAlertBuilders, while a new customer gets isCard "yes".
     */
    private void setCard() {
        if (localObj.getValFromCommon("payment_option").equalsIgnoreCase("production")) {
            cash_btn.setVisibility(View.GONE);
            card_btn.setVisibility(View.VISIBLE);
            paymentType = Constant.CARD;
            addCardCharges();

            if (isCardPressed)
            {
                if (localObj.getCusId().length() > 0) {
                    showAlertBuilders();
                } else {
                    isCard = "yes";
                }
            }

        } else {
            setCash();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.card_msg), Toast.LENGTH_LONG).show();
        }
    }

    private void setCash() {
        card_btn.setVisibility(View.GONE);
        cash_btn.setVisibility(View.VISIBLE);
        paymentType = Constant.CASH;
        removeCardCharges();
    }

    /**
     * Validates in this order: remove all whitespace, reject an empty value, reject fewer than 5
     * characters, then require a match in the area list. For example, " AB1 2CD " becomes "AB12CD"
     * (6 characters) before lookup. Only a match saves the code, switches to delivery and closes
     * the dialog.
     */
    private void postalCodeDialog() {

        final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);

        dialog.setContentView(R.layout.custom_postal_dialog_layout);
        dialog.setTitle("Set dialog title");
        dialog.show();

        Button codeBtn = (Button) dialog.findViewById(R.id.codeBtn);
        final EditText codeEdt = (EditText) dialog.findViewById(R.id.edit_code);

        codeEdt.setText(localObj.getPostalCode());
        codeEdt.setSelection(localObj.getPostalCode().length());

        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String new_code = codeEdt.getText().toString().trim().replaceAll("\\s+", "");

                if (new_code.isEmpty()) {
                    codeEdt.setError("field is empty");
                }else {
                    codeEdt.setError(null);
                    if (new_code.length() < 5) {
                        codeEdt.setError("Invalid Code");
                    }else {
                        codeEdt.setError(null);
                        if (isCodeExist(new_code)) {
                            codeEdt.setError(null);
                            localObj.updatePostalCode(new_code);
                            setDelivery();
                            dialog.dismiss();
                        } else {
                            codeEdt.setError("Kindly select our correct delivery area!");
                        }
                    }
                }
            }
        });

        ListView postCode_listView = (ListView) dialog.findViewById(R.id.postCode_listView);

        try {
            final List<PostalCode> mPostalCodes =  localObj.getPostalCodeArrayList();
            PostalCodeAdapter postalCodeAdapter = new PostalCodeAdapter(mPostalCodes, this);
            postCode_listView.setAdapter(postalCodeAdapter);

            // Tapping a list entry only fills the field. The user must still press the button,
            // which runs the same validation.
            postCode_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PostalCode postalcode = mPostalCodes.get(position);
                    codeEdt.setText(postalcode.getPostCode());
                    codeEdt.setSelection(codeEdt.length());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches a code by its leading part. Example: "ab12cd" becomes "AB12CD", then first_code
     * "AB1" (all but the last 3 characters), second_code "AB12" and final_second_code "AB1 2". A
     * list entry equal to either form matches. The loop does not stop at a match, so the last
     * matching entry sets code_price and post_id. A code under 3 characters returns false and
     * leaves both fields unchanged.
     */
    private boolean isCodeExist(String code) {
        boolean isExist = false;
        String new_code = code.replaceAll("\\s+", "");
        new_code = new_code.toUpperCase();
        if (new_code.length() < 3) {
            return isExist;
        }

        String first_code = new_code.substring(0, (new_code.length() - 3));
        String second_code = new_code.substring(0, (new_code.length() - 2));
        String last_digit = second_code.substring((second_code.length() - 1), second_code.length());
        String final_second_code = first_code + " " + last_digit;
        try {
            ArrayList<PostalCode> postalCodes = localObj.getPostalCodeArrayList();
            for (PostalCode codes : postalCodes) {
                if (codes.getPostCode().equalsIgnoreCase(first_code) || codes.getPostCode().equalsIgnoreCase(final_second_code)) {
                    code_price = codes.getPrice();
                    post_id = codes.getId();
                    isExist = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * The only method that writes the formatted total with the currency sign and bold font; every
     * add/remove method ends by calling it.
     */
    private void setFinalGrandTotal() {
        price_txt.setText(getResources().getString(R.string.pound_sign) + AndroidUtils.priceFormat(totalCartPrice));
        price_txt.setTypeface(custom_font);
    }

    /**
     * Home closes the screen with its transition. The settings item is consumed and does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sends {"user": {...}, "order": {..., "item": [...]}}. Both prices are formatted from the
     * current totals, so the mode and charges must be final before this runs. If building the JSON
     * throws, the exception is only printed, the order button stays hidden and no request is sent.
     */
    public void makeOrder() {
        try {
            place_order_btn.setVisibility(View.GONE);
            JSONObject final_obj = new JSONObject();
            final_obj.put("promo_prices", "");
            final_obj.put("promo_quantity", "");
            final_obj.put("promo_name", "");
            final_obj.put("original_price", AndroidUtils.priceFormat(totalOriginalCartPrice));
            final_obj.put("total_price", AndroidUtils.priceFormat(totalCartPrice));
            final_obj.put("time", selectedTime);
            final_obj.put("method", paymentMethod);
            final_obj.put("payment", paymentType);
            final_obj.put("nonce", card_nonce);

            JSONArray arr = new JSONArray();

            List<CartItem> items =  appController.getAllItemFromCart();

            for (CartItem item : items) {
                JSONObject item_obj = new JSONObject();
                item_obj.put("quantity", item.getQuantity());
                item_obj.put("item_img", item.getProduct().getProductImage());
                item_obj.put("item_price", item.getProduct().getProductPrice());
                item_obj.put("descreption", item.getProduct().getPDescription());
                item_obj.put("item_id", item.getProduct().getPId());
                item_obj.put("name", item.getProduct().getPName());
                item_obj.put("thumb", item.getProduct().getProductImage());

                JSONArray extras = item.getSelectedExtras();
                JSONArray options = item.getSelectedOptions();
                JSONArray spices = item.getSelectedSpice();
                JSONArray extras_arr = new JSONArray();

                // Produces one "extras" entry per unit. Each entry gathers the extras, options and
                // spices whose product_qtv equals that unit number and joins their names,
                // quantities and prices with commas. Example: quantity 2, with cheese on unit 1
                // and ham on unit 2, gives two entries, "cheese" then "ham". A unit with no
                // matches gets empty strings.
                for (int qtv = 1; qtv <= item.getQuantity(); qtv++) {
                    JSONObject selected_extra_obj = new JSONObject();

                    if (extras.length() > 0) {
                        List<String> list_extra = new ArrayList<>();
                        List<String> list_price = new ArrayList<>();
                        List<String> list_qtv = new ArrayList<>();

                        for (int ex = 0; ex < extras.length(); ex++) {
                            JSONObject sel_extra_obj = extras.getJSONObject(ex);
                            if (sel_extra_obj.getInt("product_qtv") == qtv) {
                                list_extra.add(sel_extra_obj.getString("name"));
                                list_qtv.add(sel_extra_obj.getString("quantity"));
                                list_price.add(sel_extra_obj.getString("price"));
                            }
                        }
                        if (list_extra.size() > 0) {
                            selected_extra_obj.put("extras_price", TextUtils.join(",", list_price));
                            selected_extra_obj.put("extras_quantity", TextUtils.join(",", list_qtv));
                            selected_extra_obj.put("extras", TextUtils.join(",", list_extra));
                        } else {
                            selected_extra_obj.put("extras_price", "");
                            selected_extra_obj.put("extras_quantity", "");
                            selected_extra_obj.put("extras", "");
                        }
                    } else {
                        selected_extra_obj.put("extras_price", "");
                        selected_extra_obj.put("extras_quantity", "");
                        selected_extra_obj.put("extras", "");
                    }

                    if (options.length() > 0) {
                        List<String> list_option = new ArrayList<>();
                        List<String> list_option_price = new ArrayList<>();
                        List<String> list_option_qtv = new ArrayList<>();

                        for (int op = 0; op < options.length(); op++) {
                            JSONObject sel_option_obj = options.getJSONObject(op);
                            if (sel_option_obj.getInt("product_qtv") == qtv) {
                                list_option.add(sel_option_obj.getString("name"));
                                list_option_qtv.add(sel_option_obj.getString("quantity"));
                                list_option_price.add(sel_option_obj.getString("price"));
                            }
                        }
                        if (list_option.size() > 0) {
                            selected_extra_obj.put("option_price", TextUtils.join(",", list_option_price));
                            selected_extra_obj.put("option_quantity", TextUtils.join(",", list_option_qtv));
                            selected_extra_obj.put("option", TextUtils.join(",", list_option));
                        } else {
                            selected_extra_obj.put("option_price", "");
                            selected_extra_obj.put("option_quantity", "");
                            selected_extra_obj.put("option", "");
                        }
                    } else {
                        selected_extra_obj.put("option_price", "");
                        selected_extra_obj.put("option_quantity", "");
                        selected_extra_obj.put("option", "");
                    }

                    if (spices.length() > 0) {
                        List<String> list_spice = new ArrayList<>();
                        List<String> list_spice_price = new ArrayList<>();
                        List<String> list_spice_qtv = new ArrayList<>();

                        for (int sp = 0; sp < spices.length(); sp++) {
                            JSONObject sel_spice_obj = spices.getJSONObject(sp);
                            if (sel_spice_obj.getInt("product_qtv") == qtv) {
                                list_spice.add(sel_spice_obj.getString("name"));
                                list_spice_qtv.add(sel_spice_obj.getString("quantity"));
                                list_spice_price.add(sel_spice_obj.getString("price"));
                            }
                        }
                        if (list_spice.size() > 0) {
                            selected_extra_obj.put("spice_price", TextUtils.join(",", list_spice_price));
                            selected_extra_obj.put("spice_quantity", TextUtils.join(",", list_spice_qtv));
                            selected_extra_obj.put("spice_level", TextUtils.join(",", list_spice));
                        } else {
                            selected_extra_obj.put("spice_price", "");
                            selected_extra_obj.put("spice_quantity", "");
                            selected_extra_obj.put("spice_level", "");
                        }
                    } else {
                        selected_extra_obj.put("spice_price", "");
                        selected_extra_obj.put("spice_quantity", "");
                        selected_extra_obj.put("spice_level", "");
                    }
                    selected_extra_obj.put("product_qtv", qtv);
                    extras_arr.put(selected_extra_obj);
                }
                item_obj.put("extras", extras_arr);
                arr.put(item_obj);
            }
            final_obj.put("item", arr);

            JSONObject user_obj = new JSONObject();
            user_obj.put("user_id", localObj.getUserId());
            user_obj.put("address", localObj.getUserAddress());
            user_obj.put("post_id", post_id);
            user_obj.put("resid", Constant.RES_ID);
            user_obj.put("cusid", localObj.getCusId());
            // Joins the typed special instructions, ". ", and the discount notes that
            // addDiscountVal collected with "<>" separators.
            user_obj.put("comment", special_instructionTxt.getText() + ". " + comments);
            user_obj.put("isCard", isCard);
            user_obj.put("version", AppController.getInstance().getAppVersion());

            JSONObject final_order_object = new JSONObject();
            final_order_object.put("user", user_obj);
            final_order_object.put("order", final_obj);

            progressBar.setVisibility(View.VISIBLE);
            NetworkLoader loader = new NetworkLoader(this, this);
            loader.makeJsonObjReq(final_order_object, Constant.PLACE_ORDER_API, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An order reply stores the returned customer id, ends first-order status (so the first-order
     * discount is not offered again), clears the saved order file and shows the confirmation. Any
     * other success reply is treated as a token reply. A missing "client_token" shows a retry
     * message, and the progress bar stays hidden.
     */
    @Override
    public void successResponse(boolean isOrder, JSONObject response) {
        try {
            progressBar.setVisibility(View.GONE);

            if (isOrder) {
                localObj.updateCusId(response.getString("cusid"));
                localObj.setFirstOrder(false);
                localObj.addOrderJSONFile(null);
                setThanksScreen(response.getString("message"));
            } else {

                try {
                    sendPaymentByBraintree(response.getString("client_token"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error getting token: Please try again", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The drop-in shows totalCartPrice as the amount. Its result comes back in onActivityResult
     * under REQUEST_CODE.
     */
    private void sendPaymentByBraintree(String clientToken) {
        try {
            Customization customization = new Customization.CustomizationBuilder()
                    .primaryDescription("Cart")
                    .amount("£" + AndroidUtils.priceFormat(totalCartPrice))
                    .submitButtonText("Proceed Payment")
                    .build();

            Intent intent = new Intent(this, BraintreePaymentActivity.class);
            intent.putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken);
            intent.putExtra("com.braintreepayments.api.dropin.EXTRA_CUSTOMIZATION", customization);
            startActivityForResult(intent, REQUEST_CODE);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error getting token: Please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code "417" forces isCard to "yes" and restarts the token and drop-in flow, so the order is
     * retried with card details. Any other code just restores the order button after showing the
     * message.
     */
    @Override
    public void errorResponse(String code, String Response) {
        progressBar.setVisibility(View.GONE);

        if (code.equalsIgnoreCase("417")) {
            isCard = "yes";
            Toast.makeText(getApplicationContext(), Response, Toast.LENGTH_LONG).show();
            startBraintreeProcess();
        } else {
            place_order_btn.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), Response, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used for failures without a status code. It swaps in the retry panel, whose button calls
     * makeOrder directly.
     */
    @Override
    public void errorResponse(String Response) {
        progressBar.setVisibility(View.GONE);
        retryLyt.setVisibility(View.VISIBLE);
        msgTxt.setText(Response);
    }

      /**
       * Clears isCardPressed first, so later card selections skip this dialog. If the dialog is
       * closed without pressing either button, isCard keeps its current value, which starts as
       * "yes".
       */
      public void showAlertBuilders(){
          isCardPressed = false;
          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
          View dialogView = getLayoutInflater().inflate(R.layout.custom_alert, null);
          dialogBuilder.setView(dialogView);

          final Button btnYes = (Button)dialogView.findViewById(R.id.btn_yes);
          final Button btnNo = (Button)dialogView.findViewById(R.id.btn_no);

          final AlertDialog b = dialogBuilder.create();

          btnYes.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  isCard = "yes";
                  b.dismiss();
              }
          });

          btnNo.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  isCard = "no";
                  b.dismiss();
              }
          });
          b.show();
    }

    /**
     * Only a successful result with REQUEST_CODE stores the nonce and places the order. A
     * successful result with another request code shows a failure message. A cancelled drop-in
     * just brings the order button back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                card_nonce = data.getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                makeOrder();
            } else {
                Toast.makeText(getApplicationContext(), "Payment Failed, kindly try again", Toast.LENGTH_LONG).show();
                place_order_btn.setVisibility(View.VISIBLE);
            }
        } else {
            place_order_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the detail layout for the confirmation layout and fills it from the final paymentType,
     * total, method and selectedTime. Then it empties the cart, which is why the totals here come
     * from the fields rather than the cart.
     */
    private void setThanksScreen(String msg) {
        place_order_btn.setVisibility(View.VISIBLE);

        RelativeLayout confirmationLyt = (RelativeLayout) findViewById(R.id.confirmationLyt);
        confirmationLyt.setVisibility(View.VISIBLE);
        RelativeLayout orderDetailLyt = (RelativeLayout) findViewById(R.id.orderDetailLyt);
        orderDetailLyt.setVisibility(View.GONE);

        TextView txt_payment_type_value = (TextView) findViewById(R.id.txt_payment_type_value);
        TextView txt_total_amount_value = (TextView) findViewById(R.id.txt_total_amount_value);
        TextView txt_estimatetime_value = (TextView) findViewById(R.id.txt_estimatetime_value);
        TextView txt_order_delivery_value = (TextView) findViewById(R.id.txt_order_delivery_value);
        Button continue_btn = (Button) findViewById(R.id.continue_btn);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the application-level loyalty flag before closing, so the next screen can
                // react to the finished order.
                appController.setLoyaltyPress(true);
                supportFinishAfterTransition();
            }
        });
        TextView txt_continue_app = (TextView) findViewById(R.id.txt_continue_app);

        txt_payment_type_value.setText(paymentType);
        txt_total_amount_value.setText(getResources().getString(R.string.pound_sign) + AndroidUtils.priceFormat(totalCartPrice));
        txt_estimatetime_value.setText(paymentMethod);

        txt_order_delivery_value.setText(selectedTime);

        txt_continue_app.setText(msg);
        appController.clearCartAfterOrder();
    }

    /**
     * Checks only the hour against the window for the current mode; minutes are ignored in the
     * comparisons. Hours before 6 count as after midnight. Example with window 17:00–02:00: 01:30
     * passes the first branch, 23:15 passes the second, and 16:00 is rejected. With a window of
     * 11:00–22:00, 22:30 is rejected because the end hour is excluded. A rejection keeps the
     * previous selectedTime, hides the order button and reseeds the dialog with the start time.
     */
    @Override
    public void getSelectedTime(int hrs, int min) {
        place_order_btn.setVisibility(View.VISIBLE);
        int start_hrs, start_min, end_hrs, end_min;
        String msg;
        boolean isNextDay = false;

        if (paymentMethod.equalsIgnoreCase(Constant.COLLECTION)) {
            start_hrs = AndroidUtils.getCurHrs(localObj.getValueFromCollectionFood("start_time"));
            start_min = AndroidUtils.getCurMin(localObj.getValueFromCollectionFood("start_time"));
            end_hrs = AndroidUtils.getCurHrs(localObj.getValueFromCollectionFood("end_time"));
            end_min = AndroidUtils.getCurMin(localObj.getValueFromCollectionFood("end_time"));
            msg = localObj.getValueFromCollectionFood("message");
        } else {
            start_hrs = AndroidUtils.getCurHrs(localObj.getValueFromDeliveryFood("start_time"));
            start_min = AndroidUtils.getCurMin(localObj.getValueFromDeliveryFood("start_time"));
            end_hrs = AndroidUtils.getCurHrs(localObj.getValueFromDeliveryFood("end_time"));
            end_min = AndroidUtils.getCurMin(localObj.getValueFromDeliveryFood("end_time"));
            msg = localObj.getValueFromDeliveryFood("message");
        }

        if (hrs < 6)
            isNextDay = true;

        // After midnight, the hour must not pass the end hour. When the window itself closes after
        // midnight (end_hrs < 6), the start hour is not checked.
        if (isNextDay) {
            if (hrs <= end_hrs && (end_hrs < 6 || hrs >= start_hrs)) {
                if (min < 10)
                    selectedTime = hrs + ":0" + min;
                else
                    selectedTime = hrs + ":" + min;

                timeFragment.setText(selectedTime);
            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                place_order_btn.setVisibility(View.GONE);
                timeDialogObj.setCurrentTime(isTimeChanged, start_hrs, start_min, this);
            }
        } else if (end_hrs < 6) {
            if (hrs >= start_hrs && hrs <= 23) {
                if (min < 10)
                    selectedTime = hrs + ":0" + min;
                else
                    selectedTime = hrs + ":" + min;
                timeFragment.setText(selectedTime);
            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                place_order_btn.setVisibility(View.GONE);
                timeDialogObj.setCurrentTime(isTimeChanged, start_hrs, start_min, this);
            }
        } else {
            if (hrs >= start_hrs && hrs < end_hrs) {
                if (min < 10)
                    selectedTime = hrs + ":0" + min;
                else
                    selectedTime = hrs + ":" + min;

                timeFragment.setText(selectedTime);
            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                place_order_btn.setVisibility(View.GONE);
                timeDialogObj.setCurrentTime(isTimeChanged, start_hrs, start_min, this);
            }
        }
    }

    /**
     * True only when discounts are enabled and the price reaches order_limit. The limit itself
     * counts, so a limit of 20 with a price of 20.00 qualifies.
     */
    private boolean isDiscountAvailable(double price) {
        if (localObj.isDiscountAvailable()) {
            if (Double.parseDouble(localObj.getDiscountVal("order_limit")) > price) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
