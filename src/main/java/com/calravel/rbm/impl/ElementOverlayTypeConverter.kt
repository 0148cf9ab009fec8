package com.calravel.rbm.impl

import com.calravel.commons.serialization.simplexml.EnumConverter
import com.calravel.rbm.data.ElementOverlay

/**
 * Maps the serialized type names; unknown types are read as UNKNOWN.
 */
class ElementOverlayTypeConverter : EnumConverter<ElementOverlay.Type>(ElementOverlay.Type.UNKNOWN)
