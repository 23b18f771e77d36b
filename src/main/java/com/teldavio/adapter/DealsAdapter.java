/*
 * Lists a deal's options by name, with a price beside each option that costs something. Rows come
 * from adapter_deals_extra and are reused through the ViewHolder kept in the view tag.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavio.objects.OptionInfo;
import com.naveeds.R;

import java.util.List;

public class DealsAdapter extends BaseAdapter {
    Context _ctx;
    /**
     * Held by reference. Each option's price is expected as a numeric string.
     */
    List<OptionInfo> options;

    public DealsAdapter(Context context, List<OptionInfo> options) {
        this._ctx = context;
        this.options = options;

    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        ViewHolder mHolder;
        if (mView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.adapter_deals_extra, null);
            mHolder = new ViewHolder();
            mHolder.mDealTxt = (TextView) mView.findViewById(R.id.deal_name);
            mHolder.deal_price = (TextView) mView.findViewById(R.id.deal_price);
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }
        OptionInfo item = options.get(position);
        mHolder.mDealTxt.setText(item.getOpName());
        String optionPrice = item.getOpPrice();
        // Hide the price for options that cost nothing
        if(Double.parseDouble(optionPrice) == 0){
            mHolder.deal_price.setVisibility(View.GONE);
        }
        else {
            mHolder.deal_price.setText(_ctx.getResources().getString(R.string.pound_sign) + optionPrice);
            // Reset to VISIBLE because a recycled row may have been hidden for a free option.
            mHolder.deal_price.setVisibility(View.VISIBLE);
        }
        Log.d("Map",item.toString());
        return mView;
    }


    class ViewHolder {
        TextView mDealTxt,deal_price;

    }
}
