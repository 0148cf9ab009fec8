/*
 * Dagger module that pulls in the MainModuleBindings bindings by including them.
 */
package com.calravel.pma.feature.main.assembly;

@dagger.Module(includes = MainModuleBindings.class)
public final class HiltWrapper_MainModuleBindings {}
