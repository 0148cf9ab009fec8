/*
 * Builds the RegistrationModelImpl binding from the RBM API and the settings provider through the
 * AppModule singleton.
 */
package com.calravel.pma.assembly;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.registration.entity.RegistrationModelImpl;
import com.calravel.rbm.RbmApi;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's RegistrationModelImpl binding: the graph calls its static method.
 */
public final class AppModule_ProvideRegistrationModelImplFactory {
  private AppModule_ProvideRegistrationModelImplFactory() {
  }

  /**
   * Returns the concrete type, not an interface; the Model and RbmWebApi factories take this same
   * type as an argument.
   */
  public static RegistrationModelImpl provideRegistrationModelImpl(RbmApi rbmApi, SettingsProvider settingsProvider) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRegistrationModelImpl(rbmApi, settingsProvider));
  }
}
