/*
 * Declares the hook through which the injection component fills in MediaService's dependencies.
 */
package com.calravel.pma.feature.player.service.media3;

public interface MediaService_GeneratedInjector {
  void injectMediaService(MediaService mediaService);
}
