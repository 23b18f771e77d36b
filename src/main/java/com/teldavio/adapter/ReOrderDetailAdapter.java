/*
 * Displays the line items of a past order, one Re_Order_Info per row of adapter_re_order_detail,
 * with quantity, shortened name, unit price, options and extras totals, item total and a
 * thumbnail. getView reuses a recycled row's tag holder, but it looks up every view and sets the
 * font again on each bind before filling them from the item at that position. Each bind also
 * starts an entry animation whose direction depends on whether the position is above or below the
 * previous bind, which is tracked in lastPosition.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavio.Utils.AndroidUtils;
import com.teldavio.objects.Re_Order_Info;
import com.naveeds.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReOrderDetailAdapter extends BaseAdapter {


    private List<Re_Order_Info> catData;

    private Context _ctnx;

    /**
     * Shared across all rows and never reset; -1 makes the first bind animate from the bottom.
     */
    private int lastPosition = -1;


    public ReOrderDetailAdapter(Context cntx, List<Re_Order_Info> data) {

        _ctnx = cntx;

        catData = data;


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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View vi = convertView;
        Holder holder;

        if (vi == null) {
            // If it's not recycled, initialize some attributes
            LayoutInflater vi_ = (LayoutInflater) _ctnx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi_.inflate(R.layout.adapter_re_order_detail, null);

            holder = new Holder();
            // The holder is stored empty; its fields are filled below on each bind.
            vi.setTag(holder);
        } else {
            holder = (Holder) vi.getTag();
        }

        holder.vMenu_Image = (ImageView) vi.findViewById(R.id.menu_img);
        holder.vMenu_Name = (TextView) vi.findViewById(R.id.menu_name);
        holder.vMenu_price= (TextView) vi.findViewById(R.id.menu_price);
        holder.vMenu_qtv= (TextView) vi.findViewById(R.id.menu_qtv);

        holder.option_price= (TextView) vi.findViewById(R.id.option_price);
        holder.extra_price= (TextView) vi.findViewById(R.id.extra_price);

        // These label views only get the font; their text comes from the layout.
        holder.option_price_txt= (TextView) vi.findViewById(R.id.option_price_txt);
        holder.extra_price_txt= (TextView) vi.findViewById(R.id.extra_price_txt);

        holder.total_price_txt= (TextView) vi.findViewById(R.id.total_price_txt);
        holder.total_item_price= (TextView) vi.findViewById(R.id.total_item_price);

        Typeface custom_font = Typeface.createFromAsset(_ctnx.getAssets(), "m_bold.OTF");
        holder.vMenu_Name.setTypeface(custom_font);
        holder.option_price_txt.setTypeface(custom_font);
        holder.vMenu_price.setTypeface(custom_font);
        holder.vMenu_qtv.setTypeface(custom_font);
        holder.option_price.setTypeface(custom_font);
        holder.extra_price.setTypeface(custom_font);
        holder.total_item_price.setTypeface(custom_font);
        holder.extra_price_txt.setTypeface(custom_font);
        holder.total_price_txt.setTypeface(custom_font);

        final Re_Order_Info cat_data = catData.get(i);


        holder.vMenu_qtv.setText(cat_data.getPQtv());
        // The name passes through AndroidUtils.txtLength before it is shown.
        holder.vMenu_Name.setText(AndroidUtils.txtLength(cat_data.getPName()));
        holder.vMenu_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getPPrice());
        // The same accessor gives the extras total for "extra" and the options total for "option",
        // and each is shown after the pound_sign string.
        holder.extra_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getExtraTotalPrice("extra"));
        holder.option_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getExtraTotalPrice("option"));

        holder.total_item_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getItemTotalPrice());


        // Picasso scales the thumbnail to fit and shows img_placeholder until it loads.
        Picasso.with(_ctnx).load(cat_data.getThumb()).fit().placeholder(R.drawable.img_placeholder).into(holder.vMenu_Image);

        // Here you apply the animation when the view is bound
        Animation animation = AnimationUtils.loadAnimation(_ctnx, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Binding 6 right after 5 plays up_from_bottom; binding 2 after 6 plays down_from_top.
        vi.startAnimation(animation);
        // Set after the animation starts, so the next bind compares against this position.
        lastPosition = i;


        return vi;
    }



    private class Holder {


        protected ImageView vMenu_Image;

        protected TextView vMenu_Name;

        protected TextView vMenu_price,vMenu_qtv,option_price,extra_price;

        protected TextView option_price_txt,extra_price_txt,total_price_txt,total_item_price;



    }


}
