/*
 * Builds the Model binding by calling the AppModule singleton with eight graph objects, among them
 * the station service, both RBM APIs, the registration model and the cache record DAO.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.configuration.SettingsProvider;
import com.calravel.model.Model;
import com.calravel.pma.StationService;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.registration.entity.RegistrationModelImpl;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's Model binding: the graph calls its static method.
 */
public final class AppModule_ProvideModelFactory {
  private AppModule_ProvideModelFactory() {
  }

  /**
   * The graph must build every argument before this call, so each of these bindings comes first; a
   * null return from the module throws instead of reaching the graph.
   */
  public static Model provideModel(Context context, StationService stationService, RbmWebApi rbmWebApi, RbmApi rbmApi, RegistrationModelImpl registrationModel, CacheRecordDao cacheRecordDao, PbsPassportManager pbsPassportManager, SettingsProvider settingsProvider) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideModel(context, stationService, rbmWebApi, rbmApi, registrationModel, cacheRecordDao, pbsPassportManager, settingsProvider));
  }
}
