/*
 * Builds the home screen from values already held in LocalFile: the stored address, the open or
 * closed state and hours for delivery and for collection, and a blinking alert when takeaway is
 * not available. The order and my-orders tiles open SlidingActivity on a given page and close this
 * screen. The call tile either asks for the CALL_PHONE permission or dials at once; when the
 * permission arrives later, onRequestPermissionsResult places the call. The area button opens a
 * dialog that lists postal codes read from the same LocalFile object.
 */
package com.teldavio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavio.Localstorage.LocalFile;
import com.teldavio.Utils.PostalCode;
import com.teldavio.adapter.PostalCodeAdapter;
import com.teldavio.contstant.Constant;
import com.rampo.updatechecker.UpdateChecker;

import java.util.List;

import org.json.JSONException;

/**
 * This class is used to display the MainActivity
 */
public class MainActivity extends AppCompatActivity{

    /**
     * Created in onCreate and read again later by postalCodeDialog, so it must be assigned before
     * any stored value is read.
     */
    private LocalFile obj;// local storage object
    /**
     * Passed with the permission request and matched again in onRequestPermissionsResult, so the
     * two values must stay equal.
     */
    private static final int PERMISSIONS_CODE = 101; // request code for the call permission


    /**
     * This method will call on creating the MainActivity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar)findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // Must run before the first stored lookup below, which reads the address.
        obj=new LocalFile(this);//initialize the local storage object
        new UpdateChecker(this);
        UpdateChecker.start();
        final TextView addressTxt=(TextView)findViewById(R.id.addressTxt);
        TextView alert_txt=(TextView)findViewById(R.id.alert_txt);
        // The font is loaded once and reused for every label; the asset name must match the file
        // exactly, case included.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "m_bold.OTF");
        addressTxt.setTypeface(custom_font);
        alert_txt.setTypeface(custom_font);
        addressTxt.setText(obj.getValFromCommon("address"));

        TextView delivery_statusTxt = (TextView)findViewById(R.id.delivery_statusTxt);
        delivery_statusTxt.setTypeface(custom_font);
        TextView delivery_msgTxt=(TextView)findViewById(R.id.delivery_msgTxt);
        delivery_msgTxt.setTypeface(custom_font);
        TextView delivery_time=(TextView)findViewById(R.id.delivery_time);
        delivery_time.setTypeface(custom_font);

        // The stored code is compared to "202" ignoring case, and any other value, including an
        // empty one, shows CLOSED. Both branches build the same hours text, e.g. start "11:00" and
        // end "23:00" give "11:00 To 23:00".
        if(obj.getValueFromDeliveryFood("code").equalsIgnoreCase("202")){
            delivery_statusTxt.setText("OPEN");
            delivery_time.setText(obj.getValueFromDeliveryFood("start_time")+" To "+obj.getValueFromDeliveryFood("end_time"));
            delivery_statusTxt.setBackgroundResource(R.drawable.rounded_corner_open);
        }else{
            delivery_statusTxt.setText("CLOSED");
            delivery_time.setText(obj.getValueFromDeliveryFood("start_time")+" To "+obj.getValueFromDeliveryFood("end_time"));
            delivery_statusTxt.setBackgroundResource(R.drawable.rounded_corner_close);

        }

        TextView collection_statusTxt=(TextView)findViewById(R.id.collection_statusTxt);
        collection_statusTxt.setTypeface(custom_font);

        TextView collection_msgTxt=(TextView)findViewById(R.id.collection_msgTxt);
        collection_msgTxt.setTypeface(custom_font);

        TextView collection_time=(TextView)findViewById(R.id.collection_time);
        collection_time.setTypeface(custom_font);

        // Same rule as delivery, but the hours use a lowercase " to ", e.g. "11:00 to 23:00".
        if(obj.getValueFromCollectionFood("code").equalsIgnoreCase("202")){
            collection_statusTxt.setText("OPEN");
            collection_statusTxt.setBackgroundResource(R.drawable.rounded_corner_open);
            collection_time.setText(obj.getValueFromCollectionFood("start_time")+" to "+obj.getValueFromCollectionFood("end_time"));

        }else{
            collection_statusTxt.setText("CLOSED");
            collection_statusTxt.setBackgroundResource(R.drawable.rounded_corner_close);
            collection_time.setText(obj.getValueFromCollectionFood("start_time")+" to "+obj.getValueFromCollectionFood("end_time"));

        }

        LinearLayout orderFoodLyt=(LinearLayout) findViewById(R.id.layout_orderfood);
        orderFoodLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 of SlidingActivity; finish() removes this screen so Back does not return
                // to it.
                Intent i = new Intent(MainActivity.this, SlidingActivity.class);
                i.putExtra("position",1);
                startActivity(i);
                finish();
            }
        });
        LinearLayout callNowLyt=(LinearLayout) findViewById(R.id.layout_callnow);
        assert callNowLyt != null;
        callNowLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check permission
                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                    String[] permissionRequest = {android.Manifest.permission.CALL_PHONE};
                    ActivityCompat.requestPermissions(MainActivity.this, permissionRequest, PERMISSIONS_CODE);
                }else{
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Constant.PHONE_NUMBER));
                    startActivity(callIntent);
                }
            }
        });
        LinearLayout myOrdersLyt=(LinearLayout) findViewById(R.id.layout_myorder);

        myOrdersLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SlidingActivity.class);
                // Page 3 of SlidingActivity, opened the same way as the order tile.
                i.putExtra("position",3);
                startActivity(i);
                finish();
            }
        });

        // Any value other than "yes", ignoring case, shows the alert, including an empty one.
        if(!(obj.getValFromCommon("takeaway_status").equalsIgnoreCase("yes"))){
            alert_txt.setVisibility(View.VISIBLE);
            alert_txt.setTextColor(Color.RED);

            alert_txt.setText("Alert: "+obj.getValFromCommon("takeaway_status_description"));
            // Fades the text from invisible to fully visible over 800 ms and back, forever,
            // starting after 20 ms, which gives the blink.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(800); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            alert_txt.startAnimation(anim);
            // These calls come after setOnClickListener above, which makes a view clickable; in
            // the opposite order the tiles would respond again.
            myOrdersLyt.setClickable(false);
            orderFoodLyt.setClickable(false);
        }else{
            alert_txt.setVisibility(View.GONE);
        }

        Button btn_area=(Button)findViewById(R.id.btn_area);
        btn_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                postalCodeDialog();



            }
        });
    }//end OnCreate method

    /**
     * This method is used for getting permission result
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the call request is handled; results for any other code are ignored.
        switch(requestCode){
            case PERMISSIONS_CODE: {
                                // If request is cancelled, the result arrays are empty.
                for(int i=0,len=permissions.length; i<len; i++){
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if(permission.equals(android.Manifest.permission.CALL_PHONE) ) {
                        if(grantResult == PackageManager.PERMISSION_GRANTED) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + Constant.PHONE_NUMBER));
                            // The permission is checked once more just before startActivity, so
                            // the call only starts when the system reports it as granted.
                            int result = ActivityCompat.checkSelfPermission(MainActivity.this,
                                    android.Manifest.permission.CALL_PHONE);
                            if(result== PackageManager.PERMISSION_GRANTED){
                                startActivity(callIntent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method is used to open postal code dialogbox
     */
    private void postalCodeDialog() {
        // The text field and button are hidden, so the dialog only shows the list of codes.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_postal_dialog_layout);
        dialog.setTitle("Set dialog title");

        dialog.show();

        EditText edit_code = (EditText)dialog.findViewById(R.id.edit_code);
        edit_code.setVisibility(View.GONE);
        Button codeBtn = (Button)dialog.findViewById(R.id.codeBtn);
        codeBtn.setVisibility(View.GONE);
        ListView postCode_listView = (ListView)dialog.findViewById(R.id.postCode_listView);

        try {
            // If reading the stored list throws JSONException, the dialog stays open with no
            // adapter and therefore an empty list.
            List<PostalCode>mPostalCodes = obj.getPostalCodeArrayList();

            PostalCodeAdapter postalCodeAdapter = new PostalCodeAdapter(mPostalCodes,this);
            postCode_listView.setAdapter(postalCodeAdapter);

            postCode_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping any row only closes the dialog; the chosen row is not stored here.
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
