/*
 * Receives the auth redirect URI, adding nothing to AppAuth's RedirectUriReceiverActivity.
 */
package com.calravel.pma.feature.pbs.auth

import net.openid.appauth.RedirectUriReceiverActivity

class PbsAuthRedirectReceiverActivity: RedirectUriReceiverActivity()
