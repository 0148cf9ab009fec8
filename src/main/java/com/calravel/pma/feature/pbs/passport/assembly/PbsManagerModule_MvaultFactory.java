/*
 * Builds an MvaultImpl by pulling a Context from the injected provider and passing it to
 * PbsManagerModule.INSTANCE. get() goes through the static mvault() method, which throws a
 * NullPointerException if the module returns null.
 */
package com.calravel.pma.feature.pbs.passport.assembly;

import android.content.Context;

import com.calravel.pma.feature.pbs.passport.data.MvaultImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies MvaultImpl by passing the provided Context to PbsManagerModule.INSTANCE.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PbsManagerModule_MvaultFactory implements Factory<MvaultImpl> {
  private final Provider<Context> ctxProvider;

  public PbsManagerModule_MvaultFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public MvaultImpl get() {
    // The provider is asked on every get(), and each call asks the module again.
    return mvault(ctxProvider.get());
  }

  public static PbsManagerModule_MvaultFactory create(Provider<Context> ctxProvider) {
    return new PbsManagerModule_MvaultFactory(ctxProvider);
  }

  public static MvaultImpl mvault(Context ctx) {
    return Preconditions.checkNotNullFromProvides(PbsManagerModule.INSTANCE.mvault(ctx));
  }
}
