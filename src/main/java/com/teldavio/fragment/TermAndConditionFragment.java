/*
 * Shows the terms and conditions by loading an HTML string resource into the layout's WebView.
 */
package com.teldavio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.naveeds.R;

public class TermAndConditionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_term_and_condition,null);
        WebView content = (WebView)mView.findViewById(R.id.contents);
        String html = getActivity().getResources().getString(R.string.term_txt);
        // Loaded with an empty base URL, the text/html MIME type and UTF-8 encoding, so the page
        // comes only from the string resource.
        content.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        return mView;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
