/*
 * Lists the detail entries of a cart item, one row per Cart_Extra_Detail, numbered from 1, with
 * the names of its extras when it has any. Each row's layout holds three sections: extras, options
 * and spices. Each Holder show method makes exactly one of them visible. Rows are inflated from
 * adapter_category, and their child views are found once and reused through the Holder stored in
 * the view tag.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.objects.Cart_Extra_Detail;
import com.naveeds.R;

import org.json.JSONObject;

import java.util.List;

public class CartDetailAdapter extends BaseAdapter {
    private Context _ctnx;
    /**
     * Held by reference and read on every call.
     */
    private List<Cart_Extra_Detail> catData;

    public CartDetailAdapter(Context cntx, List<Cart_Extra_Detail> data) {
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
        // indexOf compares with equals and returns the first match. Distinct entries get their
        // position as id, while equal entries all share the index of the first one.
        return catData.indexOf(catData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            LayoutInflater inf =
                    (LayoutInflater) _ctnx.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.adapter_category, null);
            mHolder = new Holder();
            // Child views are looked up only here, on inflation. Later binds take them from the
            // tag.
            mHolder.extras = (TextView) convertView.findViewById(R.id.extra_detail);
            mHolder.options = (TextView) convertView.findViewById(R.id.option_detail);
            mHolder.spices = (TextView) convertView.findViewById(R.id.spice_detail);
            mHolder.qtv = (TextView) convertView.findViewById(R.id.qtv_number);
            mHolder.extraLyt = (RelativeLayout) convertView.findViewById(R.id.showExtraLyt);
            mHolder.optionLyt = (RelativeLayout) convertView.findViewById(R.id.showOptionLyt);
            mHolder.spiceLyt = (RelativeLayout) convertView.findViewById(R.id.showSpiceLyt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        Cart_Extra_Detail cat_data = catData.get(position);
        // With extras, the extras section is shown and the other two hidden. Without extras, only
        // the extras section is hidden, and the option and spice sections keep the visibility the
        // layout or an earlier bind gave them.
        if (cat_data.getExtraExist()) {
            mHolder.showExtras();
            try {
                // Join the extra names into a comma-separated list
                StringBuilder result = new StringBuilder();
                // getExtra() is a JSON array of objects, each with a "name" key. For names Cheese
                // and Bacon the text becomes "Cheese,Bacon", with no space after the comma.
                for (int ex = 0; ex < cat_data.getExtra().length(); ex++) {
                    JSONObject objExtra = cat_data.getExtra().getJSONObject(ex);
                    String name = objExtra.getString("name");
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(name);
                }
                mHolder.extras.setText(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mHolder.extraLyt.setVisibility(View.GONE);
        }
        // The row number is 1-based: position 0 shows "1".
        mHolder.qtv.setText(Integer.toString(position + 1));
        return convertView;
    }

    private class Holder {
        protected TextView qtv, spices, options, extras;
        protected RelativeLayout extraLyt, optionLyt, spiceLyt;

        /**
         * Each show method sets all three sections, so one call fully switches a recycled row.
         */
        protected void showExtras() {
            extraLyt.setVisibility(View.VISIBLE);
            optionLyt.setVisibility(View.GONE);
            spiceLyt.setVisibility(View.GONE);
        }

        protected void showOption() {
            extraLyt.setVisibility(View.GONE);
            optionLyt.setVisibility(View.VISIBLE);
            spiceLyt.setVisibility(View.GONE);
        }

        protected void showSpice() {
            extraLyt.setVisibility(View.GONE);
            optionLyt.setVisibility(View.GONE);
            spiceLyt.setVisibility(View.VISIBLE);
        }
    }

    private int lastPosition = -1;

    /**
     * setAnimation only attaches the bounce animation to the holder's item view; it runs when that
     * view is next drawn.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(_ctnx, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }
}
