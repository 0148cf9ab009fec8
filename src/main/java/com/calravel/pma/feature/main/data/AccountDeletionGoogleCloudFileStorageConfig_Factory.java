package com.calravel.pma.feature.main.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a new config from the context on every get(); nothing is cached here.
 */
public final class AccountDeletionGoogleCloudFileStorageConfig_Factory implements Factory<AccountDeletionGoogleCloudFileStorageConfig> {
  private final Provider<Context> contextProvider;

  public AccountDeletionGoogleCloudFileStorageConfig_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountDeletionGoogleCloudFileStorageConfig get() {
    return newInstance(contextProvider.get());
  }

  public static AccountDeletionGoogleCloudFileStorageConfig_Factory create(
      Provider<Context> contextProvider) {
    return new AccountDeletionGoogleCloudFileStorageConfig_Factory(contextProvider);
  }

  /**
   * Lets callers build the config directly from a resolved context without a provider.
   */
  public static AccountDeletionGoogleCloudFileStorageConfig newInstance(Context context) {
    return new AccountDeletionGoogleCloudFileStorageConfig(context);
  }
}
