/*
 * Fills in MediaService's mediaSessionHelper field on an instance that already exists. Each
 * injectMembers call takes one helper from the provider and assigns it through the static
 * injectMediaSessionHelper. That method writes the field directly, so the field must stay visible
 * from this package.
 */
package com.calravel.pma.feature.player.service.media3;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaService_MembersInjector implements MembersInjector<MediaService> {
  private final Provider<MediaSessionHelper> mediaSessionHelperProvider;

  public MediaService_MembersInjector(Provider<MediaSessionHelper> mediaSessionHelperProvider) {
    this.mediaSessionHelperProvider = mediaSessionHelperProvider;
  }

  public static MembersInjector<MediaService> create(
      Provider<MediaSessionHelper> mediaSessionHelperProvider) {
    return new MediaService_MembersInjector(mediaSessionHelperProvider);
  }

  @Override
  public void injectMembers(MediaService instance) {
    injectMediaSessionHelper(instance, mediaSessionHelperProvider.get());
  }

  public static void injectMediaSessionHelper(MediaService instance,
      MediaSessionHelper mediaSessionHelper) {
    // Overwrites any earlier value, so injecting twice replaces the helper.
    instance.mediaSessionHelper = mediaSessionHelper;
  }
}
