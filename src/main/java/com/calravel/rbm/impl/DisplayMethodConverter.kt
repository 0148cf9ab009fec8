package com.calravel.rbm.impl

import com.calravel.commons.serialization.simplexml.EnumConverter
import com.calravel.rbm.data.DisplayMethod

/**
 * Maps the serialized display method names; unknown names give null.
 */
class DisplayMethodConverter : EnumConverter<DisplayMethod>(DisplayMethod::class)
