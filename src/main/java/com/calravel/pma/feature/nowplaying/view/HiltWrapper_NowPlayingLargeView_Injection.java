package com.calravel.pma.feature.nowplaying.view;

/**
 * Makes NowPlayingLargeView's entry point a supertype of the singleton component, so
 * EntryPointAccessors can hand the application's component out as NowPlayingLargeView.Injection.
 */
@dagger.hilt.EntryPoint
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
public interface HiltWrapper_NowPlayingLargeView_Injection extends NowPlayingLargeView.Injection {}
