package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pma.feature.registration.entity.RegistrationModelImpl;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's RbmWebApi binding: the graph calls its static method.
 */
public final class AppModule_ProvideRbmWebApiFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideRbmWebApiFactory() {
  }

  /**
   * Arguments follow the module method's order. A null RbmWebApi throws NullPointerException.
   */
  public static RbmWebApi provideRbmWebApi(Context context, RegistrationModelImpl registrationModel) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRbmWebApi(context, registrationModel));
  }
}
