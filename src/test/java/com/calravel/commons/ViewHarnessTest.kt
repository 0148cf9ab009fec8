/*
 * Checks ViewUpdater, which inflates a layout and binds data through a holder built from the class
 * it is given, and UriMapper, which maps path templates under a base URI to values. The view test
 * covers both a newly created view and a reused one. The URI test covers numeric wildcards,
 * duplicate templates and URIs outside the base.
 */
package com.calravel.commons

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.calravel.R
import com.calravel.commons.android.content.UriMapper
import com.calravel.commons.android.view.UpdatableWith
import com.calravel.commons.android.view.ViewUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewHarnessTest {
    /**
     * The holder is built from the inflated view and kept as its tag; updateWith writes into the
     * stock text1 view of simple_list_item_1.
     */
    class Holder(view: View) : UpdatableWith<String> {
        val text = view.findViewById<TextView>(android.R.id.text1)!!
        override fun updateWith(data: String) {
            text.text = data
        }
    }

    @Test
    fun viewUpdaterInflatesAndBindsThroughTheHolder() {
        val context: Context = RuntimeEnvironment.getApplication()
        val updater = ViewUpdater.factory(context).create<String, Holder>(android.R.layout.simple_list_item_1, Holder::class.java)
        val view = updater.createView(context.getString(R.string.app_name))
        // createView inflates and binds in one step, here with the app name string.
        assertEquals(context.getString(R.string.app_name), (view.tag as Holder).text.text.toString())
        // A recycled view keeps its holder and shows the new data.
        assertEquals("second", (updater.getView(view, "second", null).tag as Holder).text.text.toString())
    }

    @Test
    fun uriMapperMatchesTemplatesUnderTheBaseUri() {
        // "#" matches a numeric segment only. When the same template is added twice, the later
        // value wins, as the "all stations" check shows.
        val mapper = UriMapper.Builder<String>()
            .baseUri(Uri.parse("content://media.test/root"))
            .addPath("/stations/#", "station")
            .addPath("/stations", "stations")
            .addPath("/stations", "all stations")
            .build()
        assertEquals("station", mapper.match(Uri.parse("content://media.test/root/stations/12")))
        assertEquals("all stations", mapper.match(Uri.parse("content://media.test/root/stations")))
        // A non-numeric segment fails "#", and a different authority fails the base URI; both give
        // null.
        assertNull(mapper.match(Uri.parse("content://media.test/root/stations/abc")))
        assertNull(mapper.match(Uri.parse("content://other/root/stations")))
    }
}
