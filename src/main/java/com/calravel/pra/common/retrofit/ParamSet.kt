package com.calravel.pra.common.retrofit

/**
 * Extra query parameters of a request (for a Retrofit @QueryMap), in the order they were put.
 */
class ParamSet : LinkedHashMap<String, String>() {

    /**
     * Putting a key again replaces its value but keeps the key's first position.
     */
    companion object {
        @JvmStatic
        fun empty() = ParamSet()
    }
}
