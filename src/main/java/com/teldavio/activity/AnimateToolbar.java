/*
 * Shows one menu item's name, description, price and image, taken from the launching intent's
 * extras. When the caller sets flag, the screen also offers an add-to-cart button. Pressing it
 * returns RESULT_OK with the item's position, so the caller can tell which item to add. The Up
 * button instead closes the screen with supportFinishAfterTransition, which lets a shared-element
 * transition run in reverse.
 */
package com.teldavio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AnimateToolbar extends AppCompatActivity {
    /**
     * Position sent back to the caller; onCreate reads it from the "position" extra before any
     * click can happen.
     */
    private int pos=0;
    private Button addToCartBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animate_toolbar);



        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Item Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        TextView menu_name = (TextView)findViewById(R.id.menu_name);
        TextView menu_desc = (TextView)findViewById(R.id.order_detail);
        TextView menu_price = (TextView)findViewById(R.id.menu_price);
        ImageView menu_img = (ImageView) findViewById(R.id.menu_img);
        addToCartBtn = (Button) findViewById(R.id.addToCartBtn);
        // Only the position goes back in the result; no item details are returned.
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position", pos);
                setResult(RESULT_OK, intent);
                finish();//finishing activity
            }
        });

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "m_bold.OTF");
        menu_name.setTypeface(custom_font);
        menu_desc.setTypeface(custom_font);
        menu_price.setTypeface(custom_font);

        // getExtras() must be non-null, so the launching intent has to carry extras; absent string
        // keys just give null.
        Intent i = getIntent();
        final String pName = i.getExtras().getString("pName");
        String pImage = i.getExtras().getString("pImage");
        String pDescription = i.getExtras().getString("pDescription");
        String pPrice = i.getExtras().getString("pPrice");
        pos = i.getExtras().getInt("position");

        // A missing flag reads as false, which hides the button and leaves the screen view-only.
        boolean flag = i.getExtras().getBoolean("flag");

        if(flag){
            addToCartBtn.setVisibility(View.VISIBLE);
        }else {
            addToCartBtn.setVisibility(View.GONE);
        }

        menu_price.setText(getResources().getString(R.string.pound_sign)+pPrice);
        menu_desc.setText(pDescription);
        menu_name.setText(pName);
        // Picasso loads the image asynchronously, shows the placeholder until the image arrives
        // and scales it to the view with fit().
        Picasso.with(this).load(pImage).fit().placeholder(R.drawable.img_placeholder).into(menu_img);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        switch(item.getItemId()){
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
