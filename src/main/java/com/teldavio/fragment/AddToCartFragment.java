/*
 * Shows the cart kept by the application controller and lets the user change quantities, clear
 * everything, open an item's detail or go to checkout. updateCartContentView copies the
 * controller's items into a local list that backs the adapter, or shows an empty message when
 * there are none. The adapter calls addToCart and removeFromCart, which change both the controller
 * and the matching list entry, then refresh the adapter and the activity's cart count. Products
 * with extras, options or spices first go through a reused extra dialog, whose addToCartFromDialog
 * callback routes back to one of the two addToCartItem methods.
 */
package com.teldavio.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.AppController;
import com.teldavio.Dialog.ExtraDialogFragment;
import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.CartDetailActivity;
import com.teldavio.activity.CheckoutActivity;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.adapter.AddToCartAdapter;
import com.teldavio.interface_classes.AddToCartListener;
import com.teldavio.interface_classes.ExtraDialogCallbackListener;
import com.teldavio.objects.CartItem;
import com.teldavio.objects.Extra;
import com.teldavio.objects.OptionInfo;
import com.teldavio.objects.Product;
import com.teldavio.objects.Spice;
import com.naveeds.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddToCartFragment extends Fragment implements AddToCartListener, ExtraDialogCallbackListener {

    private TextView menuBtn;
    private TextView noTxtMsg;
    private ListView recList;
    private RelativeLayout noMsgLyt;
    private AppController appController;
    /**
     * Local copy of the cart items backing the adapter; adapter positions passed to the callbacks
     * index into this list.
     */
    private List<CartItem> productList;
    private RelativeLayout btmLyt;
    private AddToCartAdapter addToCartAdapter;
    private ImageView removeBtn;
    private ImageView chkOutBtn;
    /**
     * One dialog instance is reused for every product; it is created in onCreateView, before the
     * adapter exists to call addToCart.
     */
    private ExtraDialogFragment dialogFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is fetched in onCreate because onCreateView calls updateCartContentView,
        // which reads it straight away.
        appController=(AppController)getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_to_cart, container, false);
        recList=(ListView) rootView.findViewById(R.id.recList);
        noMsgLyt=(RelativeLayout) rootView.findViewById(R.id.noMsgLyt);
        noTxtMsg=(TextView)rootView.findViewById(R.id.txt_msg);
        menuBtn=(TextView)rootView.findViewById(R.id.btn_continue);
        btmLyt=(RelativeLayout)rootView.findViewById(R.id.btmLyt);
        removeBtn=(ImageView)rootView.findViewById(R.id.removeBtn);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeConfirmDialog();
            }
        });
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "m_bold.OTF");
        noTxtMsg.setTypeface(custom_font);
        menuBtn.setTypeface(custom_font);
        chkOutBtn=(ImageView)rootView.findViewById(R.id.chkOutBtn);
        chkOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalFile obj=new LocalFile(getActivity());
                // Checkout needs a registered user; anyone else is sent to the activity's fragment
                // at index 0 instead.
                if(obj.isRegister()) {
                    Intent i = new Intent(getActivity(), CheckoutActivity.class);
                    startActivity(i);
                }
                else{
                    ((SlidingActivity)getActivity()).selectItemFragment(0);
                }
            }
        });
        // The list and dialog must exist before updateCartContentView runs, since setItemInCart
        // clears productList and the callbacks use dialogFragment.
        productList=new ArrayList<>();
        dialogFragment=new ExtraDialogFragment();
        updateCartContentView();
        return rootView;
    }

    /**
     * Chooses between the list with its bottom bar and the empty message by asking the controller
     * whether any item exists. It runs on view creation, on resume, after a removal and after
     * clearing, so every change re-reads the controller. In the empty case the continue button
     * switches to fragment index 1.
     */
    public void updateCartContentView(){
        if(appController.isItemExist()){
            noMsgLyt.setVisibility(View.GONE);
            recList.setVisibility(View.VISIBLE);
            btmLyt.setVisibility(View.VISIBLE);
            setItemInCart(appController.getAllItemFromCart());
        }
        else{
            noMsgLyt.setVisibility(View.VISIBLE);
            btmLyt.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SlidingActivity)getActivity()).selectItemFragment(1);
                }
            });
        }
    }
    /**
     * Clears and refills productList from the controller's items, then builds a new adapter on
     * every call, so any earlier adapter is replaced. An exception is only printed and may leave
     * the list partly filled.
     */
    private void setItemInCart(List<CartItem> items){
        productList.clear();
        try{
            for(CartItem items1:items){
                productList.add(items1);
            }
            addToCartAdapter=new AddToCartAdapter(getActivity(), productList,this);
            recList.setAdapter(addToCartAdapter);
            recList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The detail screen gets the price, image and name plus the selected extras,
                    // spices and options as strings.
                    CartItem obj= (CartItem) recList.getItemAtPosition(position);
                    Intent i=new Intent(getActivity(), CartDetailActivity.class);
                    i.putExtra("price",obj.getProduct().getProductPrice());
                    i.putExtra("extras",obj.getSelectedExtras().toString());
                    i.putExtra("spices",obj.getSelectedSpice().toString());
                    i.putExtra("options",obj.getSelectedOptions().toString());
                    i.putExtra("image",obj.getProduct().getProductImage());
                    i.putExtra("name",obj.getProduct().getPName());
                    startActivity(i);
                }
            });

        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A product with no extras, options or spices is added straight away. Otherwise the dialog
     * gets the position and this fragment as listener, is filled only with the kinds the product
     * has, and is shown only when not already visible, so a second tap does not open it twice.
     */
    @Override
    public void addToCart(int position) {
        CartItem item = productList.get(position);
        Product p = item.getProduct();
        if (!p.getExtraAdded() && !p.getIsOptionAdded() && !p.getIsSpiceAdded()) {
            addToCartItem(position);
        } else {
            dialogFragment.setCurPos(position);
            dialogFragment.setAddToCartListener(this);
            FragmentTransaction frag = getFragmentManager().beginTransaction();
            dialogFragment.setmContext(getActivity());
            if (!dialogFragment.isVisible()) {
                if (p.getIsOptionAdded()) {
                    dialogFragment.setOptions(p.getOpNames(), p.getAllOptionMap());
                }
                if (p.getExtraAdded()) {
                    dialogFragment.setExtras(p.getAllExtras());
                }
                if (p.getIsSpiceAdded()) {
                    dialogFragment.setSpices(p.getAllSpices());
                }
                dialogFragment.show(frag, "Extra Dialog");
            }
        }
    }

    @Override
    public void removeFromCart(int position) {
        // The controller drops one unit by product id, then the local entry is brought in line: a
        // quantity of 3 becomes 2, while a quantity of 1 stays 1 but the product is marked as no
        // longer added.
        CartItem items=productList.get(position);
        Product p=items.getProduct();
        appController.removeItemFromCart(p.getPId());
        if(p.getProductQuantity()>1) {
            p.setProductQuantity(p.getProductQuantity() - 1);
            items.setProduct(p);
            productList.set(position,items);
        }
        else{
            p.setIsProductAdded(false);
            items.setProduct(p);
            productList.set(position,items);
        }
        // The view is rebuilt from the controller before the adapter and the activity's cart count
        // are refreshed.
        updateCartContentView();
        addToCartAdapter.notifyDataSetChanged();
        ((SlidingActivity)getActivity()).updateCart();
    }

    @Override
    public void addToCartFromDialog(int pos, List<Extra> extra, List<OptionInfo> info, List<Spice> spice) {
        // If any of the three selection lists has an entry, the overload that stores selections is
        // used; with all three empty the plain add is used. The dialog is dismissed either way.
        if (extra.size() > 0 || info.size()>0 || spice.size()>0) {
            addToCartItem(pos, extra, info, spice);
        } else {
            addToCartItem(pos);
        }
        dialogFragment.dismiss();
    }

    public void addToCartItem(int position) {
        CartItem items=productList.get(position);
        Product p=items.getProduct();
        // For a product already in the cart, its quantity is read, raised by one and written back
        // at the controller's position for that id, so 2 becomes 3. A new product gets a CartItem
        // with quantity 1. In both cases the local product's quantity and added flag are set to
        // match before the adapter and cart count are refreshed.
        if(appController.isItemAdded(p.getPId())){
            int qtv=appController.getItemQuantity(p.getPId());
            qtv=qtv+1;
            int pos=appController.findCurPosOfItem(p.getPId());
            appController.updateItemAtCurPos(pos,qtv);
            p.setProductQuantity(qtv);
            p.setIsProductAdded(true);
            items.setProduct(p);
            productList.set(position,items);
        }
        else{
            CartItem item=new CartItem();
            item.setProduct(p);
            item.setQuantity(1);
            appController.addCartItem(item);
            p.setProductQuantity(1);
            p.setIsProductAdded(true);
            items.setProduct(p);
            productList.set(position,items);
        }
        addToCartAdapter.notifyDataSetChanged();
        ((SlidingActivity)getActivity()).updateCart();
    }

    //Will be called if extras, options or spices are selected from dialog
    public void addToCartItem(int position,List<Extra> extras,List<OptionInfo> options,List<Spice> spice){
        // A product already in the cart has its controller entry updated with the new quantity
        // together with the new selections; a new product gets its selections built into JSON
        // objects below.
        CartItem items=productList.get(position);
        Product p=items.getProduct();
        if(appController.isItemAdded(p.getPId())){
            int qtv=appController.getItemQuantity(p.getPId());
            qtv=qtv+1;
            int pos=appController.findCurPosOfItem(p.getPId());
            appController.updateItemAtCurPos(pos,qtv,extras,options,spice);
            p.setProductQuantity(qtv);
            p.setIsProductAdded(true);
            items.setProduct(p);
            productList.set(position,items);

        }
        else{
            // Each selection becomes its own JSON object handed to the item one at a time. Extras
            // carry id, name, quantity and price; options use the deal id with a fixed quantity of
            // 1; spices carry no id. All carry product_qtv from the item's quantity, just set to
            // 1.
            try {
                CartItem item = new CartItem();
                item.setProduct(p);
                item.setQuantity(1);
                if (extras.size() > 0) {
                    for (Extra ex : extras) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", ex.getExtraId());
                        obj.put("name", ex.getExtraName());
                        obj.put("quantity", ex.getExtraQtv());
                        obj.put("price", ex.getExtraPrice());
                        obj.put("product_qtv", item.getQuantity());
                        item.setExtra(obj);
                    }
                }
                if (options.size() > 0) {
                    for (OptionInfo info : options) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", info.getDealId());
                        obj.put("name", info.getOpName());
                        obj.put("price", info.getOpPrice());
                        obj.put("quantity", 1);
                        obj.put("product_qtv", item.getQuantity());
                        item.setOptions(obj);
                    }
                }
                if (spice.size() > 0) {
                    for (Spice sp : spice) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", sp.getSpiceName());
                        obj.put("price", sp.getSpicePrice());
                        obj.put("quantity", 1);
                        obj.put("product_qtv", item.getQuantity());
                        item.setSpices(obj);
                    }
                }
                appController.addCartItem(item);
                p.setProductQuantity(1);
                p.setIsProductAdded(true);
                items.setProduct(p);
                productList.set(position, items);
            }
            catch(Exception e){

            }
        }

        addToCartAdapter.notifyDataSetChanged();
        ((SlidingActivity)getActivity()).updateCart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the controller so changes made while the fragment was paused show on return.
        updateCartContentView();
    }


   /**
    * Builds a yes/no dialog from a custom layout. Yes empties the whole cart through the
    * controller, rebuilds this view, updates the activity's cart count and closes the dialog; no
    * only closes it.
    */
   public void removeConfirmDialog(){
       AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
       LayoutInflater inflater = getActivity().getLayoutInflater();
       final View dialogView = inflater.inflate(R.layout.custom_alert, null);
       dialogBuilder.setView(dialogView);
       Button  btnYes=(Button)dialogView.findViewById(R.id.btn_yes);
       Button btnNo=(Button)dialogView.findViewById(R.id.btn_no);
       TextView txtDialog=(TextView)dialogView.findViewById(R.id.txt_dialog);
       txtDialog.setText("Remove all items?");
       final AlertDialog b = dialogBuilder.create();
       btnYes.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               appController.clearCartAfterOrder();
               updateCartContentView();
               ((SlidingActivity)getActivity()).updateCart();
               b.dismiss();
           }
       });
       btnNo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               b.dismiss();
           }
       });
       b.show();
   }



}
