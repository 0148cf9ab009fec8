/*
 * Dagger factory for UpgradeToPidUseCase, built from settings and the Mvault store. get() resolves
 * both providers on each call and passes them to newInstance, which calls the constructor
 * directly. create() only wraps the providers, so nothing is built until get() runs.
 */
package com.calravel.pma.feature.pbs.passport.logic;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpgradeToPidUseCase_Factory implements Factory<UpgradeToPidUseCase> {
  private final Provider<SettingsProvider> settingsProvider;

  private final Provider<MvaultImpl> mvaultProvider;

  public UpgradeToPidUseCase_Factory(Provider<SettingsProvider> settingsProvider,
      Provider<MvaultImpl> mvaultProvider) {
    this.settingsProvider = settingsProvider;
    this.mvaultProvider = mvaultProvider;
  }

  @Override
  public UpgradeToPidUseCase get() {
    // Settings are resolved before the Mvault store, matching the constructor's parameter order.
    return newInstance(settingsProvider.get(), mvaultProvider.get());
  }

  public static UpgradeToPidUseCase_Factory create(Provider<SettingsProvider> settingsProvider,
      Provider<MvaultImpl> mvaultProvider) {
    return new UpgradeToPidUseCase_Factory(settingsProvider, mvaultProvider);
  }

  public static UpgradeToPidUseCase newInstance(SettingsProvider settingsProvider,
      MvaultImpl mvault) {
    return new UpgradeToPidUseCase(settingsProvider, mvault);
  }
}
