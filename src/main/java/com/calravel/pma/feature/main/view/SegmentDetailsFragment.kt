/*
 * A fragment that shows a segment's page in a WebView, either by loading its URL or by loading
 * HTML built from the segment through createHtmlPage. onViewCreated binds the views, sets up the
 * toolbar, WebView settings and navigation observer, then calls show for the segment from the view
 * model's arguments. onSegmentChanged swaps in another segment later, and stopWebViewAudio blanks
 * the page. The binding is held only between onViewCreated and onDestroyView. Outside that span,
 * show and stopWebViewAudio do nothing.
 */
package com.calravel.pma.feature.main.view

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import com.calravel.App
import com.calravel.R
import com.calravel.databinding.MainFragmentSegmentDetailsBinding
import com.calravel.pma.feature.main.presenter.ArgumentsProvider
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel
import com.calravel.pma.feature.main.view.ondemand.UrlLoadingOverrider
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint

/**
 * The page of a segment shown on the web: its own web page, or its article rendered through the
 * news template. Follows the player when it moves on to another segment.
 */
@AndroidEntryPoint
class SegmentDetailsFragment : Hilt_SegmentDetailsFragment(R.layout.main_fragment_segment_details) {

    /**
     * Its arguments arrive through the bundle entry that newInstance stores under
     * ArgumentsProvider.KEY.
     */
    private val vm: SegmentDetailsViewModel by viewModels()
    private var vb: MainFragmentSegmentDetailsBinding? = null

    /**
     * Read from the arguments on every access; API 33 and later use the typed getParcelable. A
     * missing entry throws IllegalStateException.
     */
    private val screenArgs: SegmentDetailsActivity.Arguments
        get() = requireArguments().let {
            if (Build.VERSION.SDK_INT >= 33) it.getParcelable(KEY_SCREEN_ARGS, SegmentDetailsActivity.Arguments::class.java)
            else @Suppress("DEPRECATION") it.getParcelable(KEY_SCREEN_ARGS)
        } ?: error("SegmentDetailsFragment needs the screen's arguments")

    /**
     * The segment currently shown, compared in onSegmentChanged to skip reloading the same one.
     */
    private var segment: Segment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vb = MainFragmentSegmentDetailsBinding.bind(view).also { vb = it }
        val segment = vm.arguments.segment
        this.segment = segment

        (requireActivity() as AppCompatActivity).setSupportActionBar(vb.toolbarRoot.toolbar)
        actionBar?.apply {
            // The title given in the screen arguments wins over the segment's own title.
            title = screenArgs.title ?: segment.title
            setDisplayHomeAsUpEnabled(true)
        }
        vb.toolbarRoot.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        WebFragment.setupWebViewSettings(vb.contentWebView.settings)
        vb.contentWebView.webChromeClient = WebChromeClientWithLocation(requireActivity())
        // Observed with the view lifecycle, so navigation requests stop being forwarded to the app
        // router once the view is destroyed.
        vm.navigation.observe(viewLifecycleOwner) { App.ctx()!!.navigation.router.navigate(it) }

        show(segment)
    }

    override fun onDestroyView() {
        vb = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, leaving share as the only item, and
        // only when the view model allows it.
        menu.clear()
        if (vm.isShareMenuAvailable) {
            menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.web_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_share) {
            vm.onUserClickShare()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The player moved on to another segment: its page replaces the shown one.
     */
    fun onSegmentChanged(segment: Segment?) {
        // Equality goes through Segment's equals, so an equal segment does not reload the page.
        if (segment == null || segment == this.segment) return
        this.segment = segment
        actionBar?.title = segment.title
        show(segment)
    }

    /**
     * Leaves the page, so audio or video playing in it stops.
     */
    fun stopWebViewAudio() {
        vb?.contentWebView?.run {
            stopLoading()
            // Loading a blank page replaces the current one, which ends any media it was playing.
            loadUrl("about:blank")
        }
    }

    private fun show(segment: Segment) {
        val vb = vb ?: return
        val args = screenArgs
        // A new client for each shown segment, so link handling follows the segment now on screen.
        vb.contentWebView.webViewClient = UrlLoadingOverrider(segment, args.openInBrowser, vb.progressBar)
        // The template route is used when the screen asks for it or the segment is shown in-app.
        // Using segment.url as the base URL lets relative links in the HTML resolve against it.
        if (args.useHtmlTemplate || segment.displayMethod == DisplayMethod.IN_APP_DESCRIPTION) {
            vb.contentWebView.loadDataWithBaseURL(segment.url, createHtmlPage(requireContext(), segment), "text/html", "utf-8", null)
        } else {
            // A segment without a URL shows a blank page.
            vb.contentWebView.loadUrl(segment.url ?: "about:blank")
        }
    }

    companion object {
        private const val KEY_SCREEN_ARGS = "SegmentDetailsFragment.screenArgs"

        @JvmStatic
        fun newInstance(segment: Segment, args: SegmentDetailsActivity.Arguments) = SegmentDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ArgumentsProvider.KEY, SegmentDetailsViewModel.Arguments(segment))
                putParcelable(KEY_SCREEN_ARGS, args)
            }
        }

        /**
         * Plays the segment's video in the app's video player.
         */
        @JvmStatic
        fun segmentVideoLauncher(segment: Segment) = VideoPlayerActivity.Arguments().apply {
            this.segment = segment
            imageUrl = segment.imageUrl
            videoUrl = segment.videoUrl
            // The title may hold HTML markup; it is reduced to plain text for the player.
            videoTitle = Html.fromHtml(segment.title).toString()
            videoSubtitle = segment.formatAuthors()
            videoCollection = segment.program?.title
            shareUrl = segment.url
            autoplay = true
        }
    }
}
