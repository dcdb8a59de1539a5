package io.jalrivik.basic.util;

import android.app.Activity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Dialogs of the card gateway pages: SSL error, leaving before the payment ends (shell). */
public class PaymentDialogHelper {

    public void showErrorSSLDialog(SslErrorHandler handler, Activity activity, TextView progressText, String transactionId, LinearLayout progressBar) {
    }

    public void showVerificationDialogBox(Activity activity, WebView webView, TextView progressText, String transactionId, LinearLayout progressBar) {
    }
}
