/*
 * Runs OpenID Connect sign-in and sign-out against the PBS sign-in service through AppAuth, and
 * reports each outcome as an OperationResult. The endpoints, service configuration and request
 * builders are set up once, at construction. Both flows run inside useAuthService, which opens an
 * AuthorizationService on the IO dispatcher. Each starts its intent through the shared launcher,
 * which yields the returned ActivityResult. Sign-in then trades the authorization code for tokens
 * and keeps only the access token; sign-out only checks that an end-session response came back.
 */
package com.calravel.pma.feature.pbs.auth.data

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri

import com.calravel.pma.feature.pbs.auth.PbsAuthRedirectReceiverActivity
import com.calravel.pma.feature.pbs.auth.domain.OperationResult
import com.calravel.pma.feature.pbs.auth.domain.PbsSsoApi

import dagger.hilt.android.internal.Contexts
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.NoSuchElementException

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.EndSessionResponse
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

@Singleton
internal class PbsSsoApiImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    cfg: PbsAuthFeatureConfiguration,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : PbsSsoApi {

    companion object {
        private const val TAG = "PbsSsoApiImpl"
        const val CUSTOMER_ID = "YOUR_CUSTOMER_ID"
    }
    /**
     * When the feature is enabled, construction throws IllegalStateException if the manifest does
     * not declare the redirect receiver; when it is disabled, nothing is checked.
     */
    init {
        if(cfg.enabled) {
            validateReceiverActivityDeclarationInManifest()
        }
    }

    private fun validateReceiverActivityDeclarationInManifest() {
        try {
            val componentName = ComponentName(
                context,
                PbsAuthRedirectReceiverActivity::class.java
            )
            // The returned info is discarded; the call only serves to throw NameNotFoundException
            // when the component is not declared.
            context
                .packageManager
                .getActivityInfo(
                    componentName,
                    0
                )
        } catch (ex: PackageManager.NameNotFoundException) {
            throw IllegalStateException(
                "No PbsAuthRedirectReceiverActivity in AndroidManifest",
                ex,
            )
        }
    }

    private val clientId = cfg.oidcClientId

    private val loginRedirectUri = cfg.loginRedirectUri
    private val logoutRedirectUri = cfg.logoutRedirectUri

    /**
     * The pbs.signin.baseUrl system property overrides the default host plus CUSTOMER_ID.
     * PbsUserProfileApiImpl reads the same property, so both classes follow one setting. With a
     * base B, the endpoints are B/login/authorize, B/login/token and B/auth-ui/logout.
     */
    private val baseUrl = System.getProperty("pbs.signin.baseUrl", "https://login.publicmediasignin.org/$CUSTOMER_ID")
    private val endpointAuthorization = "$baseUrl/login/authorize".toUri()
    private val endpointToken = "$baseUrl/login/token".toUri()
    /**
     * The client id travels as a query parameter of the logout endpoint.
     */
    private val endpointEndSession =
        "$baseUrl/auth-ui/logout?client_id=$clientId".toUri()

    /**
     * Null stands for the registration endpoint, which is not used here.
     */
    private val serviceConfig = AuthorizationServiceConfiguration(
        endpointAuthorization, // authorization endpoint
        endpointToken, // token endpoint
        null,
        endpointEndSession
    )

    private val authRequestBuilder =
        AuthorizationRequest.Builder(
            serviceConfig, // the authorization service configuration
            clientId, // the client ID, typically pre-registered and static
            ResponseTypeValues.CODE, // the response_type value: we want a code
            loginRedirectUri
        )
            .setScopes("openid", "email", "profile")

    private val endSessionRequestBuilder =
        EndSessionRequest.Builder(serviceConfig)
            .setPostLogoutRedirectUri(logoutRedirectUri)

    private val launcher = SuspendableIntentLauncher(ActivityResultContracts.StartActivityForResult())

    /**
     * Hands the launcher the activity whose result API it uses; doAuthorization and doLogout both
     * launch through it.
     */
    fun registerForResults(activity: AppCompatActivity) {
        launcher.register(activity)
    }

