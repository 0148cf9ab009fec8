/*
 * Supplies the partner auth configuration to Hilt. It builds the configuration from app resources
 * each time it is injected, since the provider has no scope annotation.
 */
package com.calravel.pma.feature.pbs.passport

import android.content.Context
import android.net.Uri
import com.calravel.R
import com.calravel.pma.feature.pbs.auth.data.PbsAuthFeatureConfiguration
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
object PbsAuthCfgProvider {
    @Provides
    fun providePbsAuthConf(@ApplicationContext context: Context): PbsAuthFeatureConfiguration = context.resources.run {
        val enabled = getBoolean(R.bool.pbs_auth_enabled)
        val redirectScheme = getString(R.string.pbs_auth_redirect_uri_scheme)
        // Both redirect strings are parsed into Uri objects here.
        val loginRedirectUri = Uri.parse(getString(R.string.pbs_auth_login_redirect_uri))
        val logoutRedirectUri = Uri.parse(getString(R.string.pbs_auth_logout_redirect_uri))
        val clientId = getString(R.string.pbs_auth_oidc_client_id)
        val applicationId = getString(R.string.pbs_auth_application_id)

        // The arguments are positional, so their order must match the configuration constructor.
        PbsAuthFeatureConfiguration(enabled, redirectScheme, loginRedirectUri, logoutRedirectUri, clientId, applicationId)
    }
}
