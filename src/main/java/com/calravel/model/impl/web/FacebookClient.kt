package com.calravel.model.impl.web

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.calravel.common.ktx.org.json.optStringOrNull
import com.calravel.commons.connection.http.Httpx
import com.calravel.news.NewsFeedHandler
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.facebook.AccessToken
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * Reads the posts of a Facebook page (Graph API) as segments for the live tab's feeds.
 */
object FacebookClient {
	private const val TAG = "FacebookClient"
	private const val POST_FIELDS = "id,message,created_time,full_picture,permalink_url"
	private const val POST_LIMIT = 25

	private const val GRAPH_URL = "https://graph.facebook.com"

	/**
	 * Where Graph API requests go (the facebook.graphUrl setting).
	 */
	private val graphUrl: String
		get() = System.getProperty("facebook.graphUrl", GRAPH_URL)

	private val CREATED_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")

	/**
	 * Reads a Graph API posts url that carries its own access token.
	 */
	@JvmStatic fun requestFacebookFeed(feedUrl: String): ArrayList<Segment> = ArrayList<Segment>().also { result ->
		try {
			val url = if (feedUrl.startsWith(GRAPH_URL)) graphUrl + feedUrl.substring(GRAPH_URL.length) else feedUrl
			JSONObject(Httpx.getString(url)).getJSONArray("data").apply {
				for (n in 0 until length()) parsePost(getJSONObject(n))?.let { segment ->
					result.add(segment.apply { this.feedUrl = feedUrl })
				}
			}
		} catch (ex: IOException) {
			Log.w(TAG, "Feed error", ex)
		} catch (je: JSONException) {
			Log.w(TAG, "Parsing error", je)
		}
	}

	/**
	 * Reads the posts of the page a facebook.com url names. Graph needs an access token: the one
	 * of the user signed in with Facebook; without one there are no posts.
	 */
	@JvmStatic fun getSegments(pageUrl: String): ArrayList<Segment> {
		val page = Uri.parse(pageUrl).pathSegments.firstOrNull() ?: return ArrayList()
		val token = AccessToken.getCurrentAccessToken()?.token ?: run {
			Log.i(TAG, "No Facebook access token, $pageUrl is not read")
			return ArrayList()
		}
		val postsUrl = Uri.parse(graphUrl).buildUpon()
			.appendPath(page).appendPath("posts")
			.appendQueryParameter("fields", POST_FIELDS)
			.appendQueryParameter("limit", POST_LIMIT.toString())
			.appendQueryParameter("access_token", token)
			.build().toString()
		return requestFacebookFeed(postsUrl)
	}

	/**
	 * A post without text becomes no segment.
	 */
	private fun parsePost(post: JSONObject): Segment? {
		val message = post.optStringOrNull("message")?.takeIf { it.isNotBlank() } ?: return null
		return Segment().apply {
			isNewsFeed = true
			guid = post.optStringOrNull("id")
			title = message.lineSequence().first().let { if (it.length > 100) it.take(99) + "…" else it }
			segmentDescription = "<p>" + TextUtils.htmlEncode(message).replace("\n", "<br/>") + "</p>"
			shortDescription = NewsFeedHandler.fullToShortDescription(segmentDescription, 256)
			airDate = post.optStringOrNull("created_time")?.let { parseDate(it) }
			imageUrl = post.optStringOrNull("full_picture")
			url = post.optStringOrNull("permalink_url")
			displayMethod = DisplayMethod.IN_APP_LINK
		}
	}

	private fun parseDate(text: String) = try {
		DateTimeUtils.toDate(OffsetDateTime.parse(text, CREATED_TIME).toInstant())
	} catch (e: DateTimeParseException) {
		Log.w(TAG, "Unreadable post date '$text'", e)
		null
	}
}
