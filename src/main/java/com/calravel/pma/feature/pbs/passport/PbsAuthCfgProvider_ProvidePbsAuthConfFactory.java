/*
 * Dagger factory that builds the PBS auth feature configuration from an Android Context. get()
 * resolves the context from its provider on each call and passes it to the static
 * providePbsAuthConf, which delegates to PbsAuthCfgProvider.INSTANCE and rejects a null result.
 */
package com.calravel.pma.feature.pbs.passport;

import android.content.Context;

import com.calravel.pma.feature.pbs.auth.data.PbsAuthFeatureConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PbsAuthCfgProvider_ProvidePbsAuthConfFactory implements Factory<PbsAuthFeatureConfiguration> {
  private final Provider<Context> contextProvider;

  public PbsAuthCfgProvider_ProvidePbsAuthConfFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PbsAuthFeatureConfiguration get() {
    return providePbsAuthConf(contextProvider.get());
  }

  public static PbsAuthCfgProvider_ProvidePbsAuthConfFactory create(
      Provider<Context> contextProvider) {
    return new PbsAuthCfgProvider_ProvidePbsAuthConfFactory(contextProvider);
  }

  public static PbsAuthFeatureConfiguration providePbsAuthConf(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the provider method returns null,
    // so this factory never hands out null.
    return Preconditions.checkNotNullFromProvides(PbsAuthCfgProvider.INSTANCE.providePbsAuthConf(context));
  }
}
