/*
 * Maps a station-news-feed element to a title and a URL. Either may be absent and then stays null,
 * and any other child element is ignored.
 */
package com.calravel.rbm.data

import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A news feed a station offers.
 */
@Root(name = "station-news-feed", strict = false)
class NewsFeed : Serializable {
    @field:Element(name = "title", required = false) var title: String? = null
    @field:Element(name = "url", required = false) var url: String? = null

    companion object {
        private const val serialVersionUID = 1L
    }
}
