/*
 * Drives the app end to end under Robolectric with native graphics: after AppHost.boot it opens
 * the launcher intent, records the start-up work, opens the launcher again, then sends each
 * sticky.links link as an ACTION_VIEW intent and follows the first activity that launch started.
 * Each Activity reached goes through show, which adds its visible view tree and dialog fragments
 * to the report and saves a PNG of its decor view.
 */
package com.dravevex.sticky

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.analytics.getProfile
import app.api.repository.ApiRepository
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (start.sh), not part of the test suite: starts the launcher activity
 * named in the manifest as a user would, against the backend stand-in the script started, and
 * writes what each screen shows to target/start (report.txt and a PNG per screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Wiped and recreated with each instance, so one run's files replace the last run's.
     */
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    private val report = StringBuilder()

    @Test
    fun start() {
        AppHost.boot(app)
        try {
            // Fails with a NullPointerException if the manifest declares no launcher activity for
            // this package.
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            show("first launch", AppHost.open(app, launcher))
            startUpWork()
            show("second launch", AppHost.open(app, launcher))
            // With the default empty property the split yields one blank entry, which the filter
            // drops, so no link is opened; "a  b" splits into a, a blank and b, and opens two.
            System.getProperty("sticky.links", "").split(" ").filter { it.isNotBlank() }.forEach { link ->
                val main = AppHost.open(app, Intent(launcher).setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)))
                // Drains the started-activity queue until it returns null and keeps the first
                // intent that names a component.
                val next = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component != null }
                report.append("== link $link\n")
                if (next == null) report.append("(no screen opened)\n") else show("opened by $link", AppHost.open(app, next))
            }
        } finally {
            // The report is written even when a step throws, so a partial report survives.
            File(out, "report.txt").writeText(report.toString())
        }
    }

    /** What the start-up work left: the catalog synced into Room, the profile here and on the backend. */
    private fun startUpWork() {
        val catalog = ApiStickyDatabase.getInstance(app).openHelper.readableDatabase
        // Reads one integer row; the table name goes straight into the SQL.
        fun count(table: String) = catalog.query("SELECT count(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
        val profile = runBlocking { getProfile() }
        // The backend is asked only when a local profile exists; the line below prints true only
        // when both ids match and are non-null.
        val remote = profile?.let { runBlocking { ApiRepository.getUserProfile(it.authId) }.body }
        report.append("== start-up work\n  catalog: ${count("categories")} categories, ${count("packs")} packs\n")
            .append("  profile: ${profile?.authId} \"${profile?.name}\"; on the backend: ${remote?.authId == profile?.authId && remote?.authId != null}\n")
    }

    private fun show(title: String, activity: Activity) {
        report.append("== $title: ${activity.javaClass.simpleName}\n")
        val root = activity.window.decorView
        tree(root, 1)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()
            ?.forEach { dialog ->
                report.append("  dialog ${dialog.tag}\n")
                dialog.dialog?.window?.decorView?.let { tree(it, 2) }
            }
        // Skipped for a view not yet laid out, since a bitmap needs a positive width and height.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val name = title.replace(Regex("[^A-Za-z0-9]+"), "_").trim('_') + ".png"
            File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun tree(view: View, depth: Int) {
        // Hidden and gone views are left out together with all their children.
        if (view.visibility != View.VISIBLE) return
        // Only positive ids are named; an id with no entry name prints nothing instead of
        // throwing.
        val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        report.append("  ".repeat(depth)).append(view.javaClass.simpleName).append(id).append(text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), depth + 1)
    }
}
