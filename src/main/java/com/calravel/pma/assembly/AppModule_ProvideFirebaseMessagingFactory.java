package com.calravel.pma.assembly;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.Preconditions;

import java.util.Optional;

/**
 * Dagger factory for AppModule's Optional<FirebaseMessaging> binding: the graph calls its static method.
 */
public final class AppModule_ProvideFirebaseMessagingFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideFirebaseMessagingFactory() {
  }

  /**
   * The Optional is never null, and an empty one passes the check. Empty means no Firebase app
   * exists.
   */
  public static Optional<FirebaseMessaging> provideFirebaseMessaging(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirebaseMessaging(context));
  }
}
