/*
 * Settings that switch SSO sign-in on and supply its OIDC client id and redirect URIs.
 */
package com.calravel.pma.feature.pbs.auth.data

import android.net.Uri

data class PbsAuthFeatureConfiguration(
    val enabled: Boolean,
    val redirectUriScheme: String,
    val loginRedirectUri: Uri,
    val logoutRedirectUri: Uri,
    val oidcClientId: String,
    val applicaionId: String,
)
