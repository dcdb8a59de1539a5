package io.jalrivik.basic.util.helper;

import android.graphics.Bitmap;

/** Purchase helpers for the checkout success screen (shell). */
public class PurchaseHelper {

    /**
     * A QR code image of the purchase's transaction id.
     */
    public static Bitmap getQRCode(String transactionId) {
        return null;
    }
}
