/*
 * Displays the signed-in user's loyalty progress as a grid of filled and empty cells plus a text
 * message, fetched from the loyalty endpoint. onCreateView wires the views and immediately calls
 * startLoyaltyTask. That call either sends the stored user id through NetworkLoader or, when no
 * user id exists, turns the retry panel into a Login prompt. Results come back through
 * successResponse, which parses with executeJson and renders with showUserLoyalty, or through
 * errorResponse, which shows the retry panel with the error text.
 */
package com.teldavio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavio.Localstorage.LocalFile;
import com.teldavio.activity.SlidingActivity;
import com.teldavio.adapter.LoyaltyAdapter;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;
import com.teldavio.objects.LoyaltyResponse;
import com.naveeds.R;

import java.util.HashMap;

import org.json.JSONObject;

public class LoyaltyFragment extends Fragment implements DownloadResponse {

    private GridView mGridView;
    private View mProgressView;
    private TextView mResponseView, msgTxt;

    private RelativeLayout retryLyt;
    private Button retryBtn;
    /**
     * Set to false only when no user id is stored, and nothing here sets it back to true.
     */
    private boolean isAllowed = true;

    private LocalFile obj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_loyalty, null);
        mGridView = (GridView) mView.findViewById(R.id.grid);
        mGridView.setVisibility(View.VISIBLE);

        obj = new LocalFile(getActivity());

        mResponseView = (TextView) mView.findViewById(R.id.loyalty_response);
        mProgressView = mView.findViewById(R.id.progress_container);
        retryLyt = (RelativeLayout) mView.findViewById(R.id.retryLyt);
        msgTxt = (TextView) mView.findViewById(R.id.msgTxt);
        retryBtn = (Button) mView.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                retryLyt.setVisibility(View.GONE);
                // A registered user retries the fetch; anyone else is sent to item 0 of
                // SlidingActivity.
                if(obj.isRegister()) {
                    startLoyaltyTask();
                } else {
                    ((SlidingActivity) getActivity()).selectItemFragment(0);
                }

            }
        });

        startLoyaltyTask();

        // When no user is stored, this overwrites the response text with a generic failure even
        // though the retry panel already explains the problem.
        if (!isAllowed) {
            mProgressView.setVisibility(View.GONE);

            mResponseView.setText("Something went wrong");
        }


        // A description argument, if present, replaces whatever text was set above, including that
        // failure message.
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("description")) {
            mResponseView.setText(bundle.getString("description"));
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Used both for network errors and for the not-logged-in case; hides the spinner and shows the
     * retry panel with the given text.
     */
    public void showMsgOnError(String msg) {
        mProgressView.setVisibility(View.GONE);
        retryLyt.setVisibility(View.VISIBLE);
        msgTxt.setText(msg);
    }

    /**
     * The numeric fields arrive as strings and go through Integer.parseInt. Any failure is caught
     * and printed, and the partly filled object is still returned. So the success flag can be true
     * while later fields keep their defaults.
     */
    private LoyaltyResponse executeJson(JSONObject jsonObject) {

        LoyaltyResponse response = new LoyaltyResponse();
        try {
            JSONObject jsonLoyalty = jsonObject.getJSONObject("loyality");
            response.setSucessfullRequest(true);
            response.setTotalOrders(Integer.parseInt(jsonLoyalty.getString("loyality_number")));
            response.setOrderLimit(Integer.parseInt(jsonLoyalty.getString("loyality_limit")));
            response.setDiscount(Integer.parseInt(jsonLoyalty.getString("loyality_discount")));
            response.setLoyaltyResponse(jsonLoyalty.getString("loyality_description"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    private void showUserLoyalty(JSONObject res) {
        mProgressView.setVisibility(View.GONE);

        LoyaltyResponse response = executeJson(res);
        // Stays 0 when the request failed, so the branch below shows the description text rather
        // than the discount message.
        int orderCount = 0;
        if (response != null) {
            if (response.isSucessfullRequest()) {
                LoyaltyAdapter mAdapter = new LoyaltyAdapter(getActivity());
                int limit = response.getOrderLimit();
                orderCount = response.getTotalOrders();
                // A count of -1 skips the loop, so an empty adapter is set and the discount
                // message is shown instead.
                if (orderCount != -1) {
                    // One cell per order up to the limit, true while its index is below the order
                    // count: a limit of 5 with 2 orders gives true, true, false, false, false.
                    for (int i = 0; i < limit; i++) {
                        mAdapter.add(i < orderCount);
                    }
                }

                mGridView.setAdapter(mAdapter);
            }


            if (orderCount == -1) {
                // For example, a discount of 10 yields "Congratulation you have avail 10% discount
                // on your order".
                mResponseView.setText("Congratulation you have avail " + response.getDiscount() + "% discount on your order");
            } else {
                mResponseView.setText(response.getLoyaltyResponse());
            }
        } else {
            mResponseView.setText("Something went wrong");

        }
    }


    private void startLoyaltyTask() {
            // A null user id means no login is stored. The request is then skipped, and the retry
            // button is relabelled Login.
            if (obj.getUserId() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("userid", obj.getUserId());
                NetworkLoader loader = new NetworkLoader(getActivity(), map, this);
                loader.requestForDownload(Constant.LOYALTY_API, "Loading our special categories");
            } else {
                showMsgOnError("Please Login first");
                retryBtn.setText("Login");
                isAllowed = false;
            }

    }

    @Override
    public void successResponse(JSONObject response) {
            showUserLoyalty(response);
    }

    @Override
    public void errorResponse(String Response) {
            showMsgOnError(Response);
    }
}
