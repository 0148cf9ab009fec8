package com.calravel.rbm.data

import java.io.Serializable
import java.util.Date

/**
 * A bookmark of the RBM user: a moment of a station's live stream ([stationId] and [time]), a
 * program's segment ([programId] and [segmentId]) or a station's feed item ([stationId] and
 * [guid]), with the user's rating.
 */
class Bookmark : Serializable {
    /**
     * Id and rating are 0 when the answer lacks them or they don't parse.
     */
    var id = 0
    var rating = 0
    /**
     * Only the fields of the bookmark's kind are set. The others stay null.
     */
    var stationId: Int? = null
    var programId: Int? = null
    var segmentId: Int? = null
    var guid: String? = null
    var time: Date? = null
    var createdAt: Date? = null

    companion object {
        private const val serialVersionUID = 1L
    }
}
