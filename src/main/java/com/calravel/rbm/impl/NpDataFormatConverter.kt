package com.calravel.rbm.impl

import com.calravel.commons.serialization.simplexml.EnumConverter
import com.calravel.rbm.data.NpDataFormat

/**
 * Unknown formats are read as NONE.
 */
class NpDataFormatConverter : EnumConverter<NpDataFormat>(NpDataFormat.NONE)
