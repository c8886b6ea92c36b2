// Stand-in for app.util.image.DeeplabSegmenter, the app's on-device DeepLab segmentation model: no
// served package or model runs here, so this is plain, with no ML. segment always gives a mask
// the size of its input whose alpha keeps an opaque ellipse inscribed in the bitmap (the subject)
// and is transparent outside it, so the automatic eraser's job ends.
package app.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public final class DeeplabSegmenter {

    /** Nothing to load: there is no model. */
    public void initialize(Context context) {
    }

    public Bitmap segment(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        double rx = width / 2.0;
        double ry = height / 2.0;
        for (int y = 0; y < height; y++) {
            double dy = (y + 0.5 - ry) / ry;
            for (int x = 0; x < width; x++) {
                double dx = (x + 0.5 - rx) / rx;
                pixels[y * width + x] = dx * dx + dy * dy <= 1.0 ? 0xFFFFFFFF : 0x00000000;
            }
        }
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, width, 0, 0, width, height);
        return mask;
    }
}
