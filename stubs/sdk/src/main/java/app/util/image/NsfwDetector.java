// Stand-in for app.util.image.NsfwDetector, the app's on-device NSFW classifier: no served package
// or model runs here, so this is plain. isNSFW always calls back at once with "not NSFW" and a
// score of 0, so the sticker is saved.
package app.util.image;

import android.graphics.Bitmap;

public final class NsfwDetector {

    /** Receives the verdict and the score that the callers store as the sticker's aiScore. */
    public interface Callback {
        void onResult(boolean isNsfw, float nsfwScore);
    }

    private NsfwDetector() {
    }

    public static void isNSFW(Bitmap bitmap, Callback callback) {
        callback.onResult(false, 0f);
    }
}
