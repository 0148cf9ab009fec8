package com.calravel.pma.feature.nowplaying.data.artwork

/**
 * The cleaned song terms an artwork search is made for. Equal terms give equal keys; the text is
 * the key of the search's record in the cache database.
 */
internal data class CacheKey(
    val artist: String,
    val track: String,
    val collection: String,
    val composer: String,
    val conductor: String
) {
    /**
     * Fields joined by '|'. For example, artist "A" and track "B" with the rest empty give
     * "artwork:A|B|||".
     */
    override fun toString(): String =
        "artwork:" + listOf(artist, track, collection, composer, conductor).joinToString("|")

    companion object {
        fun from(artist: String, track: String, collection: String, composer: String, conductor: String) =
            CacheKey(artist, track, collection, composer, conductor)
    }
}
