/*
 * Shows menu categories as rows with an image, name and description, and animates each row in as
 * it is bound. The slide direction comes from comparing the position being bound with
 * lastPosition, the previous bind. So this adapter holds state that depends on the order in which
 * the list asks for views.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavio.objects.CategoryObject;
import com.naveeds.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Starts at -1 so that the first row bound, position 0, counts as moving downward.
     */
    private int lastPosition = -1;
    private Context _ctnx;
    private List<CategoryObject> catData;

    public CategoryAdapter(Context cntx, List<CategoryObject> data) {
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
        // indexOf uses equals and returns the first match, so equal categories share one id.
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
            mHolder.vMenu_Image = (ImageView) convertView.findViewById(R.id.menu_img);
            mHolder.vMenu_Name = (TextView) convertView.findViewById(R.id.menu_name);
            mHolder.vMenu_Des = (TextView) convertView.findViewById(R.id.menu_description);
            // The font is loaded only when a row is inflated. Recycled rows keep the typeface
            // already set on their views.
            Typeface custom_font = Typeface.createFromAsset(_ctnx.getAssets(), "m_bold.OTF");
            mHolder.vMenu_Name.setTypeface(custom_font);
            mHolder.vMenu_Des.setTypeface(custom_font);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        CategoryObject cat_data = catData.get(position);
        mHolder.vMenu_Name.setText(cat_data.getCat_name());
        mHolder.vMenu_Des.setText(cat_data.getCat_des());
        // Slide in from the direction of scrolling
        Animation animation = AnimationUtils.loadAnimation(_ctnx,
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        // Example: after row 7 is bound, binding row 8 uses up_from_bottom and binding row 3 uses
        // down_from_top. Rebinding row 7 also takes down_from_top, because the test is strict.
        convertView.startAnimation(animation);
        Picasso.with(_ctnx)
                .load(cat_data.getCat_img())
                .fit()
                .placeholder(R.drawable.img_placeholder)
                .into(mHolder.vMenu_Image);
        // Updated only after the animation is chosen, so the comparison above always sees the
        // previous bind.
        lastPosition = position;
        return convertView;
    }

    private class Holder {
        protected TextView vMenu_Name, vMenu_Des;
        protected ImageView vMenu_Image;
    }

    /**
     * Attaches the bounce animation to the holder's item view to run on its next draw.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(_ctnx, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }
}
