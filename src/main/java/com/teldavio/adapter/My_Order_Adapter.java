/*
 * Binds a list of MyOrderData to rows of the adapter_my_order layout for an AdapterView, showing
 * each order's date, its price after the pound_sign string, and an item count. getView inflates a
 * row once, keeps its three TextViews in a Holder stored as the view's tag, and reuses that holder
 * for recycled rows. Each bind also plays an entry animation whose direction depends on the
 * position bound just before, which is tracked in lastPosition.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavio.objects.MyOrderData;
import com.naveeds.R;

import java.util.List;

public class My_Order_Adapter extends BaseAdapter {


    private List<MyOrderData> catData;

    private Context _ctnx;

    /**
     * Position of the most recently bound row, shared by all rows; starting at -1 makes the first
     * bind count as moving down.
     */
    private int lastPosition = -1;


    public My_Order_Adapter(Context cntx, List<MyOrderData> data) {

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
        // Returns the index of the first element equal to the one at position, so two orders that
        // compare equal share the lower id.
        return catData.indexOf(catData.get(position));
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View vi = convertView;
        Holder holder;

        if (vi == null) {
            // If it's not recycled, initialize some attributes
            LayoutInflater vi_ = (LayoutInflater) _ctnx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi_.inflate(R.layout.adapter_my_order, null);

            holder = new Holder();

            holder.txt_date = (TextView) vi.findViewById(R.id.txt_date);
            holder.txt_price = (TextView) vi.findViewById(R.id.txt_price);
            holder.txt_more_info = (TextView) vi.findViewById(R.id.txt_more_info);

            // The font is set only when a row is first inflated; recycled rows keep it.
            Typeface custom_font = Typeface.createFromAsset(_ctnx.getAssets(), "m_bold.OTF");

            holder.txt_date.setTypeface(custom_font);
            holder.txt_price.setTypeface(custom_font);
            holder.txt_more_info.setTypeface(custom_font);



            vi.setTag(holder);
        } else {
            holder = (Holder) vi.getTag();
        }

        final MyOrderData cat_data = catData.get(i);

        holder.txt_date.setText(cat_data.getOrderDate());
        holder.txt_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getOrderPrice());
        // An order info of length 3 shows "3 items ordered."
        holder.txt_more_info.setText(cat_data.getOrderInfo().length() + " items ordered.");



        // Here you apply the animation when the view is bound
        Animation animation = AnimationUtils.loadAnimation(_ctnx, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Scrolling down binds 5 after 4, and 5 > 4 picks up_from_bottom; scrolling back binds 3
        // after 5 and picks down_from_top.
        vi.startAnimation(animation);
        lastPosition = i;


        return vi;
    }


    /**
     * Only attaches the animation with setAnimation; unlike getView, it does not call
     * startAnimation.
     */
    public void animate(RecyclerView.ViewHolder viewHolder){

        Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(_ctnx, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }


    private class Holder {

        protected TextView txt_date, txt_price, txt_more_info;

    }


}
