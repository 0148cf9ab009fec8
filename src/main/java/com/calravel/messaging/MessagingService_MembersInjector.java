/*
 * Sets MessagingService's cloudMessaging field from a Provider. injectMembers takes one
 * CloudMessaging from the provider on each call and writes it through the static
 * injectCloudMessaging, which can also be called with a ready instance. create only wraps the
 * provider.
 */
package com.calravel.messaging;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessagingService_MembersInjector implements MembersInjector<MessagingService> {
  private final Provider<CloudMessaging> cloudMessagingProvider;

  public MessagingService_MembersInjector(Provider<CloudMessaging> cloudMessagingProvider) {
    this.cloudMessagingProvider = cloudMessagingProvider;
  }

  public static MembersInjector<MessagingService> create(
      Provider<CloudMessaging> cloudMessagingProvider) {
    return new MessagingService_MembersInjector(cloudMessagingProvider);
  }

  @Override
  public void injectMembers(MessagingService instance) {
    injectCloudMessaging(instance, cloudMessagingProvider.get());
  }

  public static void injectCloudMessaging(MessagingService instance,
      CloudMessaging cloudMessaging) {
    // A direct field write, so the field must be visible to this package.
    instance.cloudMessaging = cloudMessaging;
  }
}
