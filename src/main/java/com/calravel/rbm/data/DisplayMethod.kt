package com.calravel.rbm.data

import com.calravel.commons.serialization.SerializedName

/**
 * Where a segment opens when selected; the serialized names are the feed's and the server's values.
 */
enum class DisplayMethod {
    /**
     * These serialized names must match the values in the data. Renaming the constants alone does
     * not affect parsing.
     */
    @SerializedName("InAppDescription")
    IN_APP_DESCRIPTION,

    @SerializedName("InAppLink")
    IN_APP_LINK,

    @SerializedName("InBrowserLink")
    IN_BROWSER_LINK,

    @SerializedName("InNewsRiverLink")
    IN_NEWS_RIVER_LINK,
}
