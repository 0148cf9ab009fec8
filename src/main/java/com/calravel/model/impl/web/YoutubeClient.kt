package com.calravel.model.impl.web

import android.text.TextUtils
import android.util.Log
import com.calravel.common.ktx.org.json.optStringOrNull
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.connection.http.Httpx
import com.calravel.news.NewsFeedHandler
import com.calravel.rbm.data.Segment
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime

object YoutubeClient {
	private const val TAG = "YoutubeClient"
	private const val API_URL = "https://www.googleapis.com"

	/**
	 * Where YouTube Data API feed urls are read from (the youtube.baseUrl setting).
	 */
	private fun viaApiBaseUrl(feedUrl: String): String =
		if (feedUrl.startsWith(API_URL)) System.getProperty("youtube.baseUrl", API_URL) + feedUrl.substring(API_URL.length) else feedUrl

	/**
	 * Downloads a youtube feed json and converts it to a list of segments
	 *
	 * @param feedUrl The URL of the feed.
	 * @return A list representing the YouTube feed.
	 */
	@JvmStatic fun parseYouTubeFeed(feedUrl:String) = ArrayList<Segment>().also { result->
		try {
			// Any IO or JSON failure abandons the whole feed, but segments parsed before the
			// failure stay in the returned list.
			JSONObject(Httpx.getString(viaApiBaseUrl(feedUrl))).run {
				getJSONArray("items").apply { for(n in 0 until length()) parseYouTubeItem(getJSONObject(n))?.let {segment->
					result.add(segment.apply { this.feedUrl = feedUrl })}}}
		} catch(ex:IOException) {
			Log.w(TAG, "Parsing error", ex)
		} catch(je:JSONException) {
			Log.w(TAG, "Parsing error", je)
		}
	}

	/**
	 * Creates a Segment from a YouTube JSON item.
	 *
	 * @param item A JSON item for a video in a YouTube feed.
	 * @return A segment, or null if item is incompatible / there's no usable thumbnail.
	 */
	private fun parseYouTubeItem(item:JSONObject):Segment? {
		val jSnippet = item.getJSONObject("snippet")
		val videoId:String
		// Playlist items carry the id in snippet.resourceId, search results in item.id
		videoId = jSnippet.optJSONObject("resourceId")?.optStringOrNull("videoId")
			?: item.getJSONObject("id").optStringOrNull("videoId")
			?: return null
		// Items without a thumbnail object or without a size fitting this screen are dropped, not
		// shown imageless.
		val thumbs = jSnippet.optJSONObject("thumbnails") ?: return null
		val thumbnailUrl = getThumbnail(thumbs) ?: return null
		return Segment().apply {
			isNewsFeed = true
			title = jSnippet.getString("title")
			segmentDescription = createDescription(jSnippet)
			// Shortened from the HTML description, capped at 256.
			shortDescription = NewsFeedHandler.fullToShortDescription(segmentDescription, 256)
			// Reset first so a missing "publishedAt" leaves no date; a malformed one throws out of
			// this item and the whole feed.
			airDate = null
			jSnippet.optStringOrNull("publishedAt")?.let {date->
				OffsetDateTime.parse(date).toInstant().let {
					this.airDate = DateTimeUtils.toDate(it)}}
			videoUrl = "https://www.youtube.com/watch?v=$videoId"
			imageUrl = thumbnailUrl
			// Embeddable defaults to true when the status object or flag is absent.
			youtubeEmbeddable = item.optJSONObject("status")?.optBoolean("embeddable", true)?:true}
	}

	/**
	 * Creates an HTML description from the item's "snippet" object.
	 *
	 * @param snippet The "snippet" object of a video item.
	 * @return A description.
	 */
	private fun createDescription(snippet:JSONObject) = StringBuilder().apply {
		val description = snippet.getString("description")
		val caption	= snippet.getString("title")
		val hasDesc	= description.isNotEmpty()
		val hasCap	= caption.isNotEmpty()
		// Both fields empty gives an empty description, with no wrapper div.
		if(hasCap || hasDesc) {
			append("<div style='padding:0em 1em; font-size:80%'>")
			// Text is HTML-escaped before newlines become <br/>, so the inserted tags survive.
			if(hasDesc) append("<p>").append(TextUtils.htmlEncode(description).replace("\n", "<br/>")).append("</p>")
			if(hasCap) append("<p style='color:gray; text-transform:uppercase; font-family:sans-serif'>")
				.append(TextUtils.htmlEncode(caption)).append("</p>")
			append("</div>")
		}
	}.toString()

	/**
	 * Retrieves an image url from a video JSON object.
	 *
	 * Chooses the image size matching the device's screen size.
	 *
	 * @param thumbsJson The JSON object containing the thumbnails.
	 * @return An image URL, or null if no usable size.
	 */
	private fun getThumbnail(thumbsJson:JSONObject):String? = Ctx.screenSize().let { screenSize -> when {
		// Only the size matching the screen bucket is tried; a missing "high" on a large screen
		// yields null rather than falling back to "medium".
		screenSize >= 3 && thumbsJson.has("high")		-> thumbsJson.getJSONObject("high")   .getString("url")
		screenSize == 2 && thumbsJson.has("medium")	-> thumbsJson.getJSONObject("medium") .getString("url")
		screenSize <= 1 && thumbsJson.has("default")	-> thumbsJson.getJSONObject("default").getString("url")
		else											-> null }
	}
}
