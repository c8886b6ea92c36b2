/*
 * Downloads sticker and pack images from URLs or reads them from disk, decodes them with
 * BitmapFactory, and writes them back as 512x512 WEBP or 96x96 PNG files. It also copies
 * content-URI data into a temp file and loads local images scaled and rotated per their EXIF
 * orientation. Network and file work runs inside withContext(Dispatchers.IO), so blocking I/O
 * stays off the caller's dispatcher. All encoding goes through getStickerByteArray or
 * getPackByteArray, which lower quality step by step until the output is small enough. Every
 * method catches exceptions and logs them with Log.d; those returning values fall back to 0, null,
 * an empty string or an empty byte array.
 */
package app.util.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.analytics.StickerFiles
import app.analytics.TimeUtils
import app.api.model.PackApi
import app.api.model.StickerApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BitmapUtility {
    /**
     * Maps the EXIF orientation tag of the file at path to the clockwise degrees that rotate
     * passes to Matrix.postRotate: 90, 180 or 270.
     */
    private fun getRotation(path: String): Float {
        try {
            val orientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Every value but the three rotations, including a missing tag (read as normal), the
            // mirrored codes or a read failure, yields 0.
            return if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        270.0f
                    } else {
                        0.0f
                    }
                } else {
                    90.0f
                }
            } else {
                180.0f
            }
        } catch (e: Exception) {
            // A file that ExifInterface cannot open lands here and is treated as unrotated.
            Log.d(BitmapUtility::class.java.simpleName, e.toString())
        }
        return 0.0f
    }

    /**
     * Writes each sticker as <uid>.webp under rootPath, encoded by getStickerByteArray. Errors are
     * logged, not thrown, so the caller cannot tell how many files were written.
     */
    suspend fun generateStickersImageFile(rootPath: File, stickers: List<StickerApi>) {
        withContext(Dispatchers.IO) {
            try {
                // The try wraps the whole loop, so one failing sticker stops the remaining ones.
                // Stickers whose file already exists are skipped; a failing sticker's unfinished
                // file is deleted, so a later run downloads it again.
                stickers.forEach { sticker ->
                    val file = File(rootPath, "${sticker.uid}.webp")
                    if (!file.exists()) {
                        try {
                            file.createNewFile()

                            val bitmap = URL(sticker.fileURL).openStream().use { BitmapFactory.decodeStream(it) }
                            FileOutputStream(file).use { it.write(getStickerByteArray(bitmap)) }
                            // Recycling frees the decoded pixels once the encoded bytes are on
                            // disk.
                            bitmap.recycle()
                        } catch (e: Exception) {
                            file.delete()
                            throw e
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName, e.toString())
            }
        }
    }

    /**
     * Re-encodes the file returned by StickerFiles.getPackCoverFile as a 96x96 PNG named
     * <packId>.png under rootPath and returns its path, or an empty string on any failure.
     * FileOutputStream creates or truncates the target, so an existing file is overwritten.
     */
    suspend fun generateUserPackImageFile(rootPath: File, pack: PackApi): String {
        return withContext(Dispatchers.IO) {
            try {
                val file = File(rootPath, "${pack.packId}.png")
                if (file.exists()) {
                    file.createNewFile()
                }

                val cover = StickerFiles.getPackCoverFile(pack)
                val bitmap = cover.inputStream().use { BitmapFactory.decodeStream(it) }
                FileOutputStream(file).use { it.write(getPackByteArray(bitmap)) }
                bitmap.recycle()
                file.path
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName, e.toString())
                ""
            }
        }
    }

    /**
     * Copies the bytes behind a content URI into a new temp file in the app's external Pictures
     * directory and returns its path. The name prefix comes from TimeUtils.getTimeString and the
     * suffix is .png whatever the data format. Returns null when openInputStream gives null or any
     * step throws.
     */
    suspend fun getFilePathFromContentUri(
        uri: Uri,
        context: Context,
    ): String? {
        return withContext(Dispatchers.IO) {
            try {
                val file = File.createTempFile(
                    TimeUtils.getTimeString(),
                    ".png",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                )
                val inputStream = context.contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    inputStream.use {
                        // The whole stream is buffered in memory before writing. available() is
                        // only a size hint, so the buffer starts at no less than
                        // DEFAULT_BUFFER_SIZE (8192 bytes) and grows as needed.
                        FileOutputStream(file).use { fileOutputStream ->
                            val byteArrayOutputStream = ByteArrayOutputStream(
                                max(DEFAULT_BUFFER_SIZE, inputStream.available())
                            )
                            inputStream.copyTo(byteArrayOutputStream, DEFAULT_BUFFER_SIZE)
                            val byteArray = byteArrayOutputStream.toByteArray()
                            fileOutputStream.write(byteArray)
                        }
                    }
                    // return@withContext leaves the lambda with the path; falling through reaches
                    // the null below.
                    return@withContext file.path
                }
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName, e.toString())
            }
            null
        }
    }

    /**
     * Downloads and decodes one sticker without writing it to disk. A network failure returns
     * null, and BitmapFactory itself returns null for data it cannot decode.
     */
    suspend fun getStickerBitmap(sticker: StickerApi): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val inputStream = URL(sticker.fileURL).openStream()
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
                bitmap
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName, e.toString())
                null
            }
        }
    }

    /**
     * Downloads the pack cover into the file from StickerFiles.createPackCoverFile as 512x512
     * WEBP. It then rebuilds the 96x96 PNG in StickerFiles.getRootPath(packId), after the cover is
     * written, and discards that call's returned path.
     */
    suspend fun recoverPackImage(pack: PackApi) {
        withContext(Dispatchers.IO) {
            try {
                val file = StickerFiles.createPackCoverFile(pack)

                FileOutputStream(file).use { fileOutputStream ->
                    val bitmap = URL(pack.coverFileURL).openStream().use { BitmapFactory.decodeStream(it) }
                    fileOutputStream.write(getStickerByteArray(bitmap))
                    bitmap.recycle()
                }

                generateUserPackImageFile(StickerFiles.getRootPath(pack.packId), pack)
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName, e.toString())
            }
        }
    }

    /**
     * Re-downloads one sticker into the file from StickerFiles.createStickerFile as 512x512 WEBP.
     * Failures are only logged.
     */
    suspend fun recoverStickerImage(sticker: StickerApi) {
        withContext(Dispatchers.IO) {
            try {
                val file = StickerFiles.createStickerFile(sticker)

                FileOutputStream(file).use { fileOutputStream ->
                    val bitmap = URL(sticker.fileURL).openStream().use { BitmapFactory.decodeStream(it) }
                    fileOutputStream.write(getStickerByteArray(bitmap))
                    bitmap.recycle()
                }
            } catch (e: Exception) {
                Log.d(this.javaClass.simpleName, e.toString())
            }
        }
    }

    /**
     * Scales bitmap to exactly width x height, then applies the EXIF rotation of path. For 90 or
     * 270 degrees the result has width and height swapped. Returns null on failure.
     */
    private fun rotate(bitmap: Bitmap, path: String, width: Int, height: Int): Bitmap? {
        return try {
            val matrix = Matrix()
            matrix.postRotate(getRotation(path))
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            Bitmap.createBitmap(
                scaledBitmap,
                0,
                0,
                scaledBitmap.width,
                scaledBitmap.height,
                matrix,
                true
            )
        } catch (e: Exception) {
            Log.d(BitmapUtility::class.java.simpleName, e.toString())
            null
        }
    }

    /**
     * Method will decode and scale a file from the file system and scale it to the proper size
     * while remaining true to the aspect ratio.
     *
     * @param imageWidth  Width of the desired content
     * @param imageHeight Height of the desired content
     * @param path        FilePath to the file needing processed
     * @return The scaled and rotated bitmap, or null if it could not be created.
     */
    fun getBitmapScaledRotated(imageWidth: Int, imageHeight: Int, path: String): Bitmap? {
        return try {
            var width = imageWidth
            var height = imageHeight
            val options = BitmapFactory.Options()
            // The first pass only reads dimensions into outWidth and outHeight, without allocating
            // pixels. They are -1 if the file cannot be decoded, which selects sampleSize 1.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val outWidth = options.outWidth
            val outHeight = options.outHeight
            // The longer side keeps its requested size and the other follows the aspect ratio.
            // Example: a 4000x3000 file with imageWidth 800 gives ratio 1.33, height 800/4000*3000
            // = 600 and sampleSize 1. A 3000x1000 file gives ratio 3, height 266 and sampleSize 3.
            val sampleSize = if (outHeight <= 0 || outWidth <= 0) {
                1
            } else if (outWidth >= outHeight) {
                val ratio = outWidth.toFloat() / outHeight
                height = (width.toFloat() / outWidth * outHeight).toInt()
                ratio.toInt()
            } else {
                val ratio = outHeight.toFloat() / outWidth
                width = (height.toFloat() / outHeight * outWidth).toInt()
                ratio.toInt()
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sampleSize
            options.inPurgeable = true
            val bitmap = BitmapFactory.decodeFile(path, options)
            rotate(bitmap, path, width, height)
        } catch (e: Exception) {
            Log.d(BitmapUtility::class.java.simpleName, e.toString())
            null
        }
    }

    /**
     * Scales to 96x96 without filtering and encodes as PNG. Quality drops by 5 while the result is
     * 50 KB or more and quality stays above 10. Each pass resets the stream, so only the last
     * encoding is returned; failure yields an empty array.
     */
    fun getPackByteArray(bitmap: Bitmap): ByteArray {
        return try {
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false)
            val byteArrayOutputStream = ByteArrayOutputStream()
            var quality = 100

            do {
                byteArrayOutputStream.reset()
                scaledBitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    quality,
                    byteArrayOutputStream
                )
                // Integer division truncates: 49,999 bytes gives 49 and ends the loop, while
                // 50,000 gives 50 and repeats it.
                val length = byteArrayOutputStream.toByteArray().size / 1000
                quality -= 5
            } while (length >= 50 && quality > 10)

            val byteArray = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()
            scaledBitmap.recycle()
            byteArray
        } catch (e: Exception) {
            Log.d(BitmapUtility::class.java.simpleName, e.toString())
            ByteArray(0)
        }
    }

    /**
     * Scales to 512x512 without filtering, ignoring the aspect ratio, and encodes as WEBP until
     * the output is under 100 KB. reset() before each compress keeps only the last pass in the
     * returned array.
     */
    fun getStickerByteArray(bitmap: Bitmap): ByteArray {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, false)
            var length: Int
            var quality = 100

            do {
                byteArrayOutputStream.reset()
                scaledBitmap.compress(
                    Bitmap.CompressFormat.WEBP,
                    quality,
                    byteArrayOutputStream
                )
                length = byteArrayOutputStream.toByteArray().size / 1000
                // Quality runs 100, 95, … 15. After the pass at 15, quality becomes 10 and the loop
                // stops, so the lowest quality tried is 15 and there are at most 18 passes. A size
                // under 100 KB (length below 100) also ends the loop.
                quality -= 5
            } while (length >= 100 && quality > 10)

            val byteArray = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()
            // If the input is already 512x512, createScaledBitmap may return that same object, so
            // this also recycles the caller's bitmap.
            scaledBitmap.recycle()
            byteArray
        } catch (e: Exception) {
            Log.d(BitmapUtility::class.java.simpleName, e.toString())
            ByteArray(0)
        }
    }
}
