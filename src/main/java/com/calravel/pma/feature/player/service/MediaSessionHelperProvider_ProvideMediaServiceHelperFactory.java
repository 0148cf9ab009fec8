/*
 * Builds a MediaSessionHelper for the dependency graph. It calls the module's
 * provideMediaServiceHelper with an application Context and a MediaSessionHelperForMedia1, both
 * taken from providers each time get runs.
 */
package com.calravel.pma.feature.player.service;

import android.content.Context;

import com.calravel.pma.feature.player.service.media1.MediaSessionHelperForMedia1;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Records that the Context this factory asks for carries the ApplicationContext qualifier.
 */
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaSessionHelperProvider_ProvideMediaServiceHelperFactory implements Factory<MediaSessionHelper> {
  private final MediaSessionHelperProvider module;

  private final Provider<Context> contextProvider;

  private final Provider<MediaSessionHelperForMedia1> implM1Provider;

  public MediaSessionHelperProvider_ProvideMediaServiceHelperFactory(
      MediaSessionHelperProvider module, Provider<Context> contextProvider,
      Provider<MediaSessionHelperForMedia1> implM1Provider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.implM1Provider = implM1Provider;
  }

  @Override
  public MediaSessionHelper get() {
    // Each get asks both providers again and calls the module anew; this factory holds no result
    // between calls.
    return provideMediaServiceHelper(module, contextProvider.get(), implM1Provider.get());
  }

  // Lets the graph build the factory from a module and two providers without calling the
  // constructor itself.
  public static MediaSessionHelperProvider_ProvideMediaServiceHelperFactory create(
      MediaSessionHelperProvider module, Provider<Context> contextProvider,
      Provider<MediaSessionHelperForMedia1> implM1Provider) {
    return new MediaSessionHelperProvider_ProvideMediaServiceHelperFactory(module, contextProvider, implM1Provider);
  }

  public static MediaSessionHelper provideMediaServiceHelper(MediaSessionHelperProvider instance,
      Context context, MediaSessionHelperForMedia1 implM1) {
    // A null returned by the module method throws here instead of reaching whoever asked for the
    // helper.
    return Preconditions.checkNotNullFromProvides(instance.provideMediaServiceHelper(context, implM1));
  }
}
