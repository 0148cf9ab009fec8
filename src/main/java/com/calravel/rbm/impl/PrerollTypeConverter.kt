/*
 * Simple XML enum converter for Underwriting.PrerollType, constructed from its Undefined constant.
 */
package com.calravel.rbm.impl

import com.calravel.commons.serialization.simplexml.EnumConverter
import com.calravel.rbm.data.Underwriting

class PrerollTypeConverter : EnumConverter<Underwriting.PrerollType>(Underwriting.PrerollType.Undefined)
