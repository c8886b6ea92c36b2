/*
 * Runs the editor screen inside a Robolectric-built MainActivity and drives it as a user would:
 * through its tool list, tabs, buttons and touch events sent to the window. Each test then checks
 * the layer views the editor puts in its container. openEditor boots the app host, grants storage
 * and camera permissions, and waits for the editor fragment to have a view, so every test starts
 * there. One backend server runs for the whole class; the sticker test uses it to host a PNG.
 * Helpers idle the paused main looper after each action. Pixel checks draw a layer to a bitmap and
 * read its alpha.
 */
package com.dravevex.sticky

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.analytics.StickerFiles
import app.analytics.getLocalProfileImage
import app.api.model.PackApi
import app.api.model.StickerApi
import app.eraser.EraserImageView
import app.explore.search.SearchFragment
import app.explore.search.StickerSearchFragment
import app.profile.fragment.ProfileFragment
import app.profile.fragment.SaveToPackFragment
import app.profile.fragment.UserPackFragment
import app.resources.ids.ResourceIds
import app.sticker.userpack.UserPackApiModel
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.stub.server.BackendServer
import com.dravevex.sticky.util.view.StrokeTextView
import com.google.android.material.tabs.TabLayout
import editor.fragment.EditorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The editor screen as MainActivity shows it, each job run from its button on pictures made here.
 * Real drawing (native graphics) lets the eraser tests read the layer's pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {

    companion object {
        /**
         * Set once in startBackend before any test and shared by all of them; stopBackend stops it
         * after the last one.
         */
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = AppHost.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    /**
     * Both are reassigned by tests that bring up a fresh EditorFragment, so later helpers act on
     * the screen now shown.
     */
    private lateinit var activity: MainActivity
    private lateinit var editor: EditorFragment

    /**
     * A getter, so it is looked up again on each use and follows `editor` after reassignment.
     * Layers are its children in the order added, and index 0 sits under later ones.
     */
    private val container get() = editor.requireView().findViewById<RelativeLayout>(ResourceIds.editor_main_container)

    /** The launcher activity as a user starts it: its start-up work ends by showing the editor. */
    @Before
    fun openEditor() {
        AppHost.boot(ApplicationProvider.getApplicationContext())
        // Granted before the activity is built, because the start-up checks run during setup.
        // MainActivityTest shows that refusing storage finishes the activity.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )
        // setup() takes the activity through create, start and resume before the test goes on.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The editor appears only when the start-up work finishes, so the test polls until the
        // fragment is in the container and has created its view.
        waitUntil { screen() is EditorFragment && screen()!!.view != null }
        editor = screen() as EditorFragment
    }

    /**
     * Whatever fragment the main container holds now, or null if it holds none.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    /**
     * Runs every main-looper task that is due, including work posted back from background threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks the condition before any wait, so a condition that already holds returns at once.
     * Otherwise it sleeps 10 ms so background threads can move on, then idles the looper so their
     * posted results land. It fails with "timed out" after 10 seconds of wall-clock time.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * An opaque colour gives a picture that is fully opaque everywhere, which the eraser checks
     * rely on as their alpha 255 starting point.
     */
    private fun image(width: Int, height: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Finds the tool by its visible label. The idle first lets the list lay out its rows. Only
     * rows that are attached are searched, so a label that is not on screen makes first() throw
     * NoSuchElementException.
     */
    private fun tool(name: String) {
        val list = editor.requireView().findViewById<RecyclerView>(ResourceIds.editor_tools_list)
        idle()
        val item = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(ResourceIds.tool_item_text).text.toString() == name }
        item.performClick()
        idle()
    }

    private fun tab(index: Int) {
        // getTabAt returns null for an index with no tab, and !! then throws.
        editor.requireView().findViewById<TabLayout>(ResourceIds.editor_tab_layout).getTabAt(index)!!.select()
        idle()
    }

    /** Answers the image chooser the editor started with a picture written to a file. */
    private fun pickInGallery(bitmap: Bitmap) {
        // Takes the next recorded start-for-result from the activity's shadow and checks that it
        // is a chooser wrapping ACTION_GET_CONTENT.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Written as lossless PNG, so the picture's pixels come back exactly after decoding.
        val file = File.createTempFile("picked", ".png", activity.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers RESULT_OK with the file Uri as data to the editor's result handling for that
        // same intent.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The gallery job, from its tool: the picked image becomes the top layer. */
    private fun addFromGallery(bitmap: Bitmap): EraserImageView {
        // The new layer is appended, so it lands at index `before`. The count is polled because
        // the picture loads asynchronously.
        val before = container.childCount
        tool(EditorFragment.TOOL_LIBRARY)
        pickInGallery(bitmap)
        waitUntil { container.childCount == before + 1 }
        idle()
        return container.getChildAt(before) as EraserImageView
    }

    /**
     * Builds one pointer per point, with ids 0..n-1 and finger tool type. Every event shares down
     * time 1000, and the trailing zeros and ones are meta state, button state, precision, device,
     * edge flags, source and flags.
     */
    private fun event(action: Int, time: Long, vararg points: Pair<Float, Float>): MotionEvent {
        val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(1000L, time, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    /**
     * Each touch adds 20 ms, so event times keep rising within a test. JUnit makes a new instance
     * per test, so the clock starts again at 1000.
     */
    private var clock = 1000L

    /** Touches the window at screen points, one event per list of fingers. */
    private fun touch(action: Int, vararg points: Pair<Float, Float>) {
        clock += 20
        // Sent to the decor view so that normal hit-testing picks the view that receives it. That
        // is why coordinates are on the screen, not local to a view.
        activity.window.decorView.dispatchTouchEvent(event(action, clock, *points))
        idle()
    }

    /**
     * Adds the parent's screen position, the view's left/top, its translation and half its size.
     * For example, parent at (0, 100), left 50, translationX 40 and width 200 give x = 0 + 50 + 40
     * + 100 = 190. Scale and rotation are not included, so the result is the centre only while
     * they act about the view's middle.
     */
    private fun centerOnScreen(view: View): Pair<Float, Float> {
        val location = IntArray(2)
        (view.parent as View).getLocationOnScreen(location)
        return Pair(location[0] + view.left + view.translationX + view.width / 2f,
            location[1] + view.top + view.translationY + view.height / 2f)
    }

    @Test
    fun galleryImageAndCameraPhotoBecomeLayers() {
        val layer = addFromGallery(image(300, 200, Color.RED))
        assertEquals("library", layer.type)
        // The check is made on the layer's original bitmap, so it tests the decoded picture and
        // not what the view draws.
        assertEquals(Color.RED, layer.mOriginalBitmap.getPixel(layer.mOriginalBitmap.width / 2, layer.mOriginalBitmap.height / 2))

        // The camera: an app answers ACTION_IMAGE_CAPTURE and writes the photo to the FileProvider
        // Uri it was given.
        val camera = ComponentName("camera.app", "camera.app.Capture")
        // Registers an activity for ACTION_IMAGE_CAPTURE with the default category, so the package
        // manager can resolve the capture intent.
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tool(EditorFragment.TOOL_CAMERA)
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The Uri the editor put in EXTRA_OUTPUT. The test writes a 200x300 JPEG there, as a
        // camera app would.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { image(200, 300, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // The result carries no data Intent, so the editor has to read the photo from the Uri it
        // handed out.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        idle()
        assertEquals(2, container.childCount)
        val photo = container.getChildAt(1) as EraserImageView
        assertEquals("camera", photo.type)
        // 200 wide by 300 high: the portrait shape has to survive loading.
        assertTrue(photo.mOriginalBitmap.height > photo.mOriginalBitmap.width)
        val pixel = photo.mOriginalBitmap.getPixel(photo.mOriginalBitmap.width / 2, photo.mOriginalBitmap.height / 2)
        // JPEG is lossy, so the centre is checked loosely rather than for exact blue.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16)
    }

    @Test
    fun stickerPickedInTheStickerSearchBecomesALayer() {
        // Added first so the test can check that this layer survives the trip to the sticker
        // search and back.
        addFromGallery(image(100, 100, Color.RED))
        // A 120x80 picture. putFile hosts the bytes and returns the URL the sticker carries.
        val png = ByteArrayOutputStream().also { image(120, 80, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tool(EditorFragment.TOOL_STICKERS)
        // The stickers tool replaces the editor in the main container; the cast fails if anything
        // else is shown.
        val search = screen() as StickerSearchFragment
        // What a tap on a result in its grid does.
        search.onStickerSelected(StickerApi(uid = "s1", fileURL = server.putFile("stickers/s1.png", png.toByteArray())))
        // The editor's view is recreated on return, so the test waits for both the view and two
        // layers.
        waitUntil { editor.view != null && container.childCount == 2 }
        // The gallery layer is back under the sticker.
        assertEquals("library", (container.getChildAt(0) as EraserImageView).type)
        val sticker = container.getChildAt(1) as EraserImageView
        assertEquals("sticker", sticker.type)
        assertEquals(120, sticker.mOriginalBitmap.width)
        // (60, 40) is the centre of the 120x80 picture. The width shows the sticker keeps its
        // source size.
        assertEquals(Color.YELLOW, sticker.mOriginalBitmap.getPixel(60, 40))
    }

    /**
     * The dialog shown most recently. The cast throws if it is not an AlertDialog.
     */
    private fun pickerDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun textIsAddedAndEditedAgainByTap() {
        tool(EditorFragment.TOOL_TEXT)
        var dialog = pickerDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<AppCompatEditText>(ResourceIds.picker_edit_text).setText("Hello")
        // The third colour and the third font of the pickers.
        dialog.findViewById<RecyclerView>(ResourceIds.color_picker_list).getChildAt(2).performClick()
        dialog.findViewById<RecyclerView>(ResourceIds.font_picker_list).getChildAt(2).performClick()
        idle()
        // The colour and font clicks are idled first, so the picker has recorded them before Apply
        // reads its state.
        dialog.findViewById<View>(ResourceIds.picker_apply_btn).performClick()
        idle()
        assertEquals(1, container.childCount)
        val text = container.getChildAt(0) as StrokeTextView
        assertEquals("Hello", text.text.toString())
        assertEquals(Color.parseColor("#F44336"), text.currentTextColor)
        // Compared by identity: the layer must use the very Typeface object at fonts[2].
        assertSame(EditorFragment.fonts[2].typeface, text.typeface)

        // A tap on the layer opens the picker again on the same text view.
        val (x, y) = centerOnScreen(text)
        // A down and up at one point with no move between them makes a tap, not a drag.
        touch(MotionEvent.ACTION_DOWN, x to y)
        touch(MotionEvent.ACTION_UP, x to y)
        dialog = pickerDialog()
        assertTrue(dialog.isShowing)
        val edit = dialog.findViewById<AppCompatEditText>(ResourceIds.picker_edit_text)
        assertEquals("Hello", edit.text.toString())
        edit.setText("Bye")
        dialog.findViewById<View>(ResourceIds.picker_apply_btn).performClick()
        idle()
        assertEquals(1, container.childCount)
        // The same view object, edited in place: no second layer is added.
        assertSame(text, container.getChildAt(0))
        assertEquals("Bye", text.text.toString())

        // The auto eraser has no picture to work on: the text stays shown.
        tab(1)
        tool(EditorFragment.TOOL_AUTO)
        assertEquals(View.VISIBLE, text.visibility)
    }

    @Test
    fun layerMovesScalesAndIsDeletedOnTheTrashBin() {
        val layer = addFromGallery(image(200, 200, Color.GREEN))
        val (x, y) = centerOnScreen(layer)
        // Two moves of (20, 10) and then (20, 20) add up to (40, 30), which the translation checks
        // expect within 1 px.
        touch(MotionEvent.ACTION_DOWN, x to y)
        touch(MotionEvent.ACTION_MOVE, x + 20 to y + 10)
        touch(MotionEvent.ACTION_MOVE, x + 40 to y + 30)
        touch(MotionEvent.ACTION_UP, x + 40 to y + 30)
        assertEquals(40f, layer.translationX, 1f)
        assertEquals(30f, layer.translationY, 1f)

        // Two fingers 40 px apart spread to 80 px: twice the size.
        val (cx, cy) = centerOnScreen(layer)
        touch(MotionEvent.ACTION_DOWN, cx - 20 to cy)
        // The second finger goes down at pointer index 1, which is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20 to cy, cx + 20 to cy)
        for (step in 1..10) {
            // Each step moves each finger out by 2 px. After 10 steps they sit at ±40, so the gap
            // grows from 40 to 80 and the scale doubles.
            touch(MotionEvent.ACTION_MOVE, cx - 20 - 2 * step to cy, cx + 20 + 2 * step to cy)
        }
        // The second finger is lifted before the first, in reverse order of going down.
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40 to cy, cx + 40 to cy)
        touch(MotionEvent.ACTION_UP, cx - 40 to cy)
        assertEquals(2f, layer.scaleX, 0.05f)
        assertEquals(0f, layer.rotation, 1f)

        // The same two fingers turned a quarter clockwise about their middle: the layer turns with
        // them and keeps its size.
        touch(MotionEvent.ACTION_DOWN, cx - 40 to cy)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40 to cy, cx + 40 to cy)
        // At step k the angle is 9k degrees, and the fingers sit at the centre ∓(40 cos, 40 sin).
        // At step 10, cos is 0 and sin is 1, so they reach (cx, cy−40) and (cx, cy+40). The gap
        // stays 80 throughout, so only rotation changes, by 90 degrees clockwise on the y-down
        // screen.
        for (step in 1..10) {
            val a = Math.toRadians(9.0 * step)
            val dx = (40 * Math.cos(a)).toFloat()
            val dy = (40 * Math.sin(a)).toFloat()
            touch(MotionEvent.ACTION_MOVE, cx - dx to cy - dy, cx + dx to cy + dy)
        }
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx to cy - 40, cx to cy + 40)
        touch(MotionEvent.ACTION_UP, cx to cy - 40)
        assertEquals(90f, layer.rotation, 2f)
        assertEquals(2f, layer.scaleX, 0.05f)
        assertEquals(1, container.childCount)

        // Dragged onto the trash bin, the layer is gone.
        val (bx, by) = centerOnScreen(editor.requireView().findViewById(ResourceIds.editor_trash_bin))
        val (lx, ly) = centerOnScreen(layer)
        touch(MotionEvent.ACTION_DOWN, lx to ly)
        touch(MotionEvent.ACTION_MOVE, (lx + bx) / 2 to (ly + by) / 2)
        touch(MotionEvent.ACTION_MOVE, bx to by)
        touch(MotionEvent.ACTION_UP, bx to by)
        assertEquals(0, container.childCount)
    }

    /**
     * drawToBitmap renders the view's current look, erased pixels included. It needs a laid-out
     * view, and x and y are local to the view.
     */
    private fun alphaAt(view: View, x: Int, y: Int) = Color.alpha(view.drawToBitmap().getPixel(x, y))

    private fun button(id: Int) {
        editor.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** One finger drawn 20 px across the layer's middle. */
    private fun stroke(layer: View) {
        // A 20 px horizontal line through the layer's centre in four events: down, two moves and
        // up.
        val (x, y) = centerOnScreen(layer)
        touch(MotionEvent.ACTION_DOWN, x - 10 to y)
        touch(MotionEvent.ACTION_MOVE, x to y)
        touch(MotionEvent.ACTION_MOVE, x + 10 to y)
        touch(MotionEvent.ACTION_UP, x + 10 to y)
    }

    @Test
    fun eraseThenUndoThenRedoAndApply() {
        val layer = addFromGallery(image(200, 200, Color.RED))
        tab(1)
        tool(EditorFragment.TOOL_ERASER)
        val cx = layer.width / 2
        val cy = layer.height / 2
        // Alpha 255 before the stroke, so the later 0 comes from the eraser alone.
        assertEquals(255, alphaAt(layer, cx, cy))
        stroke(layer)
        assertEquals(0, alphaAt(layer, cx, cy))
        // A corner pixel far from the stroke stays opaque, so erasing only touches the stroke's
        // area.
        assertEquals(255, alphaAt(layer, 1, 1))
        button(ResourceIds.editor_undo_btn)
        assertEquals(255, alphaAt(layer, cx, cy))
        button(ResourceIds.editor_redo_btn)
        assertEquals(0, alphaAt(layer, cx, cy))
        button(ResourceIds.editor_apply_btn)
        // Apply keeps the erased state.
        assertEquals(0, alphaAt(layer, cx, cy))
    }

    @Test
    fun thicknessRestoreAndCancel() {
        val layer = addFromGallery(image(200, 200, Color.RED))
        tab(1)
        tool(EditorFragment.TOOL_ERASER)
        val cx = layer.width / 2
        val cy = layer.height / 2
        // Progress 0 is the thinnest eraser, 75 px: 50 px off the stroke stays; at 5 (150 px) it goes.
        editor.requireView().findViewById<SeekBar>(ResourceIds.editor_seek_bar_thickness).progress = 0
        stroke(layer)
        assertEquals(0, alphaAt(layer, cx, cy))
        assertEquals(255, alphaAt(layer, cx, cy - 50))
        // Restore, run along the same stroke, paints the centre back to full alpha.
        tool(EditorFragment.TOOL_RESTORE)
        stroke(layer)
        assertEquals(255, alphaAt(layer, cx, cy))
        tool(EditorFragment.TOOL_ERASER)
        // Setting progress to 5 widens the eraser, so the next stroke also clears the point 50 px
        // above the centre row.
        editor.requireView().findViewById<SeekBar>(ResourceIds.editor_seek_bar_thickness).progress = 5
        stroke(layer)
        assertEquals(0, alphaAt(layer, cx, cy - 50))
        // Cancel drops the whole session.
        button(ResourceIds.editor_cancel_btn)
        // Both the restore and the wide erase are dropped, along with the first stroke.
        assertEquals(255, alphaAt(layer, cx, cy))
        assertEquals(255, alphaAt(layer, cx, cy - 50))
    }

    /**
     * A square picture, then a 4:5 portrait one, on a tall phone whose layer area is taller than
     * 5:4: the segmenter's ellipse lies over the picture itself.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun autoEraserAppliesTheSegmenterMask() {
        // Tab 0 comes first in each round so the gallery tool is listed. Each round adds a new
        // layer on top.
        for (picture in listOf(image(200, 200, Color.RED), image(400, 500, Color.RED))) {
            tab(0)
            val layer = addFromGallery(picture)
            tab(1)
            tool(EditorFragment.TOOL_AUTO)
            // The layer reports isWaiting while the segmenter runs, and the alpha checks wait
            // until it is done.
            waitUntil { !layer.isWaiting }
            assertEquals(255, alphaAt(layer, layer.width / 2, layer.height / 2))
            // Corners a few pixels in are transparent while the centre stays opaque, which is the
            // elliptical mask over the picture.
            assertEquals(0, alphaAt(layer, 2, 2))
            assertEquals(0, alphaAt(layer, layer.width - 3, layer.height - 3))
            // The mask is an edit like a stroke: undo takes it back, redo puts it again.
            assertTrue(editor.requireView().findViewById<View>(ResourceIds.editor_undo_btn).isEnabled)
            button(ResourceIds.editor_undo_btn)
            assertEquals(255, alphaAt(layer, 2, 2))
            button(ResourceIds.editor_redo_btn)
            assertEquals(0, alphaAt(layer, 2, 2))
            button(ResourceIds.editor_apply_btn)
            assertEquals(0, alphaAt(layer, 2, 2))
        }
    }

    @Test
    fun stickerPassedInIsOneLayerAlsoAfterTheExploreScreen() {
        // A 100x100 picture handed to showEditor as a file Uri, in the way a sticker is passed in.
        val file = File.createTempFile("sticker", ".png", activity.cacheDir)
        file.outputStream().use { image(100, 100, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The editor shown now. The wait below needs a different instance, because showEditor
        // brings up a new fragment.
        val blank = editor
        activity.showEditor(Uri.fromFile(file))
        waitUntil { screen() is EditorFragment && screen() !== blank && screen()!!.view != null }
        editor = screen() as EditorFragment
        assertEquals(1, container.childCount)
        button(ResourceIds.editor_nav_search)
        waitUntil { screen() is SearchFragment }
        // Back pops to the editor and rebuilds its view. An exact count of 1 catches the passed
        // sticker being added a second time.
        activity.onBackPressed()
        waitUntil { screen() is EditorFragment && screen()!!.view != null }
        assertEquals(1, container.childCount)
    }

    @Test
    fun finishHandsA512WebpToSaveToPack() {
        addFromGallery(image(200, 200, Color.RED))
        button(ResourceIds.editor_finish_btn)
        assertTrue(screen() is SaveToPackFragment)
        // SaveToPackFragment keeps the sticker in its companion until a pack is chosen.
        val field = SaveToPackFragment::class.java.getDeclaredField("sticker").apply { isAccessible = true }
        assertSticker512(field.get(null) as ByteArray)
    }

    private fun assertSticker512(bytes: ByteArray) {
        // A WebP file starts with "RIFF", then four size bytes, then "WEBP" at offset 8.
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals("WEBP", String(bytes, 8, 4))
        val sticker = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(512, sticker.width)
        assertEquals(512, sticker.height)
    }

    /**
     * What Finish in profile-picture mode hands on, with the user on another screen before it is
     * written (a crash on the main thread would end the app), then back.
     */
    @Test
    fun newProfilePictureIsStoredOnceAlsoWhenTheUserLeavesAtOnce() {
        // A 64x64 PNG handed to ProfileFragment as the new profile picture.
        val picture = ByteArrayOutputStream().also { image(64, 64, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Collects uncaught exceptions on this test thread, which is the main looper's thread,
        // instead of letting them end the run.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val fragments = activity.supportFragmentManager
        try {
            fragments.beginTransaction().replace(R.id.main_fragment_container, ProfileFragment.newInstance(picture)).addToBackStack(null).commit()
            fragments.executePendingTransactions()
            // Replaced right away by an empty fragment, so the profile screen is gone before the
            // picture is written.
            fragments.beginTransaction().replace(R.id.main_fragment_container, Fragment()).addToBackStack(null).commit()
            fragments.executePendingTransactions()
            waitUntil { getLocalProfileImage()?.readBytes()?.contentEquals(picture) == true }
            // Another 20 rounds give any late main-thread work time to run and, if it fails, to
            // show up in crashes.
            repeat(20) { Thread.sleep(10); idle() }
        } finally {
            // The previous handler is put back even if a wait times out.
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // A modification time of 0 marks the stored file. It stays 0 only if the profile screen
        // does not write it again.
        assertTrue(getLocalProfileImage()!!.setLastModified(0))
        activity.onBackPressed()
        waitUntil { screen() is ProfileFragment && screen()!!.view != null }
        // Gives the rebuilt profile screen 50 rounds to run its start-up work before the marker is
        // checked.
        repeat(50) { Thread.sleep(10); idle() }
        assertEquals(0L, getLocalProfileImage()!!.lastModified())
    }

    @Test
    fun finishForTheProfilePictureAndForAPack() {
        // Profile-picture mode, from the picture on the profile: straight to the gallery, and the
        // finished sticker becomes the profile picture.
        button(ResourceIds.editor_nav_user)
        waitUntil { screen() is ProfileFragment && screen()!!.view != null }
        // Tapping the profile picture opens the editor in profile-picture mode, which starts the
        // gallery chooser itself. That is why pickInGallery follows without any tool tap.
        screen()!!.requireView().findViewById<View>(ResourceIds.profile_image).performClick()
        waitUntil { screen() is EditorFragment && screen()!!.view != null }
        editor = screen() as EditorFragment
        pickInGallery(image(300, 300, Color.BLUE))
        waitUntil { container.childCount == 1 }
        button(ResourceIds.editor_finish_btn)
        // Finish returns to the profile screen and stores the sticker as the local profile image.
        waitUntil { screen() is ProfileFragment && getLocalProfileImage()?.exists() == true }
        assertSticker512(getLocalProfileImage()!!.readBytes())

        // Opened for a user pack, as its add button does: the sticker joins that pack.
        activity.showEditor(null, false, UserPackApiModel(PackApi(packId = "mine")))
        waitUntil { screen() is EditorFragment && screen()!!.view != null }
        editor = screen() as EditorFragment
        addFromGallery(image(200, 200, Color.RED))
        button(ResourceIds.editor_finish_btn)
        val packDir = StickerFiles.getRootPath("mine")
        // Waits for a non-empty .webp in the pack's folder, because the file can exist before its
        // bytes are written.
        waitUntil { screen() is UserPackFragment && packDir.listFiles()!!.any { it.name.endsWith(".webp") && it.length() > 0 } }
        assertSticker512(packDir.listFiles()!!.first { it.name.endsWith(".webp") }.readBytes())
    }
}
