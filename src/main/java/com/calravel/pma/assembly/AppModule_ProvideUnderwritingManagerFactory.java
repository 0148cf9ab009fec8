package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.component.UnderwritingManager;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's UnderwritingManager binding: the graph calls its static method.
 */
public final class AppModule_ProvideUnderwritingManagerFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideUnderwritingManagerFactory() {
  }

  /**
   * A null UnderwritingManager from the module is rejected with a NullPointerException.
   */
  public static UnderwritingManager provideUnderwritingManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUnderwritingManager(context));
  }
}
