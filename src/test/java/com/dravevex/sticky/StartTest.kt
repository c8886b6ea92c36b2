/*
 * Checks that Robolectric starts StickyApplication from the manifest and that it sets itself as
 * StickyApplication.instance, and that ResourceIds values equal the generated R ids, so views in
 * the inflated activity_main layout are found by them.
 */
package com.dravevex.sticky

import android.view.LayoutInflater
import androidx.test.core.app.ApplicationProvider
import app.resources.ids.ResourceIds
import com.dravevex.sticky.util.StickyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun applicationStartsFromManifestAndLayoutIdsKeepResourceIds() {
        val app = ApplicationProvider.getApplicationContext<StickyApplication>()
        assertSame(app, StickyApplication.instance)
        assertEquals(ResourceIds.main_fragment_container, R.id.main_fragment_container)
        // Inflated without a parent, only to look views up by id.
        val root = LayoutInflater.from(app).inflate(R.layout.activity_main, null)
        assertNotNull(root.findViewById(ResourceIds.main_fragment_container))
        assertNotNull(root.findViewById(ResourceIds.donation_title_text))
    }
}
