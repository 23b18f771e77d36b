/*
 * Shows a registration and profile form that validates the user's details, sends them to a sign-up
 * or update endpoint, and keeps the returned user in LocalFile. When a user is already stored, the
 * form opens filled in and locked; the button then toggles between unlocking the fields and
 * submitting them. A background task gets a GCM registration id into regId, which both requests
 * send as gcm_id. Network results come back through the DownloadResponse callbacks, which save the
 * user, show msg and switch SlidingActivity to another item.
 */
package com.teldavio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teldavio.AppController;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;
import com.naveeds.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own DownloadResponse, so every NetworkLoader it creates reports back to
 * successResponse or errorResponse here.
 */
public class ProfileFragment extends Fragment implements DownloadResponse {

    private Button registerBtn;
    private RelativeLayout progressBar;
    private EditText mNameText;
    private EditText mEmailText;
    private EditText mAddressLine1Text;
    private EditText mAddressLine2Text;
    private EditText mPostalText;
    private EditText mCityText;
    private EditText mContactText;
    private LocalFile mSessionManager;
    private GoogleCloudMessaging gcm;
    /**
     * Written by the background GCM task and read when a request map is built; stays null until
     * registration succeeds.
     */
    private String regId = null;
    private EditText input_pin;
    private TextView error_msgTxt;
    private TextView sign_up_txt;
    /**
     * Set when a request is sent and shown as a toast by saveInfoInLocal after a successful
     * response, so it tells which of the two requests finished.
     */
    private String msg = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_profile, null);
        mSessionManager = new LocalFile(getActivity());
        // Starts GCM registration as soon as the view is created, so an id can be ready by the
        // time the user submits.
        registerInBackground();
        mNameText = (EditText) mView.findViewById(R.id.edit_name);
        mEmailText = (EditText) mView.findViewById(R.id.edit_email);
        progressBar= (RelativeLayout)mView.findViewById(R.id.progressBar);
        mContactText = (EditText) mView.findViewById(R.id.edit_contact);
        input_pin= (EditText) mView.findViewById(R.id.input_pin);
        registerBtn = (Button) mView.findViewById(R.id.registerBtn);
        mAddressLine1Text = (EditText) mView.findViewById(R.id.edit_addres_line_1);
        mAddressLine2Text = (EditText) mView.findViewById(R.id.edit_addres_line_2);
        mPostalText = (EditText) mView.findViewById(R.id.edit_postal);
        mCityText = (EditText) mView.findViewById(R.id.edit_city);
        error_msgTxt = (TextView) mView.findViewById(R.id.error_msg);
        sign_up_txt = (TextView) mView.findViewById(R.id.sign_up_txt);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "m_bold.OTF");
        sign_up_txt.setTypeface(custom_font);

        // For a stored user, the fields are prefilled and then locked until the button is pressed.
        if (mSessionManager.isRegister()) {
            mNameText.setText(mSessionManager.getUserName());
            mEmailText.setText(mSessionManager.getUserEmail());
            mContactText.setText(mSessionManager.getUserContact());
            String[] array = mSessionManager.getUserAddress().split("<>");
            mAddressLine1Text.setText(array[0]);
            mAddressLine2Text.setText(array[1]);
            mPostalText.setText(array[2]);
            mCityText.setText(array[3]);
            disableFields();
        }

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label works as the mode flag: "EDIT INFO" only unlocks the fields,
                // and enableFields relabels it so the next click validates and submits.
                if(registerBtn.getText().equals("EDIT INFO")){
                    enableFields();
                }else if (mNameText.getText().toString().isEmpty()) {
                    mNameText.setError("Name Required");
                } else {
                    mNameText.setError(null);
                    if (mEmailText.getText().toString().isEmpty()) {
                        mEmailText.setError("Email Required");
                    } else {
                        mEmailText.setError(null);
                        if (!Patterns.EMAIL_ADDRESS.matcher(mEmailText.getText()).matches()) {
                            mEmailText.setError("Email invalid");
                        } else {
                            mEmailText.setError(null);
                            if (mContactText.getText().toString().isEmpty()) {
                                mContactText.setError("Number Required");
                            } else {
                                mContactText.setError(null);
                                // The number must be at least 10 characters; a 9-character entry
                                // is rejected.
                                if (mContactText.getText().length() <= 9) {
                                    mContactText.setError("Number wrong");
                                } else {
                                    mContactText.setError(null);
                                    if(input_pin.getText().toString().isEmpty()){
                                        input_pin.setError("Pin Required");
                                    }else{
                                        input_pin.setError(null);
                                        // The PIN length must be exactly 4; the characters
                                        // themselves are not checked here.
                                        if(input_pin.getText().toString().length() != 4){
                                            input_pin.setError("Pin should be in 4 digit");
                                        }else{
                                            input_pin.setError(null);
                                                if (mAddressLine1Text.getText().toString().isEmpty()) {
                                                    mAddressLine1Text.setError("Address Required");
                                                } else {
                                                    mAddressLine1Text.setError(null);
                                                    if (mPostalText.getText().toString().isEmpty()) {
                                                        mPostalText.setError("Postal Code Required");
                                                    } else {
                                                        mPostalText.setError(null);
                                                        // Whitespace is removed before counting, so "AB1 2"
                                                        // counts as 4 and is rejected, while "AB1 2CD"
                                                        // counts as 6 and passes.
                                                        if (mPostalText.getText().toString().replaceAll("\\s+", "").length() < 5) {
                                                            mPostalText.setError("Postal code Invalid");
                                                        } else {
                                                            mPostalText.setError(null);
                                                            if (mCityText.getText().toString().isEmpty()) {
                                                                mCityText.setError("City Required");
                                                            } else {
                                                                mCityText.setError(null);
                                                                // A stored user leads to an update request;
                                                                // otherwise a new sign-up is sent.
                                                                if (mSessionManager.isRegister()) {
                                                                    saveDataToLocal(false);
                                                                } else {
                                                                    saveDataToLocal(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                        }
                                    }

                                }
                            }
                        }
                    }

                }
            }
        });
        return mView;
    }

    /**
     * Builds the trimmed field values and the packed address, shows the progress overlay, and
     * sends the sign-up or update request; the overlay is hidden again by either callback.
     */
    private void saveDataToLocal(boolean isNew) {
        String name = mNameText.getText().toString().trim();
        String email = mEmailText.getText().toString().trim();
        String phone = mContactText.getText().toString().trim();
        String addressLine1 = mAddressLine1Text.getText().toString().trim();
        String addressLine2 = "Address Line 2";
        if (!mAddressLine2Text.getText().toString().isEmpty()) {
            addressLine2 = mAddressLine2Text.getText().toString().trim();
        }
        String city = mCityText.getText().toString().trim();
        String postalAddress = mPostalText.getText().toString().trim();
        String address = addressLine1+"<>"+addressLine2+"<>"+postalAddress+"<>"+city;
        progressBar.setVisibility(View.VISIBLE);
        if(isNew){
            signUserInfo(name,input_pin.getText().toString().trim(),phone,email,address);
            msg = "Successfully registered";
        }else{
            editUserInfo(name,input_pin.getText().toString().trim(),phone,email,address);
            msg = "Successfully Updated";
        }

    }

    /**
     * Expects a "user" object holding id, customer_id, email, fname, address and phno, plus
     * top-level is_first_order and order_discount; any missing key or wrong type falls to the
     * catch and is shown as a generic error.
     */
    private void saveInfoInLocal(JSONObject response) {
        try {
            JSONObject user_obj = response.getJSONObject("user");
            mSessionManager.registerUser(user_obj.getString("id"),
                    user_obj.getString("customer_id"),user_obj.getString("email"),
                    user_obj.getString("fname"),
                    user_obj.getString("address"),
                    user_obj.getString("phno"),
                    response.getBoolean("is_first_order"),
                    response.getString("order_discount")
                    );
            Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
            disableFields();
            // Goes to item 2 when AppController reports an existing item, otherwise to item 1; the
            // cast needs the host activity to be a SlidingActivity.
            if(AppController.getInstance().isItemExist()){
                ((SlidingActivity) getActivity()).selectItemFragment(2);
            }else{
                ((SlidingActivity) getActivity()).selectItemFragment(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorResponse("Application error please contact your Takeaway.");
        }

    }

    /**
     * Unlocks every form field and relabels the button, so the click handler treats the next press
     * as a submit.
     */
    private void enableFields(){
        mNameText.setEnabled(true);
        mEmailText.setEnabled(true);
        mContactText.setEnabled(true);
        mAddressLine1Text.setEnabled(true);
        mAddressLine2Text.setEnabled(true);
        mCityText.setEnabled(true);
        input_pin.setEnabled(true);
        mPostalText.setEnabled(true);
        registerBtn.setText("Update Info");

    }

    /**
     * The update request identifies the user by the stored user id and sends the same fields as
     * sign-up, with no restaurant id.
     */
    private void editUserInfo(String fname,String pin,String phone,String email,String address) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid",mSessionManager.getUserId());
        map.put("pin",pin);
        map.put("phone",phone);
        map.put("email",email);
        map.put("address",address);
        map.put("fname",fname);
        map.put("device", "Android");
        // regId may still be null if GCM registration has not finished or failed.
        map.put("gcm_id", regId);
        NetworkLoader loader = new NetworkLoader(getActivity(),map,this);
        loader.requestForDownload(Constant.UPDATE_API,"from profile");
    }

    /**
     * The sign-up request carries the restaurant id from Constant in place of a user id.
     */
    private void signUserInfo(String fname,String pin,String phone,String email,String address) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pin",pin);
        map.put("resid",Constant.RES_ID);
        map.put("phone",phone);
        map.put("email",email);
        map.put("address",address);
        map.put("fname",fname);
        map.put("device", "Android");
        map.put("gcm_id", regId);
        NetworkLoader loader = new NetworkLoader(getActivity(),map,this);
        loader.requestForDownload(Constant.SIGN_UP_API,"from profile");
    }

    /**
     * Locks every form field and sets the label that the click handler reads as edit mode.
     */
    private void disableFields(){
        mNameText.setEnabled(false);
        mEmailText.setEnabled(false);
        mContactText.setEnabled(false);
        mAddressLine1Text.setEnabled(false);
        mAddressLine2Text.setEnabled(false);
        mCityText.setEnabled(false);
        mPostalText.setEnabled(false);
        input_pin.setEnabled(false);
        registerBtn.setText("EDIT INFO");

    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the soft keyboard for the given activity's window.
     */
    public static void hide_keyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new View stands in so the window token call has an object to
        // use.
        if (view == null)
            view = new View(activity);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the progress overlay before the response is stored and the screen changes.
     */
    @Override
    public void successResponse(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        saveInfoInLocal(response);
    }

    /**
     * Also used by saveInfoInLocal for parse failures, so every failure ends with the overlay
     * hidden and a long toast.
     */
    @Override
    public void errorResponse(String Response) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(),Response,Toast.LENGTH_LONG).show();
    }
    /**
     * Registers with GCM off the main thread, since the register call blocks on the network.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    // The GoogleCloudMessaging instance is created once and reused by later runs
                    // of the task.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getActivity());
                    }
                    // On IOException this line does not complete, so regId keeps its previous
                    // value.
                    regId = gcm.register(Constant.SENDER_ID);
                    setGCMID(regId);
                    msg = "You will now get updates and latest deals.";
                } catch (IOException e) {
                    e.printStackTrace();
                    msg = "You will not get updates and latest deals";
                }
                return msg;
            }

            // The result message is passed up and not displayed.
            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
            }

        }.execute();
    }

    /**
     * Called from the background thread to store the id for later requests.
     */
    private void setGCMID(String regId) {
        this.regId = regId;
    }

}
