/*
 * Loads the URL passed in the arguments into a JavaScript-enabled web view, and sets the activity
 * title from the title argument on every resume. Both arguments are read without a null check, so
 * the fragment must be created with them.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Shows one merchant page from the drawer: the MERCHANT_SETTING_URL argument in a web view, under
 * the MERCHANT_SETTING_TITLE argument.
 */
public class MerchantSettingsFragment extends Fragment {

    public MerchantSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_merchant_settings, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.merchantSettingsWebView);
        // Links open inside the fragment instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loaded once per view creation, so coming back to the page keeps whatever page the user
        // had navigated to.
        webView.loadUrl(getArguments().getString(ContextHelper.MERCHANT_SETTING_URL));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume so the title comes back when this page is shown again after another
        // screen.
        getActivity().setTitle(getArguments().getString(ContextHelper.MERCHANT_SETTING_TITLE));
    }
}
