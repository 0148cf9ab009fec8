package com.calravel.rbm.impl

import com.calravel.commons.lang.LangUtils

/**
 * Reads a station's order in its group; an empty or non-numeric value gives null.
 */
class StationOrderConverter : NodeValueConverter<Int?>({ value -> LangUtils.parseIntegerQuietly(value) })
