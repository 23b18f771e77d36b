/*
 * Renders a list of Product entries, picking one of three panels per row from the product's offer
 * type. An "offer" shows a product card with price, optional discount price and percentage tag,
 * image, and add and remove cart buttons, while "discount" and "offer_discount" show text panels
 * with a validity date and terms. All three panels sit in the same adapter_offer layout, and the
 * Holder's show methods make exactly one of them visible. Cart clicks go to the AddToCartListener
 * with the row position, which is read from the button's tag at click time.
 */
package com.teldavio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.Utils.AndroidUtils;
import com.teldavio.interface_classes.AddToCartListener;
import com.teldavio.objects.Product;
import com.naveeds.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfferAdapter extends BaseAdapter {


    private List<Product> catData;
    private AddToCartListener listener;

    private Context _ctnx;


    public OfferAdapter(Context cntx, List<Product> data, AddToCartListener listener) {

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
            vi = vi_.inflate(R.layout.adapter_offer, null);

            holder = new Holder();
            // The holder is attached empty here; its views are looked up below on every bind, for
            // new and recycled rows alike.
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
        holder.vMenu_tagOffer = (TextView) vi.findViewById(R.id.offer_tag);
        holder.discountLyt = (RelativeLayout) vi.findViewById(R.id.discountLyt);
        holder.offerLyt = (RelativeLayout) vi.findViewById(R.id.offerLyt);
        holder.offer_discount = (RelativeLayout) vi.findViewById(R.id.offer_discount);

        holder.discountDate = (TextView) vi.findViewById(R.id.discountDate);
        holder.discount_offer = (TextView) vi.findViewById(R.id.discount_offer);
        holder.nameTxt = (TextView) vi.findViewById(R.id.nameTxt);
        holder.nameDesc = (TextView) vi.findViewById(R.id.nameDesc);
        holder.discount_description = (TextView) vi.findViewById(R.id.discount_description);
        holder.discountLimit = (TextView) vi.findViewById(R.id.order_limit);

        // The font asset is loaded and applied on every bind, not just at inflation.
        Typeface custom_font = Typeface.createFromAsset(_ctnx.getAssets(), "m_bold.OTF");
        holder.vMenu_Name.setTypeface(custom_font);
        holder.vMenu_Des.setTypeface(custom_font);
        holder.vMenu_price.setTypeface(custom_font);
        holder.vMenu_discount_price.setTypeface(custom_font);
        holder.vMenu_qtv.setTypeface(custom_font);
        holder.discountDate.setTypeface(custom_font);
        holder.nameDesc.setTypeface(custom_font);
        holder.nameTxt.setTypeface(custom_font);
        holder.discount_description.setTypeface(custom_font);
        holder.discountLimit.setTypeface(custom_font);


        // Writing the position into the tags on each bind lets a recycled row's buttons report the
        // row they now show, not the one they were created for.
        holder.imgMenu_cart.setTag(i);
        holder.vMenu_crossBtn.setTag(i);


        final Product cat_data = catData.get(i);

        // "offer" is matched case-sensitively, while the other two types ignore case; a type
        // matching none of the three changes nothing, so the row keeps the panel and texts from
        // its last bind.
        if (cat_data.getOfferType().equals("offer")){

            holder.vMenu_crossBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag at click time, so it matches the latest
                    // bind.
                    listener.removeFromCart((Integer) view.getTag());
                }
            });

            holder.imgMenu_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.addToCart((Integer) view.getTag());
                }
            });


            // An added product shows the cross button and quantity in place of the description;
            // otherwise the description returns and both cart views are hidden.
            if (cat_data.getIsProductAdded()) {

                holder.vMenu_crossBtn.setVisibility(View.VISIBLE);
                holder.vMenu_qtv.setVisibility(View.VISIBLE);
                holder.vMenu_Des.setVisibility(View.GONE);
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

                // With a discount, the regular and the discount price both show and the tag gives
                // the percentage, so a discount of 20 reads "20%".
                holder.vMenu_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getProductPrice());
                holder.vMenu_discount_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getDiscountPrice());
                holder.vMenu_discount_price.setVisibility(View.VISIBLE);
                holder.vMenu_tagOffer.setVisibility(View.VISIBLE);
                holder.vMenu_tagOffer.setText(cat_data.getDiscount() + "%");

            } else {

                // Without a discount, the discount price and tag are hidden, so a recycled row
                // from a discounted product loses them.
                holder.vMenu_price.setText(_ctnx.getResources().getString(R.string.pound_sign) + cat_data.getProductPrice());
                holder.vMenu_discount_price.setVisibility(View.GONE);
                holder.vMenu_tagOffer.setVisibility(View.GONE);
            }

            // Picasso scales the image to fit the ImageView and shows img_placeholder until it
            // loads.
            Picasso.with(_ctnx).load(cat_data.getProductImage()).fit().placeholder(R.drawable.img_placeholder).into(holder.vMenu_Image);

            //Show Offers
            holder.showOffer();

        }else if (cat_data.getOfferType().equalsIgnoreCase("discount")){

            holder.discount_description.setText(cat_data.getPDescription());
            // The last date is shown as given, after "VALID UP TO ".
            holder.discountDate.setText("VALID UP TO "+cat_data.getOfferLastDate());
            holder.discount_offer.setText(cat_data.getDiscount()+"%");

            //Show Discount
            holder.showDiscount();

            // An order limit of 15 with a discount of 10 reads "Order over", the pound_sign
            // string, then "15 to get 10% Discount".
            holder.discountLimit.setText("Order over "+_ctnx.getResources().getString(R.string.pound_sign)
                    + cat_data.getOrderLimit() + " to get " + cat_data.getDiscount() + "% Discount");

            holder.discountLyt.setClickable(false);
            holder.discountLyt.setEnabled(false);

            // The whole row is made non-clickable for a discount panel.
            vi.setClickable(false);

        }else if (cat_data.getOfferType().equalsIgnoreCase("offer_discount")){

            holder.nameDesc.setText(cat_data.getPDescription());
            // In this branch the validity date goes into nameTxt and the description into
            // nameDesc; no percentage or limit is set.
            holder.nameTxt.setText("VALID UP TO "+cat_data.getOfferLastDate());

            holder.discountLyt.setClickable(false);
            holder.discountLyt.setEnabled(false);

            holder.showOfferDiscount();


            // This row is also made non-clickable.
            vi.setClickable(false);

        }



        return vi;
    }


    /**
     * Holds the views of all three panels; the fields are assigned again on every bind.
     */
    private class Holder {


        protected ImageView vMenu_crossBtn;

        protected ImageView vMenu_Image;

        protected TextView vMenu_Name,vMenu_tagOffer;

        protected TextView vMenu_Des;

        protected TextView vMenu_price,vMenu_qtv;

        protected TextView vMenu_discount_price;

        protected ImageView imgMenu_cart;

        protected TextView nameTxt;

        protected TextView nameDesc;

        protected TextView discount_description;

        protected TextView discountLimit;

        protected TextView discountDate;

        protected TextView discount_offer;

        protected RelativeLayout discountLyt,offerLyt,offer_discount;


        /**
         * Each show method sets one of the three panels VISIBLE and the other two GONE, so a
         * recycled row never shows two panels at once.
         */
        protected void showOffer(){

            offerLyt.setVisibility(View.VISIBLE);
            discountLyt.setVisibility(View.GONE);
            offer_discount.setVisibility(View.GONE);

        }

        protected void showDiscount(){

            discountLyt.setVisibility(View.VISIBLE);
            offerLyt.setVisibility(View.GONE);
            offer_discount.setVisibility(View.GONE);

        }

        protected void showOfferDiscount(){

            offerLyt.setVisibility(View.GONE);
            discountLyt.setVisibility(View.GONE);
            offer_discount.setVisibility(View.VISIBLE);

        }

    }


}
