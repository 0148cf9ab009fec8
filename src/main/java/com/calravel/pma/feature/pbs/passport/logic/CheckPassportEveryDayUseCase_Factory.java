/*
 * Dagger factory for CheckPassportEveryDayUseCase, which needs five collaborators: settings, the
 * Mvault store, the passport manager, the upgrade-to-PID use case and the logout use case. The
 * factory stores only providers and resolves all five inside get(), so each call builds a new use
 * case with whatever instances those providers return at that moment. create() builds the factory
 * from providers, and newInstance() is the single place that calls the use case constructor, so
 * get() and direct callers share the same argument order.
 */
package com.calravel.pma.feature.pbs.passport.logic;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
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
public final class CheckPassportEveryDayUseCase_Factory implements Factory<CheckPassportEveryDayUseCase> {
  private final Provider<SettingsProvider> settingsProvider;

  private final Provider<MvaultImpl> mvaultProvider;

  private final Provider<PbsPassportManager> pbsPassportManagerProvider;

  private final Provider<UpgradeToPidUseCase> upgradeToPidUseCaseProvider;

  private final Provider<PbsLogoutUseCase> pbsLogoutUseCaseProvider;

  // Providers are stored unresolved, so building the factory never triggers creation of any
  // dependency.
  public CheckPassportEveryDayUseCase_Factory(Provider<SettingsProvider> settingsProvider,
      Provider<MvaultImpl> mvaultProvider, Provider<PbsPassportManager> pbsPassportManagerProvider,
      Provider<UpgradeToPidUseCase> upgradeToPidUseCaseProvider,
      Provider<PbsLogoutUseCase> pbsLogoutUseCaseProvider) {
    this.settingsProvider = settingsProvider;
    this.mvaultProvider = mvaultProvider;
    this.pbsPassportManagerProvider = pbsPassportManagerProvider;
    this.upgradeToPidUseCaseProvider = upgradeToPidUseCaseProvider;
    this.pbsLogoutUseCaseProvider = pbsLogoutUseCaseProvider;
  }

  @Override
  public CheckPassportEveryDayUseCase get() {
    // Arguments are resolved left to right in constructor order; if a use case parameter is added
    // or reordered, this call, create() and newInstance() must all change together.
    return newInstance(settingsProvider.get(), mvaultProvider.get(), pbsPassportManagerProvider.get(), upgradeToPidUseCaseProvider.get(), pbsLogoutUseCaseProvider.get());
  }

  public static CheckPassportEveryDayUseCase_Factory create(
      Provider<SettingsProvider> settingsProvider, Provider<MvaultImpl> mvaultProvider,
      Provider<PbsPassportManager> pbsPassportManagerProvider,
      Provider<UpgradeToPidUseCase> upgradeToPidUseCaseProvider,
      Provider<PbsLogoutUseCase> pbsLogoutUseCaseProvider) {
    return new CheckPassportEveryDayUseCase_Factory(settingsProvider, mvaultProvider, pbsPassportManagerProvider, upgradeToPidUseCaseProvider, pbsLogoutUseCaseProvider);
  }

  public static CheckPassportEveryDayUseCase newInstance(SettingsProvider settingsProvider,
      MvaultImpl mvault, PbsPassportManager pbsPassportManager,
      UpgradeToPidUseCase upgradeToPidUseCase, PbsLogoutUseCase pbsLogoutUseCase) {
    return new CheckPassportEveryDayUseCase(settingsProvider, mvault, pbsPassportManager, upgradeToPidUseCase, pbsLogoutUseCase);
  }
}
