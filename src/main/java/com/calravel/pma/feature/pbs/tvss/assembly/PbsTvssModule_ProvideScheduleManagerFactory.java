/*
 * Returns the ScheduleManager made by PbsTvssModule.INSTANCE and throws a NullPointerException if
 * that is null. get() only forwards to the static provideScheduleManager(). create() returns one
 * shared, stateless factory from a nested holder class, which is initialized on first use.
 */
package com.calravel.pma.feature.pbs.tvss.assembly;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies ScheduleManager through PbsTvssModule.INSTANCE; the component's DoubleCheck keeps one.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PbsTvssModule_ProvideScheduleManagerFactory implements Factory<ScheduleManager> {
  @Override
  public ScheduleManager get() {
    return provideScheduleManager();
  }

  public static PbsTvssModule_ProvideScheduleManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScheduleManager provideScheduleManager() {
    return Preconditions.checkNotNullFromProvides(PbsTvssModule.INSTANCE.provideScheduleManager());
  }

  private static final class InstanceHolder {
    private static final PbsTvssModule_ProvideScheduleManagerFactory INSTANCE = new PbsTvssModule_ProvideScheduleManagerFactory();
  }
}
