/*
 * Builds the HTML page for a segment's detail view by filling the Mustache template asset with
 * segment fields, style strings from resources and processed article HTML. createHtmlPage collects
 * the template parameters, and createHtmlWithThumbnail prepares the article body and an optional
 * visual block. For the body, the first img tag is swapped for a video thumbnail block when a
 * video url exists, iframes are resized to the screen, and an inline width style is stripped from
 * caption divs. Iframe sizing uses viewWidth, which is computed once from the display metrics of
 * App.ctx(), and HtmlAttrSet reads and rewrites the width and height attributes.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.util.DisplayMetrics
import com.google.common.base.Strings
import com.samskivert.mustache.Mustache
import com.calravel.App
import com.calravel.R
import com.calravel.common.ktx.android.content.Assets
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.commons.visual.Colors
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.Segment
import java.text.DateFormat

private const val ATTR_WIDTH = "width"
private const val ATTR_HEIGHT = "height"
private const val SPACE = ' '
private const val SINGLE_QUOTE = '\''
private const val EQUAL = '='
/**
 * Content width in dp is the screen width in pixels divided by density, minus a fixed 20dp margin;
 * for example, 1080px at density 3.0 gives 360 - 20 = 340. It is computed on first use and cached
 * after that, so App.ctx() must be non-null by then.
 */
private val viewWidth by lazy {
    fun DisplayMetrics.widthDp() = widthPixels / density
    with(App.ctx()!!.resources.displayMetrics) {
        val margin = 20 // consider 'margin' and 'padding'.
        widthDp() - margin
    }
}

/**
 * Matches one iframe element at a time, whether self-closed or ended by a closing tag. The lazy
 * quantifiers keep a match from running on into a later iframe, and the s flag lets the content
 * span lines.
 */
private val REGEX_IFRAME = """(?isx)                  # RegExp: ignore case, single line, extended syntax
        (<iframe)                      # iframe open tag
        ([^>]*?)                       # attributes
        (/>|>.*?</iframe>)             # remains up to closing tag
    """.toRegex()

fun createHtmlPage(context: Context, segment: Segment): String {
    val dateText = segment.airDate
        ?.let { DateFormat.getDateInstance().format(it) }
        .orEmpty()

    // Keys must match the template's placeholders; description and visualBlock are put only
    // conditionally, so the template sees them as absent otherwise.
    val params = with(HashMap<String, Any?>(7)) {
        put("title", segment.title)
        put("author", Strings.nullToEmpty(segment.formatAuthors()))
        put("date", dateText)

        if (segment.displayFeatures.contains(DisplayFeature.DisplayDescription)) {
            put("description", segment.shortDescription)
        }

        // The resource flag decides whether a visual block is produced even when the article
        // already contains its own img tag.
        val (visualBlock, body) = createHtmlWithThumbnail(
            segment,
            context.resources.getBoolean(R.bool.newsDetailAlwaysAddImage)
        )

        if (visualBlock != null) {
            put("visualBlock", visualBlock)
        }

        // The web-link paragraph is appended after the body, and it is empty when the segment url
        // is null or empty.
        put("article", body + linkBlockOrEmpty(segment.url))
        put("header-style", context.getString(R.string.newsDetailTitleStyle))
        put("figcaption-style", context.getString(R.string.newsDetailFigureCaptionStyle))
        put("date style", context.getString(R.string.newsDetailDateStyle))
        put("article style", context.getString(R.string.newsDetailArticleStyle))
        put("custom-css", context.getString(R.string.newsDetailCustomCss))
        put("body-bg-color", Colors.toCssRgbaExpression(context.resources.getColor(R.color.segment_details_background)))
        this
    }

    val htmlTemplate = with(Assets) { context.readTextFromAssetOrNull("pra/newsHtml.html") }
    return Mustache
        .compiler()
        .defaultValue(null)
        .compile(htmlTemplate)
        .execute(params)
}

/**
 * @return [ArticleContent] with an optional visual block and the article html, in which
 *  the first `<img>` tag is replaced by a video thumbnail block with a play icon
 *  linking to the video when a video url is provided
 */
