/*
 * Injects the mediaSessionHelper field of MediaService, fetching a value from the provider on each
 * injectMembers call.
 */
package com.calravel.pma.feature.player.service.media1;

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

  @InjectedFieldSignature("com.calravel.pma.feature.player.service.media1.MediaService.mediaSessionHelper")
  public static void injectMediaSessionHelper(MediaService instance,
      Object mediaSessionHelper) {
    // The static injector takes Object and casts it, so passing anything other than a
    // MediaSessionHelper fails with ClassCastException at this assignment.
    instance.mediaSessionHelper = (MediaSessionHelper) mediaSessionHelper;
  }
}
