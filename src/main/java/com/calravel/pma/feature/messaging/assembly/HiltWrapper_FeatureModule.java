package com.calravel.pma.feature.messaging.assembly;

import dagger.Module;

/**
 * Pulls the FeatureModule bindings into the Hilt graph.
 */
@Module(includes = FeatureModule.class)
public final class HiltWrapper_FeatureModule {
}
