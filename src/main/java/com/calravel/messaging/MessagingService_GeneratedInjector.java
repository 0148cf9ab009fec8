/*
 * An entry point installed in the service component; Hilt_MessagingService casts the component to
 * this interface to fill MessagingService's fields.
 */
package com.calravel.messaging;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MessagingService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface MessagingService_GeneratedInjector {
  void injectMessagingService(MessagingService messagingService);
}
