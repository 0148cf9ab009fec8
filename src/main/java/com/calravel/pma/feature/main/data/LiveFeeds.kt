/*
 * Fetches a news feed and turns it into Segment objects, choosing a source by the URL text.
 * YouTube and Facebook URLs go to their web clients; anything else is streamed over HTTP into a
 * SAX parser driven by NewsFeedHandler. The listener overload pushes segments to the caller and
 * returns the handler only on the SAX path. The list overload wraps the same SAX path with
 * SegmentListBuilder. Branches are tested in a fixed order, so a URL matching several patterns
 * takes the first.
 */
package com.calravel.pma.feature.main.data

import android.util.Log

import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.commons.lang.LangUtils
import com.calravel.model.impl.web.FacebookClient
import com.calravel.model.impl.web.YoutubeClient
import com.calravel.news.NewsFeedHandler
import com.calravel.rbm.data.Segment

import java.io.IOException
import java.net.URL
import java.util.ArrayList

import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory

import kotlin.jvm.JvmStatic

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.XMLReader

object LiveFeeds {
    private val TAG = LiveFeeds::class.java.simpleName

    // Only generic XML feeds yield a handler; YouTube and Facebook segments go straight to the listener.
    fun fetchNews(
        feedUrl: URL,
        stationLayoutSelection: String?,
        selectionQuantity: Int,
        limit: Int?,
        baseAuth: String?,
        listener: NewsFeedHandler.Listener,
        isYoutube: Boolean
    ): NewsFeedHandler? {
        // Non-HTTP(S) URLs are rejected here before any branch runs, and the method returns null
        // without calling the listener.
        feedUrl.toHttpUrlOrNull() ?: run {
            Log.w(TAG, "URL doesn't not belong to HTTP(S), URL = $feedUrl")
            return null
        }
        val urlStr = feedUrl.toString()

        // Because access_token is tested before facebook.com, a facebook.com URL carrying an
        // access_token goes to requestFacebookFeed.
        when {
            (urlStr.contains("www.googleapis.com/youtube/v3") || urlStr.contains("youtubecombiner.json") || isYoutube) -> {
                YoutubeClient.parseYouTubeFeed(urlStr).forEach(listener::onSegmentParsed)
            }

            (urlStr.contains("access_token")) -> {
                FacebookClient.requestFacebookFeed(urlStr).forEach(listener::onSegmentParsed)
            }

            (urlStr.contains("facebook.com")) -> {
                FacebookClient.getSegments(urlStr).forEach(listener::onSegmentParsed)
            }

            else -> return fetchNewsBySAX(
                feedUrl,
                stationLayoutSelection,
                selectionQuantity,
                limit,
                baseAuth,
                listener
            )
        }
        // The YouTube and Facebook branches deliver everything through the listener, so they end
        // here with no handler.
        return null
    }

    @JvmStatic
    fun fetchNews(
        feedUrl: URL,
        stationLayoutSelection: String?,
        selectionQuantity: Int,
        limit: Int?,
        baseAuth: String?
    ): ArrayList<Segment>? = when {
        // Unlike the listener overload, this one has no isYoutube flag and no HTTP(S) pre-check.
        feedUrl.toString().run { contains("www.googleapis.com/youtube/v3") || contains("youtubecombiner.json") } -> {
            YoutubeClient.parseYouTubeFeed(feedUrl.toString())
        }

        // A null result from the Facebook client raises NullPointerException here.
        feedUrl.toString().contains("access_token") -> FacebookClient.requestFacebookFeed(feedUrl.toString())!!
        feedUrl.toString().contains("facebook.com") -> FacebookClient.getSegments(feedUrl.toString())!!

        else -> SegmentListBuilder().also{ listener->
            fetchNewsBySAX(feedUrl, stationLayoutSelection, selectionQuantity, limit, baseAuth, listener)
        }.segments
    }

    private fun fetchNewsBySAX(
        feedUrl: URL,
        stationLayoutSelection: String?,
        selectionQuantity: Int,
        maxNewsCount: Int?,
        baseAuth: String?,
        listener: NewsFeedHandler.Listener
    ): NewsFeedHandler {
        // The handler is built before the try, so it is returned even when fetching or parsing
        // fails partway.
        val handler = NewsFeedHandler(
            feedUrl.toString(),
            selection = stationLayoutSelection,
            selectionQuantity = selectionQuantity,
            maxSegmentsNumber = LangUtils.intValue(maxNewsCount),
            listener
        )

        try {
            val factory = SAXParserFactory.newInstance()
            // With namespace processing off, the handler sees raw qualified names such as
            // media:content. The namespace-prefixes feature makes xmlns declarations appear as
            // ordinary attributes.
            factory.setFeature("http://xml.org/sax/features/namespaces", false)
            factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true)
            val reader: XMLReader = factory.newSAXParser().xmlReader
            reader.contentHandler = handler

            // An IllegalStateException from error() is not among the exceptions caught below, so
            // it reaches the caller.
            val req = Httpx.request(feedUrl.toHttpUrlOrNull() ?: error("invalid url: $feedUrl"))
            // The header value is sent verbatim, and only when baseAuth has content.
            if (baseAuth.isNeitherNullNorEmpty()) {
                req.addHeader("Authorization", baseAuth)
            }
            val response = req
                .addHeader("Accept-Encoding", "UTF-8")
                .execute()

            // The use block closes the response once parsing ends or throws.
            response.use { reader.parse(InputSource(it.body!!.charStream())) }
        } catch (e: NewsFeedHandler.BreakParsingException) {
            // This exception stops parsing; the segments already delivered stay with the listener.
            Log.v(TAG, "Exceed max segments count")
        } catch (e: IOException) {
            // IO and parser failures are printed and swallowed, so the caller sees only whatever
            // the handler gathered.
            e.printStackTrace()
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        }

        return handler
    }

    class SegmentListBuilder : NewsFeedHandler.Listener {
        val segments = ArrayList<Segment>()

        override fun onSegmentParsed(segment: Segment) {
            segments.add(segment)
        }
    }
}
