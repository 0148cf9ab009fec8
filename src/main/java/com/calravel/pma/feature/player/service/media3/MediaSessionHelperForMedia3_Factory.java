/*
 * Supplies MediaSessionHelperForMedia3 objects, each wrapping a MediaSessionHelper taken from the
 * held provider when get() is called. create builds the factory around that provider, and
 * newInstance is the one construction step, which callers that already hold a helper can use
 * directly.
 */
package com.calravel.pma.feature.player.service.media3;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaSessionHelperForMedia3_Factory implements Factory<MediaSessionHelperForMedia3> {
  private final Provider<MediaSessionHelper> pmaMediaSessionHelperProvider;

  public MediaSessionHelperForMedia3_Factory(
      Provider<MediaSessionHelper> pmaMediaSessionHelperProvider) {
    this.pmaMediaSessionHelperProvider = pmaMediaSessionHelperProvider;
  }

  @Override
  public MediaSessionHelperForMedia3 get() {
    // Every call creates a new wrapper; whether the inner helper is shared depends on how the
    // provider is scoped.
    return newInstance(pmaMediaSessionHelperProvider.get());
  }

  public static MediaSessionHelperForMedia3_Factory create(
      Provider<MediaSessionHelper> pmaMediaSessionHelperProvider) {
    return new MediaSessionHelperForMedia3_Factory(pmaMediaSessionHelperProvider);
  }

  public static MediaSessionHelperForMedia3 newInstance(
      MediaSessionHelper pmaMediaSessionHelper) {
    return new MediaSessionHelperForMedia3(pmaMediaSessionHelper);
  }
}
