/*
 * Dagger factory for AccountDeletionManagerImpl. On each get() it pulls the model, a
 * RemoteFileStorage, the settings provider, the RBM API and a context from their providers, then
 * passes them to the constructor in that order.
 */
package com.calravel.pma.feature.main.gateway;

import android.content.Context;

import com.calravel.configuration.SettingsProvider;
import com.calravel.model.Model;
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage;
import com.calravel.rbm.RbmApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountDeletionManagerImpl_Factory implements Factory<AccountDeletionManagerImpl> {
  private final Provider<Model> modelProvider;

  private final Provider<RemoteFileStorage> uploaderProvider;

  private final Provider<SettingsProvider> settingsProvider;

  private final Provider<RbmApi> rbmApiProvider;

  private final Provider<Context> contextProvider;

  public AccountDeletionManagerImpl_Factory(Provider<Model> modelProvider,
      Provider<RemoteFileStorage> uploaderProvider, Provider<SettingsProvider> settingsProvider,
      Provider<RbmApi> rbmApiProvider, Provider<Context> contextProvider) {
    this.modelProvider = modelProvider;
    this.uploaderProvider = uploaderProvider;
    this.settingsProvider = settingsProvider;
    this.rbmApiProvider = rbmApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountDeletionManagerImpl get() {
    // Providers are resolved left to right, so if one of them throws, the later ones are never
    // asked and no manager is built.
    return newInstance(modelProvider.get(), uploaderProvider.get(), settingsProvider.get(), rbmApiProvider.get(), contextProvider.get());
  }

  /**
   * Only stores the five providers; nothing is resolved until get() is called.
   */
  public static AccountDeletionManagerImpl_Factory create(Provider<Model> modelProvider,
      Provider<RemoteFileStorage> uploaderProvider,
      Provider<SettingsProvider> settingsProvider, Provider<RbmApi> rbmApiProvider,
      Provider<Context> contextProvider) {
    return new AccountDeletionManagerImpl_Factory(modelProvider, uploaderProvider, settingsProvider, rbmApiProvider, contextProvider);
  }

  /**
   * Static helper that component code can call with dependencies it has already resolved, skipping
   * the providers entirely.
   */
  public static AccountDeletionManagerImpl newInstance(Model model, RemoteFileStorage uploader,
      SettingsProvider settingsProvider, RbmApi rbmApi, Context context) {
    return new AccountDeletionManagerImpl(model, uploader, settingsProvider, rbmApi, context);
  }
}
