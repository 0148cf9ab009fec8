/*
 * Dagger factory for ShareVideoNavigationHandler. create() returns one shared factory, while get()
 * and newInstance() build a new handler on each call.
 */
package com.calravel.pma.feature.share.view;

import dagger.internal.Factory;

/**
 * Creates a new ShareVideoNavigationHandler on every get(); it takes no dependencies.
 */
public final class ShareVideoNavigationHandler_Factory implements Factory<ShareVideoNavigationHandler> {
  @Override
  public ShareVideoNavigationHandler get() {
    return newInstance();
  }

  public static ShareVideoNavigationHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ShareVideoNavigationHandler newInstance() {
    return new ShareVideoNavigationHandler();
  }

  /**
   * The holder class is loaded on the first create(), so the shared factory is built once and only
   * when first asked for.
   */
  private static final class InstanceHolder {
    private static final ShareVideoNavigationHandler_Factory INSTANCE = new ShareVideoNavigationHandler_Factory();
  }
}
