/*
 * Turns a text string into a QR code bitmap with ZXing, saves it as a JPEG file and reports
 * success as a boolean. createQRImage encodes the text at the highest error-correction level and
 * copies the resulting bit matrix into an array of opaque black-and-white ARGB pixels. When a logo
 * is given, it hands the bitmap to addLogo, which draws a fresh bitmap with the logo scaled to one
 * fifth of the code's width and centred. A null bitmap from addLogo, or a caught encoding or file
 * error, becomes a false result rather than an exception.
 */
package com.dalvovik.eradmicroimage.help;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * @Description：生成二维码  带logo图标的二维码
     * @param content  二维码中包含的文本内容
     * @param width  二维码图片宽度
     * @param height  二维码图片高度
     * @param logo  logo图片，如果不是null，就在二维码图片上画logo
     * @param filePath  生成的二维码图片的路径
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Only WriterException from encoding and IOException from opening the file are caught
        // here; other runtime exceptions reach the caller.
        try {
            // 内容为空时不生成
            if (content == null || "".equals(content)) {
                return false;
            }
            // UTF-8 lets non-ASCII text such as Chinese be encoded. Level H lets a reader recover
            // about 30% of damaged codewords, which leaves room for a logo covering the centre.
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置容错等级
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so with width 200 the module at x=3, y=2 lands at
            // index 2*200+3 = 403. Set modules become opaque black and the rest opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array holds rows back to back with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (logo != null) {
                bitmap = addLogo(bitmap, logo);
            }

            //将bitmap以JPEG格式保存到文件中
            return bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filePath));
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @return Bitmap
     * @Description：在二维码图片上添加logo图标
     */
    private static Bitmap addLogo(Bitmap qr, Bitmap logo) {

        // A null QR bitmap yields null, which createQRImage reports as false. A null logo hands
        // the QR bitmap back unchanged.
        if (qr == null) {
            return null;
        }
        if (logo == null) {
            return qr;
        }
        int size = 5;
        int qrWidth = qr.getWidth();
        int qrHeight = qr.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }
        // Returning early for a zero-width logo also keeps the scale computation below from
        // dividing by zero.
        if (logoWidth == 0 || logoHeight == 0) {
            return qr;
        }

        // The scale makes the logo one size-th of the QR width. A 500-pixel code and a 200-pixel
        // logo give 500/5/200 = 0.5, so the logo is drawn 100 pixels wide, with its height scaled
        // by the same factor to keep its aspect.
        float scaleLogo = qrWidth * 1.0f / size / logoWidth;
        // Drawing into a new bitmap leaves the QR bitmap passed in unchanged.
        Bitmap bmp = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(qr, 0, 0, null);
            // The canvas scales about the QR centre while the logo is placed centred in unscaled
            // coordinates, so the shrunk logo stays centred.
            canvas.scale(scaleLogo, scaleLogo, qrWidth / 2, qrHeight / 2);

            //   画logo
            canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            // Any drawing failure ends in null, which createQRImage turns into false.
            return null;
        }
        return bmp;
    }

}
