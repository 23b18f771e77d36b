/*
 * Shows a phone-and-PIN login screen and validates both fields. It posts them, together with a
 * push registration id, to the login endpoint. On success it stores the returned user locally and
 * switches the hosting SlidingActivity to another item. onCreateView wires the views and buttons
 * and starts push registration on a background AsyncTask, which writes regId; loginAction later
 * reads regId into the request. NetworkLoader reports back through successResponse or
 * errorResponse, and both hide the progress overlay.
 */
package com.teldavio.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LoginFragment extends Fragment implements DownloadResponse {

    private LocalFile mSessionManager;
    private EditText input_phone, input_pin;
    private RelativeLayout progressBar;
    private Button login_btn;
    private TextView error_msgTxt;
    private TextView login_txt;
    private Button register_btn;
    private GoogleCloudMessaging gcm;
    /**
     * Push registration id: null until registerInBackground gets a result from gcm.register, then
     * sent as gcm_id with each login.
     */
    private String regId = null;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_login, null);
        mSessionManager = new LocalFile(getActivity());
        // Registration runs concurrently with the rest of setup, so the login button can be
        // pressed before regId has been set.
        registerInBackground();
        input_phone = (EditText) mView.findViewById(R.id.edit_phone);
        input_pin = (EditText) mView.findViewById(R.id.input_pin);


        progressBar = (RelativeLayout) mView.findViewById(R.id.progressBar);
        register_btn = (Button) mView.findViewById(R.id.register_btn);
        login_txt = (TextView) mView.findViewById(R.id.login_txt);
        TextView forgetPassword = (TextView) mView.findViewById(R.id.forgetPassword);
        // Typeface.createFromAsset throws if m_bold.OTF is not in the app assets, which would stop
        // the view from being created.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "m_bold.OTF");
        login_txt.setTypeface(custom_font);
        forgetPassword.setTypeface(custom_font);

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingActivity) getActivity()).selectItemFragment(9);
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingActivity) getActivity()).selectItemFragment(11);
            }
        });

        error_msgTxt = (TextView) mView.findViewById(R.id.error_msg);

        login_btn = (Button) mView.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failing field, so only one error shows
                // at a time, and each passing check clears that field's error. Lengths are
                // measured on the raw text, while loginAction receives trimmed values.
                if (input_phone.getText().toString().isEmpty()) {
                    input_phone.setError("Phone number required!");

                } else {
                    input_phone.setError(null);
                    // The phone number needs at least 10 characters: "123456789" (9) is rejected
                    // and "0123456789" (10) passes.
                    if (input_phone.getText().toString().length() <= 9) {
                        input_phone.setError("Number wrong");

                    } else {

                        input_phone.setError(null);

                        if (input_pin.getText().toString().isEmpty()) {
                            input_pin.setError("Pin required!");
                        } else {
                            input_pin.setError(null);
                            // The PIN must be exactly 4 characters; this code does not check that
                            // they are digits, so "12a4" passes here.
                            if (input_pin.getText().toString().length() == 4) {

                                input_pin.setError(null);
                                loginAction(input_phone.getText().toString().trim(), input_pin.getText().toString().trim());


                            } else {
                                input_pin.setError("Pin should be in 4 digit");

                            }

                        }

                    }
                }
            }
        });

        return mView;
    }

    /**
     * Stores the user through LocalFile, then calls addOrderJSONFile with null, then picks the
     * next screen: item 2 when AppController reports an existing item, otherwise item 1.
     */
    private void saveDataToLocal(String id, String cusid, String email, String name, String phno, String address, boolean is_first_order, String order_value) {
        mSessionManager.registerUser(id, cusid, email, name, address, phno, is_first_order, order_value);
        mSessionManager.addOrderJSONFile(null);
        if (AppController.getInstance().isItemExist()) {
            ((SlidingActivity) getActivity()).selectItemFragment(2);
        } else {
            ((SlidingActivity) getActivity()).selectItemFragment(1);
        }

    }

    /**
     * Shows the progress overlay and hides any earlier error before sending. The request carries
     * phone, pin, Constant.RES_ID as resid, regId as it stands at this moment (possibly null) and
     * the fixed device value Android.
     */
    private void loginAction(String phone, String pin) {
        progressBar.setVisibility(View.VISIBLE);
        error_msgTxt.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pin", pin);
        map.put("resid", Constant.RES_ID);
        map.put("gcm_id",regId);
        map.put("device","Android");

        NetworkLoader loader = new NetworkLoader(getActivity(), map, this);
        loader.requestForDownload(Constant.LOGIN_API, "from login");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void successResponse(JSONObject response) {
        // The overlay is hidden before parsing, so it disappears even if a key is missing. Any
        // exception is only printed, which leaves the user on this screen with neither the toast
        // nor an error message. The user's name is read from fname.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject user_obj = response.getJSONObject("user");
            saveDataToLocal(user_obj.getString("id"), user_obj.getString("customer_id"),
                    user_obj.getString("email"), user_obj.getString("fname"),
                    user_obj.getString("phno"), user_obj.getString("address"),
                    response.getBoolean("is_first_order"),response.getString("order_discount"));
            Toast.makeText(getActivity(), "Login Successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(String Response) {
        progressBar.setVisibility(View.GONE);
        // The error text from the loader is shown as given in the inline label.
        error_msgTxt.setText(Response);
        error_msgTxt.setVisibility(View.VISIBLE);
    }


    private void registerInBackground() {
        // Reuses gcm once it has been created. On IOException, regId keeps its previous value and
        // login proceeds with it. The status message is handed to onPostExecute, which only calls
        // the superclass.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getActivity());
                    }

                    regId = gcm.register(Constant.SENDER_ID);
                    setGCMID(regId);
                    msg = "You will now get updates and latest deals.";
                } catch (IOException e) {
                    e.printStackTrace();

                    msg = "You will not get updates and latest deals";
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);

            }
        }.execute();
    }


    private void setGCMID(String regId) {
        this.regId = regId;
    }

}