    override suspend fun doAuthorization(): OperationResult<String, Exception> {
        return useAuthService { authService ->
            val authRequest = authRequestBuilder.build()
            val authIntent = authService.getAuthorizationRequestIntent(authRequest)
            val authIntentLaunchResult = launcher.launch(authIntent)
            // Both values are parsed from the same result intent. If the result carries no data,
            // both are null, and the fallback below yields Failure(NoSuchElementException("No
            // data")).
            val authResp =
                authIntentLaunchResult.data?.let { AuthorizationResponse.fromIntent(it) }
            val authEx =
                authIntentLaunchResult.data?.let { AuthorizationException.fromIntent(it) }


            // Only a parsed authorization response leads to the token exchange, which
            // createTokenExchangeRequest builds from its code; otherwise the parsed exception, if
            // any, becomes the result.
            authResp?.run {
                val clientRequest = createTokenExchangeRequest()
                // suspendCoroutine turns AppAuth's callback into a suspension: the coroutine
                // resumes once, when the token request completes, with the mapped result.
                suspendCoroutine { con ->
                    val callback = object : AuthorizationService.TokenResponseCallback  {
                        override fun onTokenRequestCompleted(
                            response: TokenResponse?,
                            token: AuthorizationException?
                        ) {
                            // The parameter named token holds the exception; AuthorizationResult
                            // prefers the response when both are present.
                            con.resume(AuthorizationResult(response, token))
                        }
                    }
                    authService.performTokenRequest(
                        clientRequest,
                        callback
                    )
                }
            } ?: AuthorizationResult(null, authEx)
        }

    }

    override suspend fun doLogout(): OperationResult<Unit, Exception> {
        return useAuthService { authService ->
            val endSessionRequest = endSessionRequestBuilder.build()
            val authIntent = authService.getEndSessionRequestIntent(endSessionRequest)
            val activityResult = launcher.launch(authIntent)
            toLogoutResult(activityResult)
        }
    }

    /**
     * Creates a new AuthorizationService for each call and runs the block on the IO dispatcher. It
     * disposes the service after the block returns, then passes the block's result through.
     */
    private suspend fun <R> useAuthService(block: suspend (AuthorizationService) -> R): R {
        return withContext(ioDispatcher) {
            val service = AuthorizationService(Contexts.getApplication(context))
            val result = block(service)
            service.dispose()
            result
        }
    }


    /**
     * Picks the result by priority: a token response first, then an exception, and with neither a
     * Failure wrapping NoSuchElementException.
     */
    private fun AuthorizationResult(
        tokenResponse: TokenResponse?,
        authorizationException: AuthorizationException?
    ): OperationResult<String, Exception> {
        return when {
            tokenResponse != null -> toAuthorizationResult(tokenResponse)
            authorizationException != null -> toAuthorizationResult(authorizationException)
            else -> OperationResult.Failure(NoSuchElementException("No data"))
        }
    }

    private fun toAuthorizationResult(
        tokenResponse: TokenResponse
    ): OperationResult<String, Exception> {
        // Only the access token is kept; a response without one becomes
        // Failure(IllegalStateException("No token")).
        return tokenResponse.accessToken?.let(OperationResult<String, Exception>::Success) ?: OperationResult.Failure(IllegalStateException("No token"))

    }

    private fun toAuthorizationResult(
        authorizationException: AuthorizationException
    ): OperationResult<String, Exception> {
        return OperationResult.Failure(authorizationException)
    }

    /**
     * No activity result, or no data, gives Failure(IllegalArgumentException). Data that does not
     * parse as an EndSessionResponse gives Failure(NoSuchElementException). Any parsed response
     * counts as Success(Unit), and its contents go unused.
     */
    private fun toLogoutResult(
        activityResult: ActivityResult?
    ): OperationResult<Unit, Exception> {
        return activityResult?.data?.let { data ->
            EndSessionResponse.fromIntent(data)
                ?.let {
                    OperationResult.Success<Unit, Exception>(Unit)
                } ?: OperationResult.Failure(NoSuchElementException("No data available"))
        } ?: OperationResult.Failure(IllegalArgumentException("No data available"))
    }
}
