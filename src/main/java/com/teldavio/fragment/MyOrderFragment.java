/*
 * Shows the signed-in user's past orders. For a registered user, a cached order response from
 * LocalFile is parsed directly; when there is no cache, the user id is sent to the order API. Each
 * successful response is cached before it is parsed, so later views reuse it without a request.
 * Each order row opens Re_Order_Activity with that order's items. Unregistered users see a Login
 * button that switches the host SlidingActivity to item 0.
 */
package com.teldavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.Re_Order_Activity;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.adapter.My_Order_Adapter;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.MyOrderData;
import com.naveeds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment implements DownloadResponse{
    private ListView listView;
    /**
     * Holds the registration state, the user id and the cached order JSON read in onCreateView and
     * written in successResponse.
     */
    private LocalFile obj;
    private List<MyOrderData> listData;
    private RelativeLayout progressBar;
    private RelativeLayout retryLyt;
    private TextView msgTxt;
    private Button retryBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        listView = (ListView) v.findViewById(R.id.recList);

        listData = new ArrayList<>();
        progressBar = (RelativeLayout) v.findViewById(R.id.progressBar);
        obj = new LocalFile(getActivity());
        retryLyt = (RelativeLayout) v.findViewById(R.id.retryLyt);
        msgTxt = (TextView) v.findViewById(R.id.msgTxt);
        retryBtn = (Button) v.findViewById(R.id.retryBtn);
        // The same button serves as retry and as login; without registration it switches the host
        // activity to item 0 instead of requesting.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLyt.setVisibility(View.GONE);
                if(obj.isRegister()){
                    loadOrderInfo();
                }else{
                    ((SlidingActivity)getActivity()).selectItemFragment(0);
                }
            }
        });
        if(obj.isRegister()){
            String result = obj.getOrderJSONFile();
            // Null means no cached response. A cached string that is not valid JSON shows the
            // retry layout; errors inside myOrderInfo are caught there and show nothing.
            if(result == null) {
                loadOrderInfo();
            }else{
                try{
                    JSONObject jsonObj = new JSONObject(result);
                    myOrderInfo(jsonObj);
                }catch (Exception e){
                    e.printStackTrace();
                    retryLyt.setVisibility(View.VISIBLE);
                    msgTxt.setText("Please Retry");
                }
            }
        }else{
            retryLyt.setVisibility(View.VISIBLE);
            retryBtn.setText("Login");
            msgTxt.setText("Please Login First");
        }
        return v;
    }
    /**
     * The user id goes in the parameter map; the reply comes back through successResponse or
     * errorResponse.
     */
    private void loadOrderInfo() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> map = new HashMap<>();
        map.put("userid",obj.getUserId());
        NetworkLoader loader = new NetworkLoader(getActivity(),map,this);
        loader.requestForDownload(Constant.MY_ORDER_API,"from order");
    }
    /**
     * Each "items" entry needs "date_time", "order_price" and an "item" array. A missing key stops
     * the loop, and rows added so far stay in listData but no adapter is set.
     */
    private void myOrderInfo(JSONObject response){
        try {
            JSONArray arrInfo = response.getJSONArray("items");
            for(int i = 0 ; i < arrInfo.length();i++) {
                JSONObject orderObj = arrInfo.getJSONObject(i);
                MyOrderData data = new MyOrderData();
                data.setOrderDate(orderObj.getString("date_time"));
                data.setOrderPrice(orderObj.getString("order_price"));
                data.setOrderInfo(orderObj.getJSONArray("item"));
                listData.add(data);

            }
            My_Order_Adapter adapter = new My_Order_Adapter(getActivity(),listData);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyOrderData order_data = (MyOrderData) listView.getItemAtPosition(position);
                    Intent i = new Intent(getActivity(), Re_Order_Activity.class);
                    // The order's item array travels as a JSON string, so the receiving activity
                    // must parse it again.
                    i.putExtra("order_info",order_data.getOrderInfo().toString());
                    startActivity(i);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void successResponse(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        // The response is cached before parsing, so a reply that fails to parse is still reused
        // from the cache on the next view creation.
        obj.addOrderJSONFile(response.toString());
        myOrderInfo(response);
    }

    @Override
    public void errorResponse(String Response) {
        progressBar.setVisibility(View.GONE);
        retryLyt.setVisibility(View.VISIBLE);
        msgTxt.setText(Response);
    }
}
