/*
 * Fills a LoginActivity's injected fields from eight providers that are stored at construction.
 * injectMembers first sets the three fields inherited from BaseActivity through that class's
 * injector. It then sets the five LoginActivity fields through the static setters below, which
 * assign package-visible fields directly. The static setters can also be called on their own with
 * ready-made values.
 */
package com.calravel.pma.feature.pbs.passport;

import com.calravel.app.BaseActivity_MembersInjector;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl;
import com.calravel.pma.feature.pbs.auth.logic.PbsLoginUseCase;
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase;
import com.calravel.pma.feature.pbs.passport.logic.CheckMvaultUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  // There is one provider per injected field, and each is asked for a value on every injectMembers
  // call, so whether instances are shared depends on the provider's scope.
  private final Provider<AlarmService> alarmServiceProvider;

  private final Provider<MetricsModel> metricsModelProvider;

  private final Provider<Model> modelProvider;

  private final Provider<PbsPassportManager> pbsPassportManagerProvider;

  private final Provider<PbsSsoApiImpl> pbsSsoApiImplProvider;

  private final Provider<PbsLogoutUseCase> pbsLogoutUseCaseProvider;

  private final Provider<PbsLoginUseCase> pbsLoginUseCaseProvider;

  private final Provider<CheckMvaultUseCase> checkMvaultUseCaseProvider;

  // Stores the providers without calling them; nothing is resolved until injectMembers runs.
  public LoginActivity_MembersInjector(Provider<AlarmService> alarmServiceProvider,
      Provider<MetricsModel> metricsModelProvider, Provider<Model> modelProvider,
      Provider<PbsPassportManager> pbsPassportManagerProvider,
      Provider<PbsSsoApiImpl> pbsSsoApiImplProvider,
      Provider<PbsLogoutUseCase> pbsLogoutUseCaseProvider,
      Provider<PbsLoginUseCase> pbsLoginUseCaseProvider,
      Provider<CheckMvaultUseCase> checkMvaultUseCaseProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
    this.metricsModelProvider = metricsModelProvider;
    this.modelProvider = modelProvider;
    this.pbsPassportManagerProvider = pbsPassportManagerProvider;
    this.pbsSsoApiImplProvider = pbsSsoApiImplProvider;
    this.pbsLogoutUseCaseProvider = pbsLogoutUseCaseProvider;
    this.pbsLoginUseCaseProvider = pbsLoginUseCaseProvider;
    this.checkMvaultUseCaseProvider = checkMvaultUseCaseProvider;
  }

  // Equivalent to calling the constructor with the same eight providers in the same order.
  public static MembersInjector<LoginActivity> create(
      Provider<AlarmService> alarmServiceProvider, Provider<MetricsModel> metricsModelProvider,
      Provider<Model> modelProvider, Provider<PbsPassportManager> pbsPassportManagerProvider,
      Provider<PbsSsoApiImpl> pbsSsoApiImplProvider,
      Provider<PbsLogoutUseCase> pbsLogoutUseCaseProvider,
      Provider<PbsLoginUseCase> pbsLoginUseCaseProvider,
      Provider<CheckMvaultUseCase> checkMvaultUseCaseProvider) {
    return new LoginActivity_MembersInjector(alarmServiceProvider, metricsModelProvider, modelProvider, pbsPassportManagerProvider, pbsSsoApiImplProvider, pbsLogoutUseCaseProvider, pbsLoginUseCaseProvider, checkMvaultUseCaseProvider);
  }

  // Base-class fields are set before subclass fields, and each get() runs once per call, so a
  // provider that throws leaves the remaining fields unset.
  @Override
  public void injectMembers(LoginActivity instance) {
    // Inherited fields go through BaseActivity_MembersInjector; the setters in this class cover
    // only the fields of LoginActivity.
    BaseActivity_MembersInjector.injectAlarmService(instance, alarmServiceProvider.get());
    BaseActivity_MembersInjector.injectMetricsModel(instance, metricsModelProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, modelProvider.get());
    // These five calls set LoginActivity's own fields, each value taken from its provider at this
    // point.
    injectPbsPassportManager(instance, pbsPassportManagerProvider.get());
    injectPbsSsoApiImpl(instance, pbsSsoApiImplProvider.get());
    injectPbsLogoutUseCase(instance, pbsLogoutUseCaseProvider.get());
    injectPbsLoginUseCase(instance, pbsLoginUseCaseProvider.get());
    injectCheckMvaultUseCase(instance, checkMvaultUseCaseProvider.get());
  }

  // Plain field assignment with no null check, so a null value is stored as given.
  public static void injectPbsPassportManager(LoginActivity instance,
      PbsPassportManager pbsPassportManager) {
    instance.pbsPassportManager = pbsPassportManager;
  }

  public static void injectPbsSsoApiImpl(LoginActivity instance, PbsSsoApiImpl pbsSsoApiImpl) {
    instance.pbsSsoApiImpl = pbsSsoApiImpl;
  }

  public static void injectPbsLogoutUseCase(LoginActivity instance,
      PbsLogoutUseCase pbsLogoutUseCase) {
    instance.pbsLogoutUseCase = pbsLogoutUseCase;
  }

  public static void injectPbsLoginUseCase(LoginActivity instance,
      PbsLoginUseCase pbsLoginUseCase) {
    instance.pbsLoginUseCase = pbsLoginUseCase;
  }

  public static void injectCheckMvaultUseCase(LoginActivity instance,
      CheckMvaultUseCase checkMvaultUseCase) {
    instance.checkMvaultUseCase = checkMvaultUseCase;
  }
}
