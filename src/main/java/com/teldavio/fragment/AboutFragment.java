/*
 * Shows the about text as HTML in a web view, taking the text from a string resource each time the
 * view is created.
 */
package com.teldavio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.naveeds.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_about, null);
        WebView content = (WebView) mView.findViewById(R.id.contents);
        //Assigning our about text here
        String text = getActivity().getResources().getString(R.string.about_txt);
        // Loading the string as HTML data with an empty base URL lets its markup render instead of
        // appearing as plain text.
        content.loadDataWithBaseURL("",text,"text/html", "UTF-8", "");
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
