/*
 * Lists the Product entries of a sub-category as rows of adapter_sub_category, with name,
 * description or cart quantity, price, optional discount price and percentage, and an image loaded
 * by Picasso. Each bind tags the add and remove buttons with the row position and sets click
 * listeners that pass that position to the AddToCartListener, which handles any change to the
 * cart. A product marked as added shows its quantity and a remove button in place of the
 * description. Row views are looked up again on every bind, while the Holder itself is reused
 * through the view tag.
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

import com.teldavio.Utils.AndroidUtils;
import com.teldavio.interface_classes.AddToCartListener;
import com.teldavio.objects.Product;
import com.naveeds.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoryAdapter extends BaseAdapter {


    private List<Product> catData;
    private AddToCartListener listener;

    private Context _ctnx;


    public SubCategoryAdapter(Context cntx, List<Product> data, AddToCartListener listener) {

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
            vi = vi_.inflate(R.layout.adapter_sub_category, null);

            holder = new Holder();
            // Stored empty; its fields are assigned below on each bind.
            vi.setTag(holder);
        } else {
            holder = (Holder) vi.getTag();
        }

        holder.vMenu_Image = (ImageView) vi.findViewById(R.id.menu_img);
        holder.vMenu_Name = (TextView) vi.findViewById(R.id.menu_name);
        holder.vMenu_Des = (TextView) vi.findViewById(R.id.menu_description);
        holder.vMenu_price = (TextView) vi.findViewById(R.id.menu_price);
        holder.imgMenu_cart = (ImageView) vi.findViewById(R.id.addToCart);
        holder.vMenu_discount_price = (TextView) vi.findViewById(R.id.menu_discount_price);
        holder.vMenu_qtv = (TextView) vi.findViewById(R.id.vMenu_qtv);
        holder.vMenu_crossBtn= (ImageView) vi.findViewById(R.id.vMenu_cross_btn);
        holder.vMenu_tagOffer= (TextView) vi.findViewById(R.id.offer_tag);

        // Only the name, description and both prices get the custom font.
        Typeface custom_font = Typeface.createFromAsset(_ctnx.getAssets(), "m_bold.OTF");
        holder.vMenu_Name.setTypeface(custom_font);
        holder.vMenu_Des.setTypeface(custom_font);
        holder.vMenu_price.setTypeface(custom_font);
        holder.vMenu_discount_price.setTypeface(custom_font);

        // The tags are rewritten on each bind, so a recycled row's buttons report the row they now
        // show.
        holder.imgMenu_cart.setTag(i);
        holder.vMenu_crossBtn.setTag(i);


        final Product cat_data = catData.get(i);

        // New listeners replace the old ones on each bind, and they read the position from the tag
        // when clicked.
        holder.vMenu_crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.removeFromCart((Integer)view.getTag());
            }
        });

        holder.imgMenu_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.addToCart((Integer) view.getTag());
            }
        });


        // Both branches set the visibility of all three views, so a recycled row never keeps the
        // cart state of its previous product.
        if (cat_data.getIsProductAdded()) {

            holder.vMenu_Des.setVisibility(View.GONE);
            holder.vMenu_crossBtn.setVisibility(View.VISIBLE);
            holder.vMenu_qtv.setVisibility(View.VISIBLE);
            // The quantity is turned into a string first, since setText given an int treats it as
            // a resource id.
            holder.vMenu_qtv.setText(Integer.toString(cat_data.getProductQuantity()));

        } else {

            holder.vMenu_crossBtn.setVisibility(View.GONE);
            holder.vMenu_qtv.setVisibility(View.GONE);
            holder.vMenu_Des.setVisibility(View.VISIBLE);

        }

        holder.vMenu_Name.setText(AndroidUtils.txtLength(cat_data.getPName()));
        holder.vMenu_Des.setText(cat_data.getPDescription());


        //If Product has Discount Price then Show Discount Price;
        if (cat_data.getIsDiscount()) {

            // With a discount, both prices show and the tag gives the percentage, so a discount of
            // 15 shows "15%".
            holder.vMenu_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getProductPrice());
            holder.vMenu_discount_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getDiscountPrice());
            holder.vMenu_discount_price.setVisibility(View.VISIBLE);
            holder.vMenu_tagOffer.setVisibility(View.VISIBLE);
            holder.vMenu_tagOffer.setText(cat_data.getDiscount()+"%");

        } else {

            // Without a discount, the discount price and tag are hidden.
            holder.vMenu_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getProductPrice());
            holder.vMenu_discount_price.setVisibility(View.GONE);
            holder.vMenu_tagOffer.setVisibility(View.GONE);
        }

        // Picasso scales the image to fit the view and shows img_placeholder until it loads.
        Picasso.with(_ctnx).load(cat_data.getProductImage()).fit().placeholder(R.drawable.img_placeholder).into(holder.vMenu_Image);

        return vi;
    }


    /**
     * Holds the row's views; the fields are assigned again on every bind.
     */
    private class Holder {


        protected ImageView vMenu_crossBtn;

        protected ImageView vMenu_Image;

        protected TextView vMenu_Name,vMenu_tagOffer;

        protected TextView vMenu_Des;

        protected TextView vMenu_price,vMenu_qtv;

        protected TextView vMenu_discount_price;

        protected ImageView imgMenu_cart;

    }


}
