/*
 * Builds the CloudMessaging binding by handing four graph objects, the optional FirebaseMessaging
 * among them, to the AppModule singleton; the graph calls the static method.
 */
package com.calravel.pma.assembly;

import com.calravel.messaging.CloudMessaging;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.Preconditions;

import java.util.Optional;

/**
 * Dagger factory for AppModule's CloudMessaging binding: the graph calls its static method.
 */
public final class AppModule_ProvideCloudMessagingFactory {
  private AppModule_ProvideCloudMessagingFactory() {
  }

  /**
   * The Optional may be empty; it and the other three arguments pass through unchanged, in the
   * order the module method declares them.
   */
  public static CloudMessaging provideCloudMessaging(Optional<FirebaseMessaging> firebaseMessaging, AppDatabase appDatabase, StationService stationService, PbsPassportManager pbsPassportManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCloudMessaging(firebaseMessaging, appDatabase, stationService, pbsPassportManager));
  }
}
