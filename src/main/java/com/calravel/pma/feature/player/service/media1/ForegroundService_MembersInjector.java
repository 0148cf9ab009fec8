/*
 * Injects the PmaMediaNotificationManager field of ForegroundService from a provider:
 * injectMembers asks the provider for a value and passes it to the static injector, which assigns
 * the package-private field directly.
 */
package com.calravel.pma.feature.player.service.media1;

import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ForegroundService_MembersInjector implements MembersInjector<ForegroundService> {
  private final Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider;

  public ForegroundService_MembersInjector(
      Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider) {
    this.pmaMediaNotificationManagerProvider = pmaMediaNotificationManagerProvider;
  }

  public static MembersInjector<ForegroundService> create(
      Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider) {
    return new ForegroundService_MembersInjector(pmaMediaNotificationManagerProvider);
  }

  @Override
  public void injectMembers(ForegroundService instance) {
    // A value is requested from the provider on every injection, so whether instances are shared
    // depends on how that provider is bound.
    injectPmaMediaNotificationManager(instance, pmaMediaNotificationManagerProvider.get());
  }

  @InjectedFieldSignature("com.calravel.pma.feature.player.service.media1.ForegroundService.pmaMediaNotificationManager")
  public static void injectPmaMediaNotificationManager(ForegroundService instance,
      PmaMediaNotificationManager pmaMediaNotificationManager) {
    instance.pmaMediaNotificationManager = pmaMediaNotificationManager;
  }
}
