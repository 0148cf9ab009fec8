/*
 * Simple XML converter mapping node text to StationLayout.DirectFeedType through the shared
 * EnumConverter.
 */
package com.calravel.rbm.impl

import com.calravel.commons.serialization.simplexml.EnumConverter
import com.calravel.rbm.data.StationLayout

class DirectFeedTypeConverter : EnumConverter<StationLayout.DirectFeedType>(StationLayout.DirectFeedType::class)
