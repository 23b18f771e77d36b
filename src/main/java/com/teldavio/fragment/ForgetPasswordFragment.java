/*
 * Asks for a phone number and sends it with the restaurant id to the forget-password endpoint. The
 * login button validates first: empty input gives "Phone number required!", nine characters or
 * fewer give "Number wrong", and only longer input is trimmed and posted. On success the activity
 * switches to fragment 0 and toasts the server's "message"; on failure the error text shows under
 * the form.
 */
package com.teldavio.fragment;

import android.graphics.Typeface;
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
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;
import com.naveeds.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordFragment extends Fragment implements DownloadResponse {
    private EditText input_phone;
    private TextView error_msgTxt;
    private LocalFile mSessionManager;
    private Button register_btn;
    private Button login_btn;
    private RelativeLayout progressBar;
    private TextView login_txt;
    private GoogleCloudMessaging gcm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_forget_password, null);
        mSessionManager=new LocalFile(getActivity());
        input_phone= (EditText) mView.findViewById(R.id.edit_phone);
        progressBar=(RelativeLayout)mView.findViewById(R.id.progressBar);
        register_btn= (Button) mView.findViewById(R.id.register_btn);
        login_txt=(TextView)mView.findViewById(R.id.login_txt);
        Typeface custom_font=Typeface.createFromAsset(getActivity().getAssets(),"m_bold.OTF");
        login_txt.setTypeface(custom_font);
        // Switches to fragment index 0, the same screen shown after a successful request.
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingActivity)getActivity()).selectItemFragment(0);

            }
        });
        error_msgTxt= (TextView) mView.findViewById(R.id.error_msg);
        login_btn= (Button) mView.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(input_phone.getText().toString().isEmpty()){
                    input_phone.setError("Phone number required!");
                }
                else{
                    input_phone.setError(null);
                    // Length is checked before trimming, so "0123456789" (10) passes and
                    // "123456789" (9) is rejected, while spaces around a nine-digit number count
                    // toward the length and let it through.
                    if(input_phone.getText().toString().length()<=9){
                        input_phone.setError("Number wrong");
                    }
                    else{
                        input_phone.setError(null);
                        forgetPasswordAction(input_phone.getText().toString().trim());
                    }
                }

            }
        });
        return mView;
    }


    /**
     * Shows progress, hides any earlier error, then posts a map holding phone and resid through
     * the map-taking loader constructor, passing "from login" as the request label.
     */
    private void forgetPasswordAction(String phone){
        progressBar.setVisibility(View.VISIBLE);
        error_msgTxt.setVisibility(View.GONE);
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("phone",phone);
        map.put("resid", Constant.RES_ID);
        NetworkLoader loader=new NetworkLoader(getActivity(),map,this);
        loader.requestForDownload(Constant.FORGET_API,"from login");
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void successResponse(JSONObject response) {
        // Progress is hidden first so it disappears even when reading "message" throws; the screen
        // switches before the toast, so a missing key only prints a stack trace after the switch.
        progressBar.setVisibility(View.GONE);
        try {
            ((SlidingActivity) getActivity()).selectItemFragment(0);
            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(String Response) {
        // The server or loader error text replaces any earlier message and is made visible again.
        progressBar.setVisibility(View.GONE);
        error_msgTxt.setText(Response);
        error_msgTxt.setVisibility(View.VISIBLE);
    }
}
