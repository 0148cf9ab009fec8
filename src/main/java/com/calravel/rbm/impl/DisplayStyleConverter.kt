/*
 * Reads node text into a DisplayStyle; writing to XML always throws.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.data.DisplayStyle

class DisplayStyleConverter : NodeValueConverter<DisplayStyle>({ value -> DisplayStyle(value) })
