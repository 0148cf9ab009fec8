package com.calravel.commons.android.view

/** A view holder that shows the data it is given. */
interface UpdatableWith<D> {
    fun updateWith(data: D)
}
