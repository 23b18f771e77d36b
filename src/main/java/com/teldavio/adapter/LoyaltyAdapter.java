package com.teldavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naveeds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One stamp per cell of the loyalty grid: marked for an order already counted, plain otherwise.
 */
public class LoyaltyAdapter extends BaseAdapter {

    private Context _ctnx;
    private List<Boolean> stamps = new ArrayList<Boolean>();

    public LoyaltyAdapter(Context cntx) {
        _ctnx = cntx;
    }

    public void add(boolean counted) {
        stamps.add(counted);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stamps.size();
    }

    @Override
    public Object getItem(int position) {
        return stamps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(_ctnx).inflate(R.layout.adapter_loyalty, parent, false);
        }
        ImageView stamp = (ImageView) convertView.findViewById(R.id.stamp_img);
        stamp.setImageResource(stamps.get(position) ? R.drawable.stamp_done : R.drawable.stamp_empty);
        return convertView;
    }
}
