package com.calravel.pma.feature.main.view

/**
 * A segment's article for its details page: the optional picture or video block shown above it,
 * and the article's html.
 */
data class ArticleContent(val visualBlock: String?, val body: String)
