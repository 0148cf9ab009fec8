package com.calravel.model.impl.web

import android.text.TextUtils
import android.util.Log
import com.calravel.common.ktx.org.json.optStringOrNull
import com.calravel.commons.connection.http.Httpx
import com.calravel.news.NewsFeedHandler
import com.calravel.rbm.data.Segment
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the posts of a Facebook page from the Graph API ({"data": [post, ...]}) into segments.
 */
object FacebookClient {
	private const val TAG = "FacebookClient"
	private const val TITLE_LENGTH = 80

	/**
	 * Loads a page feed whose URL carries its access token.
	 *
	 * @return the posts with text, or null when the feed can't be loaded or read.
	 */
	@JvmStatic fun requestFacebookFeed(feedUrl: String): ArrayList<Segment>? = try {
		parseFeed(Httpx.getString(feedUrl), feedUrl)
	} catch (e: IOException) {
		Log.w(TAG, "Can't load $feedUrl", e)
		null
	} catch (e: JSONException) {
		Log.w(TAG, "Can't read $feedUrl", e)
		null
	}

	/** Loads a public page feed, one that needs no access token. */
	@JvmStatic fun getSegments(feedUrl: String): ArrayList<Segment>? = requestFacebookFeed(feedUrl)

	internal fun parseFeed(json: String, feedUrl: String) = ArrayList<Segment>().also { result ->
		val posts = JSONObject(json).getJSONArray("data")
		for (n in 0 until posts.length()) parsePost(posts.getJSONObject(n))?.let { result.add(it.apply { this.feedUrl = feedUrl }) }
	}

	/** A post without text gives no segment. */
	private fun parsePost(post: JSONObject): Segment? {
		val message = post.optStringOrNull("message")?.trim()
		if (message.isNullOrEmpty()) return null
		return Segment().apply {
			guid = post.optStringOrNull("id")
			title = message.lineSequence().first().let { if (it.length > TITLE_LENGTH) it.take(TITLE_LENGTH - 1) + "…" else it }
			segmentDescription = "<p>" + TextUtils.htmlEncode(message).replace("\n", "<br/>") + "</p>"
			shortDescription = NewsFeedHandler.fullToShortDescription(segmentDescription, 256)
			airDate = post.optStringOrNull("created_time")?.let { date ->
				try {
					SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(date)
				} catch (e: ParseException) {
					null
				}
			}
			url = post.optStringOrNull("permalink_url")
			imageUrl = post.optStringOrNull("full_picture")
		}
	}
}
