/*
 * Lists menu categories, taken from a cached JSON copy when the cache date equals today's date,
 * otherwise fetched from the category endpoint for the restaurant id. A successful fetch stores
 * the response and today's date before setCategories turns its "item" array into CategoryObjects
 * for the adapter. Tapping a category with sub-categories opens Sub_Item_Activity with the
 * sub_cats array as a string; one without opens Sub_Cat_Activity with its id. Failures show a
 * retry panel whose button hides it and fetches again.
 */
package com.teldavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.Sub_Cat_Activity;
import com.teldavio.activity.Sub_Item_Activity;
import com.teldavio.adapter.CategoryAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.CategoryObject;
import com.naveeds.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category_Fragment extends Fragment implements DownloadResponse {
    private ListView recList;
    private RelativeLayout progressBar;
    private LocalFile localObj;
    private RelativeLayout retryLyt;
    private Button retryBtn;
    private TextView msgTxt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localObj=new LocalFile(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        recList=(ListView) rootView.findViewById(R.id.recList);
        progressBar=(RelativeLayout)rootView.findViewById(R.id.progressBar);
        retryLyt=(RelativeLayout)rootView.findViewById(R.id.retryLyt);
        msgTxt=(TextView)rootView.findViewById(R.id.msgTxt);
        retryBtn=(Button)rootView.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before reloading so a second failure can show it afresh
                // through errorResponse.
                retryLyt.setVisibility(View.GONE);
                loadCategories();
            }
        });

        // Use the cached categories if they were stored today
        LocalFile obj=new LocalFile(getActivity());
        // Dates are compared ignoring case; a matching date with no stored JSON still falls back
        // to the network. Cached text that is not valid JSON is only printed, leaving the list
        // empty and no retry panel shown.
        if(obj.getCurrentDate().equalsIgnoreCase(obj.getCurrentCacheDate())){
            String result=localObj.getJSONFile();
            if(result==null){
                loadCategories();
            }
            else{
                try {
                    setCategories(new JSONObject(result));
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        else{
            loadCategories();
        }
        return rootView;
    }

    /**
     * Every entry needs item_id, item_name, description, image, thumb and sub_cats. Any missing
     * key or bad value jumps to the catch, which blanks the cache date so the next load goes to
     * the network, and shows the retry panel with an error text.
     */
    private void setCategories(JSONObject response){
        try{
            ArrayList<CategoryObject> results = new ArrayList<CategoryObject>();
            JSONArray catArr=response.getJSONArray("item");
            for(int i=0;i<catArr.length();i++){
                JSONObject obj=catArr.getJSONObject(i);
                CategoryObject cat=new CategoryObject(obj.getString("item_id"),obj.getString("item_name"),obj.getString("description"),
                        obj.getString("image"),obj.getString("thumb"),obj.getJSONArray("sub_cats"));
                results.add(cat);
            }
            CategoryAdapter mAdapter = new CategoryAdapter(getActivity(), results);
            recList.setAdapter(mAdapter);
            recList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CategoryObject obj= (CategoryObject) recList.getItemAtPosition(position);
                    // A non-zero sub-category count decides which activity opens.
                    if(obj.getArrSize()>0){
                        Intent i=new Intent(getActivity(), Sub_Item_Activity.class);
                        i.putExtra("sub_cat_item",obj.getSub_cat().toString());
                        startActivity(i);
                    }
                    else{
                        String menuid=obj.getCat_id();
                        Intent i=new Intent(getActivity(), Sub_Cat_Activity.class);
                        i.putExtra("menuid",menuid);
                        startActivity(i);
                    }
                }
            });

        }
        catch(Exception e){
            e.printStackTrace();
            localObj.setCurrentCacheDate("");
            errorResponse("Application error please contact your Takeaway.");
        }
    }

    /**
     * Shows the progress panel and requests a GET on the category endpoint with the restaurant id
     * as query, e.g. "category_new.php?resid=301"; the loader answers through successResponse or
     * errorResponse.
     */
    private void loadCategories(){
        progressBar.setVisibility(View.VISIBLE);
        NetworkLoader loader=new NetworkLoader(getActivity(),this);
        loader.requestForDownloadWithGet(Constant.CAT_API + "?resid=" + Constant.RES_ID, "Loading our special categories");
    }

    @Override
    public void successResponse(JSONObject response) {

        Log.d("Cat", response.toString());
        progressBar.setVisibility(View.GONE);
        // The response is cached before parsing, so a response that then fails in setCategories is
        // still stored, but its blanked cache date keeps it from being reused.
        localObj.addJSONFile(response.toString());
        localObj.setCurrentCacheDate(localObj.getCurrentDate());
        setCategories(response);

    }

    @Override
    public void errorResponse(String Response) {
        // Also reached from setCategories when parsing fails, not only from the loader.
        retryLyt.setVisibility(View.VISIBLE);
        msgTxt.setText(Response);
        progressBar.setVisibility(View.GONE);
    }
}
