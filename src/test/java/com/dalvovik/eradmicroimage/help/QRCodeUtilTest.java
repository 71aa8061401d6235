/*
 * Writes a QR code with a red logo to a temporary JPEG, reads it back with Android's decoder under
 * Robolectric, and checks the size, the logo's position and that zxing decodes the same text. A
 * second case checks that empty or null content returns false and creates no file.
 */
package com.dalvovik.eradmicroimage.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share (J19): the QR image with its logo is written and reads back as the same text. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies the bitmap's ARGB pixels row by row (stride w) into a luminance source, then
     * binarizes and decodes it. The reader throws if no QR code is found.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void qrImageWithLogoDecodesBack() throws Exception {
        String file = tmp.newFile("qr.jpg").getPath();
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // The non-ASCII characters test that the text survives encoding and decoding unchanged.
        String content = "http://127.0.0.1/share?hospital=H001&id=病例123";
        assertTrue(QRCodeUtil.createQRImage(content, 300, 300, logo, file));

        Bitmap read = BitmapFactory.decodeFile(file);
        assertEquals(300, read.getWidth());
        // the logo sits in the centre, one fifth of the width
        int centre = read.getPixel(150, 150);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        int outside = read.getPixel(150, 90);
        assertFalse(Color.red(outside) > 200 && Color.green(outside) < 60);
        assertEquals(content, decode(read));
    }

    @Test
    public void emptyContentWritesNothing() throws Exception {
        // Only a path is built here, unlike newFile, so the existence check shows the method
        // itself created nothing.
        String file = tmp.getRoot() + "/none.jpg";
        assertFalse(QRCodeUtil.createQRImage("", 300, 300, null, file));
        assertFalse(QRCodeUtil.createQRImage(null, 300, 300, null, file));
        assertFalse(new java.io.File(file).exists());
    }
}
