/*
 * Dagger factory for ShareLiveNavigationHandler. create() returns one shared factory, while get()
 * and newInstance() build a new handler on each call.
 */
package com.calravel.pma.feature.share.view;

import dagger.internal.Factory;

/**
 * Creates a new ShareLiveNavigationHandler on every get(); it takes no dependencies.
 */
public final class ShareLiveNavigationHandler_Factory implements Factory<ShareLiveNavigationHandler> {
  @Override
  public ShareLiveNavigationHandler get() {
    return newInstance();
  }

  public static ShareLiveNavigationHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ShareLiveNavigationHandler newInstance() {
    return new ShareLiveNavigationHandler();
  }

  /**
   * The holder class is loaded on the first create(), so the shared factory is built once, lazily.
   */
  private static final class InstanceHolder {
    private static final ShareLiveNavigationHandler_Factory INSTANCE = new ShareLiveNavigationHandler_Factory();
  }
}
