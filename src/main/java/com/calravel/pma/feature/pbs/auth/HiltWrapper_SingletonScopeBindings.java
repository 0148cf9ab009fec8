package com.calravel.pma.feature.pbs.auth;

/**
 * Pulls the SingletonScopeBindings module into the Hilt graph so its bindings are installed.
 */
@dagger.Module(includes = SingletonScopeBindings.class)
public final class HiltWrapper_SingletonScopeBindings {}
