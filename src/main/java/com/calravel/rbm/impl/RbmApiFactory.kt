/*
 * Supplies RbmApi instances; each call to create builds a new RbmApiImpl.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.RbmApi

class RbmApiFactory : RbmApi.Factory {
    override fun create(): RbmApi = RbmApiImpl()
}
