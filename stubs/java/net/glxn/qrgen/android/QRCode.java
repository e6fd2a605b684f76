/*
 * Working replacement of QRGen's Android QRCode (net.glxn.qrgen.android), written from the app's calls.
 * The encoding is done by the served ZXing core (QRCodeWriter); bitmap() draws its matrix as a black-on-white
 * Bitmap of the size given (125 x 125 when no size is set). An encoding failure is thrown as a RuntimeException.
 */
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCode {

    private final String mText;
    private int mWidth = 125;
    private int mHeight = 125;

    private QRCode(String text) {
        mText = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public Bitmap bitmap() {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(mText, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
        } catch (WriterException e) {
            throw new RuntimeException("Failed to create QR code from text " + mText, e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
