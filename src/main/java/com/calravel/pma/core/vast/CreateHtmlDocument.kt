/*
 * Fills the adTemplate.html resource with Mustache, using the snippet string as the context.
 */
package com.calravel.pma.core.vast

import com.samskivert.mustache.Mustache
import com.calravel.common.ktx.java.lang.readResource

fun createAdHtmlDocument(snippet: String): String {
    val template = readResource("/adTemplate.html")
    return Mustache.compiler().compile(template).execute(snippet)
}
