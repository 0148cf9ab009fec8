/*
 * Connects a button to a Facebook login and turns the result into the user's email and name. A
 * click configures the shared LoginManager, logs out any current session and asks for the email
 * read permission. On success, the access token is used for an asynchronous Graph "me" request for
 * email, first name and last name. onCompleted then hands these to the callback when an email came
 * back and shows an error dialog otherwise. Cancellation is ignored and errors are only logged.
 * The callback manager created here is passed to every login call, which routes results back to
 * this helper.
 */
package com.calravel.pma.feature.registration.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultRegistryOwner;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginTargetApp;
import com.google.common.base.Joiner;
import com.calravel.utils.DialogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSignInHelper implements FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, View.OnClickListener {

    private static final String TAG = "FacebookSignInHelper";

    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";

    private final CallbackManager mFbCallbackManager;
    private final SignInHelperCallback mCallback;
    private final Context context;

    public FacebookSignInHelper( View button, SignInHelperCallback callback ) {
        mCallback = callback;
        mFbCallbackManager = CallbackManager.Factory.create();
        context = button.getContext();
        button.setOnClickListener( this );
        // Registering once here sends the outcome of every login started in onClick to onSuccess,
        // onCancel or onError.
        LoginManager.getInstance().registerCallback( mFbCallbackManager, this );
    }

    @Override
    public void onClick( View v ) {
        LoginManager instance = LoginManager.getInstance();
        instance.setDefaultAudience( DefaultAudience.FRIENDS );
        instance.setLoginBehavior( LoginBehavior.NATIVE_WITH_FALLBACK );
        instance.setLoginTargetApp( LoginTargetApp.FACEBOOK );
        // The "rerequest" auth type makes Facebook ask again for permissions the user declined
        // before, such as email.
        instance.setAuthType( "rerequest" );
        instance.setFamilyLogin( false );
        instance.setShouldSkipAccountDeduplication( false );
        // Logging out first means each click starts a fresh login instead of reusing the cached
        // token.
        if ( AccessToken.getCurrentAccessToken() != null ) {
            instance.logOut();
        }
        // The cast requires the button to sit in a context that is an ActivityResultRegistryOwner;
        // any other context throws ClassCastException.
        instance.logInWithReadPermissions( (ActivityResultRegistryOwner) v.getContext(), mFbCallbackManager,
                Arrays.asList( "email" ) );
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    }

    @Override
    public void onSuccess( LoginResult loginResult ) {
        requestAccountData( loginResult.getAccessToken() );
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError( FacebookException exception ) {
        Log.e( TAG, "onError: ", exception );
    }

    @Override
    public void onCompleted( JSONObject object, GraphResponse response ) {
        String email = getField( object, EMAIL );
        String firstName = getField( object, FIRST_NAME );
        String lastName = getField( object, LAST_NAME );
        // Only the email is required. First and last name may reach the callback as null when
        // Facebook leaves them out.
        if ( email != null && !email.isEmpty() ) {
            mCallback.onUserFound( email, firstName, lastName );
        } else {
            DialogUtils.showErrorDialog( context, "Unable to retrieve Facebook Login information" );
        }
    }

    private void requestAccountData( AccessToken accessToken ) {
        GraphRequest request = GraphRequest.newMeRequest( accessToken, this );
        Bundle bundle = new Bundle();
        // This limits the Graph response to the parameter "email,first_name,last_name".
        bundle.putString( "fields", Joiner.on( ',' ).join( EMAIL, FIRST_NAME, LAST_NAME ) );
        request.setParameters( bundle );
        request.executeAsync();
    }

    /**
     * Both an absent field and an unreadable value produce null, so callers cannot tell the two
     * cases apart.
     */
    private String getField( JSONObject object, String field ) {
        try {
            if ( object.has( field ) ) {
                return object.getString( field );
            } else {
                Log.d( TAG, "Field `" + field + "` is absent" );
                return null;
            }
        } catch ( JSONException e ) {
            Log.d( TAG, "Error parsing JSON" );
            return null;
        }
    }
}
