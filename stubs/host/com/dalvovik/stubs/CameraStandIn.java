/*
 * Stand-in for the phone's camera (a device), for the QR scanner. It plays a camera whose preview
 * shows a given picture: it sets the preview size to the picture's and hands the picture, as an
 * NV21 preview frame, to the preview callback of the camera the activity opened, through
 * Robolectric's camera shadow. The scanner's own zxing decoding does the rest.
 */
package com.dalvovik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.lang.reflect.Field;

public class CameraStandIn {

    /** Shows the picture to the camera that the activity holds open. */
    public static void show(Activity activity, Bitmap picture) throws Exception {
        Camera camera = null;
        for (Field f : activity.getClass().getDeclaredFields()) {
            if (f.getType() == Camera.class) {
                f.setAccessible(true);
                camera = (Camera) f.get(activity);
            }
        }
        if (camera == null) throw new IllegalStateException("no open camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(picture.getWidth(), picture.getHeight());
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(nv21(picture));
    }

    /** The picture as an NV21 frame: its luminance, then neutral chroma. */
    static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            frame[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        for (int i = w * h; i < frame.length; i++) frame[i] = (byte) 128;
        return frame;
    }
}
