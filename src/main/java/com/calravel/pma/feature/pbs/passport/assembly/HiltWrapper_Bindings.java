/*
 * Empty Dagger module that only pulls in the Bindings module.
 */
package com.calravel.pma.feature.pbs.passport.assembly;

import dagger.Module;

@Module(includes = Bindings.class)
public final class HiltWrapper_Bindings {
}
