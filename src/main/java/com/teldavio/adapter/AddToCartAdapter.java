/*
 * Binds each cart entry to a row showing its thumbnail, name, base price, quantity, extras and
 * options prices and per-item total, and sends plus and minus taps back through AddToCartListener.
 * Rows are inflated once and then reused through a Holder kept in the view's tag. Each bind
 * re-reads the CartItem at the given position from the caller's list. The price totals are not
 * computed here; they are read from the AppController singleton by product id.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavio.AppController;
import com.teldavio.Utils.AndroidUtils;
import com.teldavio.interface_classes.AddToCartListener;
import com.teldavio.objects.CartItem;
import com.naveeds.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddToCartAdapter extends BaseAdapter {
    private Context _ctnx;
    /**
     * Held by reference and read on every getCount and getView, so changes the caller makes to
     * this list show on the next redraw.
     */
    private List<CartItem> catData;
    /**
     * Receives the row position on plus and minus taps. The click handlers call it without a null
     * check, so it must be set.
     */
    private AddToCartListener listener;

    public AddToCartAdapter(Context cntx, List<CartItem> data, AddToCartListener listener) {
        _ctnx = cntx;
        catData = data;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return catData.size();
    }

    @Override
    public Object getItem(int position) {
        return catData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            LayoutInflater inf =
                    (LayoutInflater) _ctnx.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.adapter_add_to_cart, null);
            mHolder = new Holder();
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        // The holder fields are filled on every bind, not only on inflation, so a recycled row
        // goes through the same lookups and typeface setup as a new one.
        mHolder.vMenu_Image = (ImageView) convertView.findViewById(R.id.menu_img);
        mHolder.vMenu_Name = (TextView) convertView.findViewById(R.id.menu_name);
        mHolder.vMenu_price = (TextView) convertView.findViewById(R.id.menu_price);
        mHolder.vMenu_qtv = (TextView) convertView.findViewById(R.id.menu_qtv);
        mHolder.vMenu_Add = (TextView) convertView.findViewById(R.id.menu_add);
        mHolder.vMenu_Minus = (TextView) convertView.findViewById(R.id.menu_minus);
        mHolder.option_price = (TextView) convertView.findViewById(R.id.option_price);
        mHolder.extra_price = (TextView) convertView.findViewById(R.id.extra_price);
        mHolder.option_price_txt = (TextView) convertView.findViewById(R.id.option_price_txt);
        mHolder.extra_price_txt = (TextView) convertView.findViewById(R.id.extra_price_txt);
        mHolder.total_price_txt = (TextView) convertView.findViewById(R.id.total_price_txt);
        mHolder.total_item_price = (TextView) convertView.findViewById(R.id.total_item_price);
        // The typeface is created from the asset file on each bind, before any text is set.
        Typeface custom_font = Typeface.createFromAsset(_ctnx.getAssets(), "m_bold.OTF");
        mHolder.vMenu_Name.setTypeface(custom_font);
        mHolder.option_price_txt.setTypeface(custom_font);
        mHolder.vMenu_price.setTypeface(custom_font);
        mHolder.vMenu_qtv.setTypeface(custom_font);
        mHolder.vMenu_Add.setTypeface(custom_font);
        mHolder.vMenu_Minus.setTypeface(custom_font);
        mHolder.option_price.setTypeface(custom_font);
        mHolder.extra_price.setTypeface(custom_font);
        mHolder.total_item_price.setTypeface(custom_font);
        mHolder.extra_price_txt.setTypeface(custom_font);
        mHolder.total_price_txt.setTypeface(custom_font);

        // The position travels in each button's tag and is read back on click. Every bind rewrites
        // the tag, so a recycled button reports the row it now shows: a view moved from row 2 to
        // row 9 sends 9.
        mHolder.vMenu_Add.setTag(position);
        mHolder.vMenu_Minus.setTag(position);
        CartItem item = catData.get(position);
        // Each bind installs a new listener, replacing the one set when the view last showed
        // another row.
        mHolder.vMenu_Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeFromCart((Integer) v.getTag());
            }
        });
        mHolder.vMenu_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addToCart((Integer) v.getTag());
            }
        });
        // Quantity is shown as a plain integer, e.g. 3 becomes "3".
        mHolder.vMenu_qtv.setText(Integer.toString(item.getQuantity()));
        mHolder.vMenu_Name.setText(AndroidUtils.txtLength(item.getProduct().getPName()));
        // The pound_sign resource is concatenated with getProductPrice as returned, with no
        // rounding or formatting here.
        mHolder.vMenu_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + item.getProduct().getProductPrice());

        // Extras, options and item totals are all looked up in AppController by product id, so two
        // cart lines for the same product get their figures from the same lookups.
        mHolder.extra_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + AppController.getInstance().getTotalExtrasPrice(item.getProduct().getPId()));
        mHolder.option_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + AppController.getInstance().getTotalOptionPrice(item.getProduct().getPId()));
        mHolder.total_item_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + AppController.getInstance().getTotalEachItemPrice(item.getProduct().getPId()));
        // Picasso shows the placeholder until the thumbnail arrives and fits it to the ImageView's
        // size. A new load into a reused ImageView replaces that view's earlier request.
        Picasso.with(_ctnx)
                .load(item.getProduct().getProductThumb())
                .fit()
                .placeholder(R.drawable.img_placeholder)
                .into(mHolder.vMenu_Image);
        return convertView;
    }


    /**
     * Caches the row's child views. It is attached as the row's tag on inflation.
     */
    private class Holder {
        protected TextView vMenu_Name, vMenu_price, vMenu_Add, vMenu_Minus, vMenu_qtv, total_item_price, option_price, extra_price, total_price_txt, extra_price_txt, option_price_txt;
        protected ImageView vMenu_Image;
    }
}
