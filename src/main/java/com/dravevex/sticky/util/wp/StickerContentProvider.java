/*
 * Serves sticker packs described in contents.json, kept under the app's files directory in
 * stickers_asset, to other apps through a content provider. onCreate creates that folder and file,
 * checks the authority and registers the metadata and stickers routes. Each query parses the file
 * again into stickerPackList, registers an asset route for every tray icon and sticker, and then
 * builds a MatrixCursor for the matched URI. openAssetFile opens images from
 * rootPath/identifier/fileName, and only for files listed in the current pack list. So asset
 * routes exist only after a query has loaded the packs. Insert, update and delete always throw.
 */
package com.dravevex.sticky.util.wp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import app.sticker.util.ContentFileParser;
import app.sticker.util.Sticker;
import app.sticker.util.StickerPack;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StickerContentProvider extends ContentProvider {
    /**
     * Column names for the cursors. getStickerPackInfo and getStickersForAStickerPack repeat these
     * same literals in their column arrays.
     */
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String CONTENT_FILE_NAME = "contents.json";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String LICENSE_AGREENMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String METADATA = "metadata";
    /**
     * Route codes returned by MATCHER and switched on in getType, query and openAssetFile.
     */
    public static final int METADATA_CODE = 1;
    public static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";
    public static final int STICKERS_ASSET_CODE = 4;
    public static final int STICKERS_CODE = 3;
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final int STICKER_PACK_TRAY_ICON_CODE = 5;
    public static final StickerContentProvider.Companion Companion = new StickerContentProvider.Companion();
    /**
     * This is shared by all instances, and routes are only ever added to it. NO_MATCH is the result
     * for unmatched URIs, which every switch below sends to its default branch.
     */
    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final Uri AUTHORITY_URI;
    /**
     * Replaced by each query. It starts empty, so the updateMatchers call in onCreate registers
     * nothing.
     */
    public List<StickerPack> stickerPackList = new ArrayList<>();
    /**
     * Set only by createContentFile; stays null if onCreate had no context.
     */
    public File fileContent;
    public File rootPath;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Throws the uninitialized-property exception instead of returning null when onCreate never
     * created the file.
     */
    public final File getFileContent() {
        File fileContent = this.fileContent;
        if (fileContent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileContent");
        }

        return fileContent;
    }

    public final void setFileContent(File content) {
        this.fileContent = content;
    }

    public final File getRootPath() {
        File rootPath = this.rootPath;
        if (rootPath == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootPath");
        }

        return rootPath;
    }

    public final void setRootPath(File path) {
        this.rootPath = path;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // The "dir" types mark multi-row cursors and the "item" type marks a one-pack cursor.
        // Asset codes map to the image formats of the tray icon and the stickers.
        switch(MATCHER.match(uri)) {
            case METADATA_CODE:
                type = "vnd.android.cursor.dir/vnd.com.dravevex.sticky.stickercontentprovider.metadata";
                break;
            case METADATA_CODE_FOR_SINGLE_PACK:
                type = "vnd.android.cursor.item/vnd.com.dravevex.sticky.stickercontentprovider.metadata";
                break;
            case STICKERS_CODE:
                type = "vnd.android.cursor.dir/vnd.com.dravevex.sticky.stickercontentprovider.stickers";
                break;
            case STICKERS_ASSET_CODE:
                type = "image/webp";
                break;
            case STICKER_PACK_TRAY_ICON_CODE:
                type = "image/png";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public boolean onCreate() {
        // getContext can be null here, in which case no file or folder is created.
        Context context = this.getContext();
        if (context != null) {
            this.createContentFile(context);
        }

        context = this.getContext();
        String packageName;
        // A missing package name becomes "Invalid", which the authority does not contain, so
        // onCreate then throws.
        if (context == null || (packageName = context.getPackageName()) == null) {
            packageName = "Invalid";
        }

        // The authority has to contain the app's package name.
        if (!StringsKt.contains("com.dravevex.sticky.stickercontentprovider", packageName, false)) {
            throw new IllegalStateException("Invalid Authority");
        } else {
            // "*" matches exactly one path segment, so metadata/pack1 maps to the single-pack code
            // and stickers/pack1 to the sticker list.
            MATCHER.addURI("com.dravevex.sticky.stickercontentprovider", "metadata", METADATA_CODE);
            MATCHER.addURI("com.dravevex.sticky.stickercontentprovider", "metadata/*", METADATA_CODE_FOR_SINGLE_PACK);
            MATCHER.addURI("com.dravevex.sticky.stickercontentprovider", "stickers/*", STICKERS_CODE);
            this.updateMatchers();
            return true;
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        // Any other URI, including an asset URI whose route has not yet been registered by a
        // query, yields null.
        switch(MATCHER.match(uri)) {
            case STICKERS_ASSET_CODE:
            case STICKER_PACK_TRAY_ICON_CODE:
                return this.getImageAsset(uri);
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File fileContent = this.fileContent;
        // Querying before onCreate has created the file fails here instead of reading a null path.
        if (fileContent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileContent");
        }

        // Reparsing on every query means edits to contents.json appear without restarting the
        // provider, and new packs get their asset routes.
        this.readContentFile(fileContent);
        Cursor cursor;
        switch(MATCHER.match(uri)) {
            case METADATA_CODE:
                cursor = this.getPackForAllStickerPacks(uri);
                break;
            case METADATA_CODE_FOR_SINGLE_PACK:
                cursor = this.getCursorForSingleStickerPack(uri);
                break;
            case STICKERS_CODE:
                cursor = this.getStickersForAStickerPack(uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    private final void createContentFile(Context context) {
        // Locks on the provider instance while both path fields are assigned.
        synchronized(this) {
            try {
                File rootPath = new File(context.getFilesDir(), "stickers_asset");
                this.rootPath = rootPath;
                // mkdir's result is ignored. createNewFile does nothing when the file already
                // exists, so existing contents survive a restart.
                rootPath.mkdir();
                File fileContent = new File(rootPath, "contents.json");
                this.fileContent = fileContent;
                fileContent.createNewFile();
            } catch (Exception e) {
                throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
            }
        }
    }

    private final void updateMatchers() {
        for (StickerPack pack : this.stickerPackList) {
            // For pack "pack1" with tray "tray.png", this registers stickers_asset/pack1/tray.png
            // under the tray icon code. Each sticker image gets the asset code.
            MATCHER.addURI("com.dravevex.sticky.stickercontentprovider", new StringBuilder("stickers_asset/").append(pack.getIdentifier()).append('/').append(pack.getTrayImageFile()).toString(), STICKER_PACK_TRAY_ICON_CODE);
            for (Sticker sticker : pack.getStickers()) {
                MATCHER.addURI("com.dravevex.sticky.stickercontentprovider", new StringBuilder("stickers_asset/").append(pack.getIdentifier()).append('/').append(sticker.getImageFileName()).toString(), STICKERS_ASSET_CODE);
            }
        }

    }

    private final AssetFileDescriptor getImageAsset(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
        }
        String fileName = pathSegments.get(pathSegments.size() - 1);
        String identifier = pathSegments.get(pathSegments.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }

        // Only files that belong to a known sticker pack are served.
        for (StickerPack pack : this.stickerPackList) {
            if (Objects.equals(identifier, pack.getIdentifier())) {
                if (Objects.equals(fileName, pack.getTrayImageFile())) {
                    return this.fetchFile(fileName, identifier);
                }
                for (Sticker sticker : pack.getStickers()) {
                    if (Objects.equals(fileName, sticker.getImageFileName())) {
                        return this.fetchFile(fileName, identifier);
                    }
                }
            }
        }
        return null;
    }

    private final AssetFileDescriptor fetchFile(String fileName, String identifier) {
        AssetFileDescriptor descriptor = null;

        try {
            File rootPath = this.rootPath;
            if (rootPath == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rootPath");
            }

            // The file name is appended after the identifier folder under rootPath, so this is
            // where assets must be stored.
            ParcelFileDescriptor parcel = ParcelFileDescriptor.open(new File(rootPath, identifier + "/" + fileName), ParcelFileDescriptor.MODE_READ_ONLY);
            // Offset 0 with length -1 (unknown length) exposes the whole file.
            descriptor = new AssetFileDescriptor(parcel, 0L, -1L);
        } catch (Exception e) {
            Context context = this.getContext();
            Log.e(context != null ? context.getPackageName() : null, "IOException when getting asset file " + fileName, e);
        }

        return descriptor;
    }

    private final Cursor getPackForAllStickerPacks(Uri uri) {
        return this.getStickerPackInfo(uri, this.stickerPackList);
    }

    private final Cursor getStickersForAStickerPack(Uri uri) {
        // For stickers/pack1 the last segment is pack1. An unknown identifier yields a cursor with
        // columns and no rows.
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (StickerPack pack : this.stickerPackList) {
            if (Objects.equals(identifier, pack.getIdentifier())) {
                for (Sticker sticker : pack.getStickers()) {
                    Object[] row = new Object[2];
                    row[0] = sticker.getImageFileName();
                    // Emojis are flattened into one comma-separated string, for example two emojis
                    // become "a,b".
                    row[1] = TextUtils.join(",", sticker.getEmojis());
                    cursor.addRow(row);
                }
            }
        }

        Context context = this.getContext();
        // Registers the URI so observers can be told when its data changes. The resolver is null
        // if there is no context.
        cursor.setNotificationUri(context != null ? context.getContentResolver() : null, uri);
        return cursor;
    }

    private final Cursor getStickerPackInfo(Uri uri, List<StickerPack> stickerPackList) {
        // Twelve columns, whose order must match the twelve add calls below, one row per pack.
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"});
        for (StickerPack pack : stickerPackList) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(pack.getIdentifier());
            builder.add(pack.getName());
            builder.add(pack.getPublisher());
            builder.add(pack.getTrayImageFile());
            builder.add(pack.getAndroidPlayStoreLink());
            builder.add(pack.getIosAppStoreLink());
            builder.add(pack.getPublisherEmail());
            builder.add(pack.getPublisherWebsite());
            builder.add(pack.getPrivacyPolicyWebsite());
            builder.add(pack.getLicenseAgreementWebsite());
            builder.add(pack.getImageDataVersion());
            // The cache flag is stored as 1 for true and 0 for false.
            builder.add(pack.getAvoidCache() ? 1 : 0);
        }

        Context context = this.getContext();
        cursor.setNotificationUri(context != null ? context.getContentResolver() : null, uri);
        return cursor;
    }

    private final void readContentFile(File file) {
        try {
            InputStream contentsInputStream = new FileInputStream(file);
            // Replaces the whole list, so packs removed from the file disappear from later
            // results.
            this.stickerPackList = ContentFileParser.INSTANCE.parseStickerPacks(contentsInputStream);
            this.updateMatchers();
        } catch (Exception e) {
            // Any read or parse error is rethrown unchecked, so the query fails instead of
            // returning stale data.
            throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
        }
    }

    private final Cursor getCursorForSingleStickerPack(Uri uri) {
        // The first pack with a matching identifier is returned as a one-row cursor.
        String identifier = uri.getLastPathSegment();
        for (StickerPack pack : this.stickerPackList) {
            if (Objects.equals(identifier, pack.getIdentifier())) {
                return this.getStickerPackInfo(uri, CollectionsKt.listOf(pack));
            }
        }

        // With no match, the result is an empty cursor that still has all the metadata columns.
        List<StickerPack> empty = Collections.emptyList();
        return this.getStickerPackInfo(uri, empty);
    }

    static {
        AUTHORITY_URI = (new Uri.Builder()).scheme("content").authority("com.dravevex.sticky.stickercontentprovider").appendPath("metadata").build();
    }

    public static final class Companion {
        /**
         * Static access point for AUTHORITY_URI through the Companion instance.
         */
        public final Uri getAUTHORITY_URI() {
            return StickerContentProvider.AUTHORITY_URI;
        }

        private Companion() {
        }
    }
}
