/*
 * Dagger factory that constructs a MessageRecordingGoogleCloudFileStorageConfig from an injected
 * Context, making a new instance each time get() is called.
 */
package com.calravel.pma.feature.main.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageRecordingGoogleCloudFileStorageConfig_Factory implements Factory<MessageRecordingGoogleCloudFileStorageConfig> {
  private final Provider<Context> contextProvider;

  public MessageRecordingGoogleCloudFileStorageConfig_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MessageRecordingGoogleCloudFileStorageConfig get() {
    // The context is read from its provider on every call, not cached by this factory.
    return newInstance(contextProvider.get());
  }

  public static MessageRecordingGoogleCloudFileStorageConfig_Factory create(
      Provider<Context> contextProvider) {
    return new MessageRecordingGoogleCloudFileStorageConfig_Factory(contextProvider);
  }

  /**
   * Calls the constructor directly, with no null check on the context.
   */
  public static MessageRecordingGoogleCloudFileStorageConfig newInstance(Context context) {
    return new MessageRecordingGoogleCloudFileStorageConfig(context);
  }
}