private fun createHtmlWithThumbnail(segment: Segment, alwaysAddImage: Boolean): ArticleContent {
    var htmlText = segment.segmentDescription
    val videoUrl = segment.videoUrl
    val imageUrl = segment.imageUrl
    with(htmlText) {
        // Position of the first "<img", matched case-sensitively; -1 means the description has no
        // image tag.
        val i = indexOf("<img")

        val noImgTag = i == -1
        // The swap happens only when there is an img tag and a video url, and the text does not
        // already contain the play-overlay image. This keeps a description that already carries a
        // video block from being wrapped again.
        if (!noImgTag && !videoUrl.isNullOrEmpty() && !contains("https://station.radio-demo.example/OnDemandIcons/Video_Play_Overlay.png")) {
            // The removed text spans from "<img" through the next ">". String.replace swaps every
            // occurrence of that exact tag text, not only the first.
            val removed = substring(i, indexOf(">", i) + 1)
            val withVideo = createVideoBlock(videoUrl, imageUrl)
            htmlText = htmlText.replace(removed, withVideo)
        }

        val body = removeSpecificWorldPressStyle(ensureIframeSizeIsCorrect(htmlText))
        // noImgTag reflects the original description, before any replacement.
        val visualBlock = if (noImgTag || alwaysAddImage) {
            createVisualBlock(videoUrl, imageUrl)
        } else {
            null
        }

        return ArticleContent(visualBlock, body)
    }
}

/**
 * A video url takes precedence over an image url; the result is null when both are null or empty.
 */
private fun createVisualBlock(videoUrl: String?, imageUrl: String?): String? {
    return if (videoUrl.isNeitherNullNorEmpty()) {
        createVideoBlock(videoUrl, imageUrl)
    } else if (imageUrl.isNeitherNullNorEmpty()) {
        createImageBlock(imageUrl)
    } else {
        null
    }
}

/**
 * The 60px play icon is centred over the thumbnail by placing it at 50%/50% and offsetting it by
 * -30px margins.
 */
fun createVideoBlock(videoUrl: String, imageUrl: String?): String =
    """
        <p>
            <a href="$videoUrl">
                <div style="position: relative; left: 0; top: 0;">
                    <img src="$imageUrl" style="position: relative; top: 0; left: 0; width: 100%"/>
                    <img src="https://station.radio-demo.example/OnDemandIcons/Video_Play_Overlay.png" style="position: absolute; top: 50%; left: 50%; width: 60px; margin-left: -30px; margin-top: -30px;"/>
                </div>
            </a>
        </p>
""".trimIndent()

private fun createImageBlock(imageUrl: String) = "<img style=\"max-width:100%; width='100%\" src=\"$imageUrl\"/>"

/**
 * The link colour comes from a colour resource converted to hex, and the link text comes from a
 * string resource.
 */
fun linkBlock(linkUrl: String?): String? {
    if (!linkUrl.isNullOrEmpty()) {
        return """<p><a href="$linkUrl"><font color="${Colors.toHex(Res.color(R.color.visit_web_page_link_color))}">${Res.str(R.string.news_web_link_text)}</font></a></p>"""
    } else {
        return null
    }
}

fun linkBlockOrEmpty(url: String?): String = linkBlock(url) ?: ""

/**
 * Keeps the id and class but drops the style; for example, <div id="attachment_12" style="width:
 * 300px" class="wp-caption aligncenter"> becomes <div id="attachment_12" class="wp-caption
 * aligncenter">.
 */
private fun removeSpecificWorldPressStyle(input: String): String {
    val regex = """(<div id="attachment_\d+"\s+)style="width:\s*\d+px"\s+(class="wp-caption(?:\s*?\w+)*">)""".toRegex()

    return regex.replace(input, "$1$2")
}

private fun ensureIframeSizeIsCorrect(html: String): String =
    REGEX_IFRAME.replace(html) { it.value.transformAttrs() }

internal fun String.transformAttrs(): String = replaceAttrs(HtmlAttrSet.create(this, ATTR_WIDTH, ATTR_HEIGHT))

private fun replaceAttrs(attrs: HtmlAttrSet): String {
    // replace attr's value.
    val width = attrs.get(ATTR_WIDTH)?.toFloatOrNull() ?: return attrs.input
    val height = attrs.get(ATTR_HEIGHT)?.toFloatOrNull() ?: return attrs.input
    attrs.set(ATTR_WIDTH, viewWidth.toInt())
    // Height is scaled to keep the aspect ratio; for example, width 640 and height 360 with a
    // viewWidth of 340 give 340*360/640 = 191.25, truncated to 191.
    attrs.set(ATTR_HEIGHT, (viewWidth * height / width).toInt())
    return attrs.compile()
}
