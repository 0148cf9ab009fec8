/*
 * Hosts a web fragment inflated from its layout and hands it the parcelable launch arguments from
 * the intent extras, failing at once when they are absent. Arguments describes the page to show
 * (uri, title, optional audio and segment) and builds the launching intent. The deprecated static
 * helper lets Java callers open a plain uri-and-title page. On back, the fragment's loading is
 * stopped before the default back handling runs.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.calravel.commons.extension.android.content.start
import com.calravel.databinding.MainWebActivityBinding
import com.calravel.pma.core.navigation.AppNavigator
import com.calravel.pma.launchArgs
import com.calravel.pma.pmaIntent
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.parcelize.Parcelize
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

@AndroidEntryPoint
class WebActivity : Hilt_WebActivity() {

    private lateinit var webFragment: WebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup is skipped once the activity is finishing, so no layout is inflated and no launch
        // arguments are required.
        if (isFinishing) {
            return
        }

        val binding = MainWebActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        webFragment = binding.content.getFragment()
        // Reads the arguments stored under the launch-args key; missing extras and a missing entry
        // both end in an IllegalStateException. API 33 and later use the typed getParcelable
        // overload.
        webFragment.launchArgs = intent.extras?.let { extras ->
            if (Build.VERSION.SDK_INT >= 33) {
                extras.getParcelable("com.folkalley.android.LAUNCH_ARGS", Parcelable::class.java)
            } else {
                extras.getParcelable<Parcelable>("com.folkalley.android.LAUNCH_ARGS")
            }
        } ?: error("Activity doesn't have any launching arguments")

        supportActionBar?.setHomeActionContentDescription(com.calravel.R.string.ab_navigation_back_cd)
        setNavigator(AppNavigator(this, -1))
    }

    override fun onBackPressed() {
        webFragment.stopLoading()
        super.onBackPressed()
    }

    @Parcelize
    data class Arguments(
        val uri: Uri? = null,
        val title: String? = null,
        val showPlayer: Boolean = false,
        val audioUrl: String? = null,
        val segment: Segment? = null,
    ) : Parcelable {
        fun launcher(): Intent = pmaIntent(WebActivity::class, this)
    }

    companion object {

        /**
         * Java-facing shortcut that sets only uri and title, so the page opens with no player,
         * audio or segment.
         */
        @Deprecated(
            replaceWith = ReplaceWith(
                "WebActivity.Arguments(uri = uri, title = title).launcher().start(activity)",
                "com.calravel.commons.extension.android.content.start"
            ),
            message = "Remove when all calling sites will be converted to Kotlin"
        )
        @JvmStatic
        fun startActivity(context: Context, uri: Uri, title: String) {
            Arguments(uri = uri, title = title).launcher().start(context)
        }
    }
}
