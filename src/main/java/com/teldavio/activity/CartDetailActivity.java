/*
 * Shows the details of one cart line: its name, price and image, plus optional extras, spices and
 * options. Each of those three arrives in the intent as a JSON array string. Each entry becomes
 * one line of text, and a section is shown only when at least one entry was read. Parse errors are
 * caught per section, so a bad array leaves only that section unfilled while the rest of the
 * screen still loads.
 */
package com.teldavio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailActivity extends AppCompatActivity {
    private TextView menuPrice,menu_name;
    private ImageView menuImage;
    /**
     * Section containers that showExtras, showOption and showSpice make visible; their text goes
     * into the text views declared below.
     */
    protected RelativeLayout optionLyt,extraLyt,spiceLyt;
    protected TextView options,extras,spices;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuImage = (ImageView) findViewById(R.id.menu_img);
        menuPrice = (TextView)findViewById(R.id.menu_price);
        extras=(TextView)findViewById(R.id.extra_detail);
        menu_name = (TextView)findViewById(R.id.menu_name);
        options = (TextView)findViewById(R.id.option_detail);
        spices = (TextView)findViewById(R.id.spice_detail);
        extraLyt = (RelativeLayout)findViewById(R.id.showExtraLyt);
        optionLyt = (RelativeLayout)findViewById(R.id.showOptionLyt);
        spiceLyt = (RelativeLayout)findViewById(R.id.showSpiceLyt);

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "m_bold.OTF");
        menu_name.setTypeface(custom_font);
        menuPrice.setTypeface(custom_font);
        extras.setTypeface(custom_font);
        options.setTypeface(custom_font);
        spices.setTypeface(custom_font);

        // getExtras() must be non-null; absent keys give null, and that section is then skipped.
        Intent i = getIntent();
        String pName = i.getExtras().getString("name");
        String pImage = i.getExtras().getString("image");
        String pPrice = i.getExtras().getString("price");
        String extra = i.getExtras().getString("extras");
        String spice = i.getExtras().getString("spices");
        String option = i.getExtras().getString("options");

        // Each extras line uses the entry's own quantity, so
        // {"quantity":"2","name":"Rice","product_qtv":"1"} becomes "2 x Rice with num 1".
        if(extra !=null && extra.length()>0){
            try {
                boolean isShow = false;
                JSONArray extra_arr = new JSONArray(extra);
                StringBuilder sb = new StringBuilder();
                for(int ex=0;ex<extra_arr.length();ex++){
                    JSONObject obj = extra_arr.getJSONObject(ex);
                    String name = obj.getString("name");
                    sb.append(obj.getString("quantity")+" x "+name+" with num "+obj.getString("product_qtv")+"\n");
                    isShow = true;
                }
                // If any entry lacks a key, the exception jumps past this check, so the section
                // stays hidden and its text unset even when earlier entries were read.
                if(isShow){
                    showExtras();
                    extras.setText(sb.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        try {
            if (spice != null && spice.length() > 0) {
                boolean isShow = false;
                JSONArray spice_arr = new JSONArray(spice);
                StringBuilder sb = new StringBuilder();
                for (int ex = 0; ex < spice_arr.length(); ex++) {
                    JSONObject obj = spice_arr.getJSONObject(ex);
                    String name = obj.getString("name");
                    // Spices always show a quantity of 1, because only name and product_qtv are
                    // read from each entry.
                    sb.append("1 x " + name +" with num "+obj.getString("product_qtv")+ "\n");
                    isShow = true;
                }
                if (isShow) {
                    showSpice();
                    spices.setText(sb.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(option !=null && option.length()>0){
            try {
                boolean isShow = false;
                JSONArray option_arr = new JSONArray(option);
                StringBuilder sb = new StringBuilder();
                for(int ex=0;ex<option_arr.length();ex++){
                    JSONObject obj = option_arr.getJSONObject(ex);
                    String name = obj.getString("name");
                    // Options use the same fixed quantity of 1 as spices.
                    sb.append("1 x " + name+" with num "+obj.getString("product_qtv") + "\n");
                    isShow = true;
                }
                if(isShow){
                    showOption();
                    options.setText(sb.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The price is shown after the currency sign exactly as received, without reformatting.
        menuPrice.setText(getResources().getString(R.string.pound_sign)+pPrice);
        menu_name.setText(pName);
        Picasso.with(this).load(pImage).fit().into(menuImage);
    }

    /**
     * These helpers only ever make sections visible and nothing here hides them again, so the
     * layout decides their starting visibility.
     */
    protected void showExtras(){
        extraLyt.setVisibility(View.VISIBLE);
    }

    protected void showOption(){
        optionLyt.setVisibility(View.VISIBLE);
    }

    protected void showSpice(){
        spiceLyt.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Up closes the screen through supportFinishAfterTransition, so any shared-element
        // transition can run in reverse.
        switch(item.getItemId()){
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
