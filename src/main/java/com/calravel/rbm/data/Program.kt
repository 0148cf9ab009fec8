/*
 * Models a program read by Simple XML from a "program" element. It carries segments, audio insert
 * times, feed settings, display metadata, a media codec and a grouping style. Several getters turn
 * a missing value into a default, so callers see a number or style even when the XML left the
 * field out.
 */
package com.calravel.rbm.data

import com.annimon.stream.Objects
import com.calravel.rbm.impl.CodecConverter
import com.calravel.rbm.impl.ProgramGroupingStyleConverter

import java.io.Serializable
import java.util.ArrayList
import java.util.Collections

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

@Root(name = "program", strict = false)
class Program : Serializable {

    companion object {
        private const val serialVersionUID = 2236845323569586520L
        const val LAST_OPENED_FIELD_NAME = "lastOpened"
    }

    enum class ProgramGroupingStyle { SEPARATE, DAY, WEEK, MONTH, YEAR }

    @field:ElementList(name = "segments", required = false, type = Segment::class, entry = "segment")
    var segments: List<Segment> = ArrayList()
        get() {
            // Callers get a read-only view and cannot add or remove segments in place; changes
            // must go through the setter.
            return Collections.unmodifiableList(field)
        }
        set(segments) {
            // Copies the given list, so later edits to the caller's list do not reach this
            // program.
            field = ArrayList(segments)
        }

    /**
     * Unlike segments, this list is stored and returned as is, so callers can edit it in place.
     */
    @field:ElementList(name = "audio-insert-times", required = false, type = AudioInsertTime::class, entry = "audio-insert-time")
    var audioInsertTimes: MutableList<AudioInsertTime?> = ArrayList()

    @get:Deprecated("")
    @field:Element(name = "cove-feed", required = false)
    var isCoveFeed = false

    @field:Element(name = "cove-nola-root", required = false)
    var coveNolaRoot: String = ""

    @field:Element(name = "direct-feed", required = false)
    var isDirectFeed = false

    @field:Element(name = "direct-feed-url", required = false)
    var directFeedUrl: String? = null

    @field:Element(name = "bookmarkable", required = false)
    var isBookmarkable = false

    @field:Element(name = "enabled", required = false)
    var isEnabled = false

    @field:Element(name = "program-logo-header", required = false)
    var programLogo: String? = null

    @field:Element(name = "auto-segue", required = false)
    var isAutoSegue = false

    @field:Element(name = "id", required = false)
    var id = 0

    @field:Element(name = "title", required = false)
    var title: String? = null  // the title of the program

    /**
     * Has no XML mapping, so it stays null unless set in code.
     */
    var description: String? = null  // program description

    @field:Element(name = "network", required = false)
    var network: Network? = null

    @field:Element(name = "url", required = false)
    var url: String? = null

    @field:Element(name = "popularity-score", required = false)
    var popularityScore: Int? = null
        get() = if (field == null) 0 else field

    @field:Element(name = "display-order", required = false)
    var displayOrder: Int? = null
        get() = if (field == null) 100 else field // Implicit: not-null

    @field:Element(name = "mm-show-id", required = false)
    var showId: String? = null

    val isShow: Boolean
        /** True when the program has a show id */
        get() = !showId.isNullOrEmpty()

    @field:Element(name = "segment-grouping-style", required = false)
    @field:Convert(ProgramGroupingStyleConverter::class)
    var groupingStyle: ProgramGroupingStyle? = null
        get() = field ?: ProgramGroupingStyle.SEPARATE

    @field:Element(name = "media-type", required = false)
    @field:Convert(CodecConverter::class)
    var mediaType: Codec? = null

    @field:Element(name = "mm-slug", required = false)
    var slug: String? = null

    constructor()

    /**
     * Sets only the id and leaves title null. Two programs built this way with ids 1 and 2 are
     * therefore equal and share hash 0.
     */
    constructor(id: Int) {
        this.id = id
    }

    constructor(title: String?) {
        this.title = title
    }

    override fun toString(): String {
        return "Program(title = $title)"
    }

    /**
     * Equality rests on title alone, so programs with different ids but the same title are equal;
     * hashCode is derived from title to match.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Another type can never be this instance, so the identity check inherited from Any always
        // returns false here.
        return if (other !is Program) {
            super.equals(other)
        } else {
            // Objects.equals counts two null titles as equal.
            Objects.equals(title, other.title)
        }
    }

    override fun hashCode(): Int {
        // A null title hashes to 0, consistent with equals treating null titles as equal.
        return title?.hashCode() ?: 0
    }

}
