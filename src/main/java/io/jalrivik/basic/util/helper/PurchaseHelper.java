/*
 * Turns a transaction id into a QR code bitmap. ZXing encodes the text into a square bit matrix.
 * Each cell becomes an opaque black or white ARGB pixel in a row-major int array, and that array
 * is copied into a new bitmap of the same size. A WriterException is logged at debug level and
 * gives a null result, so callers must handle null.
 */
package io.jalrivik.basic.util.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Purchase helpers for the checkout success screen. */
public class PurchaseHelper {

    private static final String TAG = "PurchaseHelper";
    /**
     * Requested width and height in pixels, passed to ZXing for both sides.
     */
    private static final int QR_CODE_SIZE = 400;

    /**
     * A QR code image of the purchase's transaction id, black on white, or null when it can't be
     * encoded.
     */
    public static Bitmap getQRCode(String transactionId) {
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(transactionId, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    // Row-major index: row y starts at y * width, so cell (3, 2) of a 400-wide
                    // matrix lands at 2 * 400 + 3 = 803.
                    pixels[y * bitMatrix.getWidth() + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());
            return bitmap;
        } catch (WriterException e) {
            Log.d(TAG, "QR code not made for " + transactionId, e);
            return null;
        }
    }
}
