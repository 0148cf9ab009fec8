/*
 * Dagger factory that obtains the RemoteFileStorage for account deletion from MainModule. It feeds
 * the module the context and a GoogleCloudFileStorage configuration, both fetched from providers
 * on every get() call.
 */
package com.calravel.pma.feature.main.assembly;

import android.content.Context;

import com.calravel.pma.core.remotefilestorage.GoogleCloudFileStorage;
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_RemoteFileStorageAccountDeletionFactory implements Factory<RemoteFileStorage> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigProvider;

  public MainModule_RemoteFileStorageAccountDeletionFactory(MainModule module,
      Provider<Context> contextProvider,
      Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.googleCloudFileStorageConfigProvider = googleCloudFileStorageConfigProvider;
  }

  @Override
  public RemoteFileStorage get() {
    // Both providers are queried in argument order before the module runs, so a failure in either
    // one stops construction.
    return remoteFileStorageAccountDeletion(module, contextProvider.get(), googleCloudFileStorageConfigProvider.get());
  }

  public static MainModule_RemoteFileStorageAccountDeletionFactory create(MainModule module,
      Provider<Context> contextProvider,
      Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigProvider) {
    return new MainModule_RemoteFileStorageAccountDeletionFactory(module, contextProvider, googleCloudFileStorageConfigProvider);
  }

  /**
   * This static form lets component code call the module method directly, with no factory
   * instance.
   */
  public static RemoteFileStorage remoteFileStorageAccountDeletion(MainModule instance,
      Context context, GoogleCloudFileStorage.Config googleCloudFileStorageConfig) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so this
    // factory never hands out a null storage.
    return Preconditions.checkNotNullFromProvides(instance.remoteFileStorageAccountDeletion(context, googleCloudFileStorageConfig));
  }
}
