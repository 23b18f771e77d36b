package com.teldavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavio.Utils.PostalCode;
import com.naveeds.R;

import java.util.List;

/**
 * Lists the delivery postcodes, each with its area charge.
 */
public class PostalCodeAdapter extends BaseAdapter {
    private Context _ctnx;
    private List<PostalCode> codes;

    public PostalCodeAdapter(List<PostalCode> data, Context cntx) {
        codes = data;
        _ctnx = cntx;
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(_ctnx).inflate(R.layout.adapter_postal_code, parent, false);
            mHolder = new Holder();
            mHolder.codeTxt = (TextView) convertView.findViewById(R.id.postcode_txt);
            mHolder.priceTxt = (TextView) convertView.findViewById(R.id.postcode_price_txt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        PostalCode code = codes.get(position);
        mHolder.codeTxt.setText(code.getPostCode());
        mHolder.priceTxt.setText(_ctnx.getResources().getString(R.string.pound_sign) + code.getPrice());
        return convertView;
    }

    private static class Holder {
        TextView codeTxt;
        TextView priceTxt;
    }
}
