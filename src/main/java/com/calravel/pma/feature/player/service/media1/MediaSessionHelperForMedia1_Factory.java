/*
 * Factory for MediaSessionHelperForMedia1 that builds each instance from a Context provider and a
 * MediaSessionHelper provider.
 */
package com.calravel.pma.feature.player.service.media1;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * @noinspection KotlinInternal
 */
@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "KotlinInternal",
    "unchecked",
    "rawtypes"
})
public final class MediaSessionHelperForMedia1_Factory implements Factory<MediaSessionHelperForMedia1> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaSessionHelper> implProvider;

  public MediaSessionHelperForMedia1_Factory(Provider<Context> contextProvider,
      Provider<MediaSessionHelper> implProvider) {
    this.contextProvider = contextProvider;
    this.implProvider = implProvider;
  }

  @Override
  public MediaSessionHelperForMedia1 get() {
    // Each get asks both providers again and constructs a new helper.
    return newInstance(contextProvider.get(), implProvider.get());
  }

  public static MediaSessionHelperForMedia1_Factory create(Provider<Context> contextProvider,
      Provider<MediaSessionHelper> implProvider) {
    return new MediaSessionHelperForMedia1_Factory(contextProvider, implProvider);
  }

  public static MediaSessionHelperForMedia1 newInstance(Context context,
      Object impl) {
    // The impl argument is typed Object and cast here, so a value that is not a MediaSessionHelper
    // fails with ClassCastException.
    return new MediaSessionHelperForMedia1(context, (MediaSessionHelper) impl);
  }
}
