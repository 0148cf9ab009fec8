/*
 * Hilt entry point in the service component through which MediaService receives its injected
 * fields.
 */
package com.calravel.pma.feature.player.service.media1;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MediaService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface MediaService_GeneratedInjector {
  void injectMediaService(MediaService mediaService);
}
