/*
 * Dagger factory that obtains the RemoteFileStorage for recordings upload from MainModule. It
 * passes the module the context and a GoogleCloudFileStorage configuration, both resolved from
 * providers on each get() call.
 */
package com.calravel.pma.feature.main.assembly;

import android.content.Context;

import com.calravel.pma.core.remotefilestorage.GoogleCloudFileStorage;
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_RemoteFileStorageRecordingsUploadFactory implements Factory<RemoteFileStorage> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigProvider;

  public MainModule_RemoteFileStorageRecordingsUploadFactory(MainModule module,
      Provider<Context> contextProvider,
      Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.googleCloudFileStorageConfigProvider = googleCloudFileStorageConfigProvider;
  }

  @Override
  public RemoteFileStorage get() {
    // The context is resolved first, then the configuration, and only then is the module asked for
    // the storage.
    return remoteFileStorageRecordingsUpload(module, contextProvider.get(), googleCloudFileStorageConfigProvider.get());
  }

  public static MainModule_RemoteFileStorageRecordingsUploadFactory create(MainModule module,
      Provider<Context> contextProvider,
      Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigProvider) {
    return new MainModule_RemoteFileStorageRecordingsUploadFactory(module, contextProvider, googleCloudFileStorageConfigProvider);
  }

  /**
   * This static variant serves component code that already holds resolved arguments and does not
   * need a factory.
   */
  public static RemoteFileStorage remoteFileStorageRecordingsUpload(MainModule instance,
      Context context, GoogleCloudFileStorage.Config googleCloudFileStorageConfig) {
    // A null returned by the module is turned into a NullPointerException here, so consumers can
    // rely on a non-null storage.
    return Preconditions.checkNotNullFromProvides(instance.remoteFileStorageRecordingsUpload(context, googleCloudFileStorageConfig));
  }
}
