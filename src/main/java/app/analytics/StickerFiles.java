/*
 * Maps sticker and pack-cover records to .webp files under the app's private files directory and
 * exposes them as FileProvider content Uris. Files live at stickers_asset/<pack id>/<id>.webp,
 * with directories made on demand and empty files created so the Uri and recover methods have a
 * target. The context field is read during class initialization, so the application instance is
 * needed when this class is first used.
 */
package app.analytics;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dravevex.sticky.util.StickyApplication;

import java.io.File;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

import app.api.model.PackApi;
import app.api.model.StickerApi;

public final class StickerFiles {
    public static final File getStickerFile(final StickerApi stickerApi) {
        // The folder is the pack's uid and the name the sticker's uid, e.g. pack "p1" and sticker
        // "s7" give stickers_asset/p1/s7.webp.
        return new File(getRootPath(stickerApi.getPackUid()), stickerApi.getUid() + ".webp");
    }

    public static final Uri getPackCoverFileUri(final PackApi packApi) {
        // getUriForFile throws IllegalArgumentException unless this authority matches a manifest
        // FileProvider and the file lies under its configured paths.
        return FileProvider.getUriForFile(StickerFiles.context, "com.dravevex.sticky.stickerfileprovider", createPackCoverFile(packApi));
    }

    public static final void recoverOldPackCover(final String oldPath, final PackApi packApi) {
        if (oldPath != null) {
            final File file = new File(oldPath);
            if (file.exists()) {
                // overwrite is true because createPackCoverFile has already made the target, and
                // copyTo would otherwise throw. A null or missing oldPath leaves the cover
                // untouched.
                FilesKt.copyTo(file, createPackCoverFile(packApi), true, ConstantsKt.DEFAULT_BUFFER_SIZE);
            }
        }
    }

    public static final File getFilesPath() {
        return StickerFiles.context.getFilesDir();
    }

    public static final File getPackCoverFile(final PackApi packApi) {
        // The pack id names both folder and file, e.g. stickers_asset/abc/abc.webp.
        return new File(getRootPath(packApi.getPackId()), packApi.getPackId() + ".webp");
    }

    /**
     * mkdirs also creates stickers_asset when it is missing (a fresh install). The File is returned
     * whether or not the directory now exists.
     */
    public static final File getRootPath(final String packId) {
        final File file = new File(getFilesPath(), "stickers_asset/" + packId);
        file.mkdirs();
        return file;
    }

    public static final Uri getStickerFileUri(final StickerApi stickerApi) {
        return FileProvider.getUriForFile(StickerFiles.context, "com.dravevex.sticky.stickerfileprovider", createStickerFile(stickerApi));
    }

    public static final File createStickerFile(final StickerApi stickerApi) {
        try {
            final File stickerFile = getStickerFile(stickerApi);
            if (!stickerFile.exists()) {
                // createNewFile throws IOException when the folder could not be made, and rethrow
                // passes it on unchecked.
                stickerFile.createNewFile();
            }
            return stickerFile;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final File createPackCoverFile(final PackApi packApi) {
        try {
            final File packCoverFile = getPackCoverFile(packApi);
            if (!packCoverFile.exists()) {
                packCoverFile.createNewFile();
            }
            return packCoverFile;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final void recoverOldUserSticker(final String oldPath, final StickerApi stickerApi) {
        if (oldPath != null) {
            final File file = new File(oldPath);
            if (file.exists()) {
                // An existing file here is replaced by the old one; a null or missing oldPath
                // creates nothing.
                FilesKt.copyTo(file, createStickerFile(stickerApi), true, ConstantsKt.DEFAULT_BUFFER_SIZE);
            }
        }
    }

    public static final Context context = StickyApplication.Companion.getInstance().getApplicationContext();

    // Propagates a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the exception leaves as-is. The RuntimeException
        // return type lets callers write throw rethrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
