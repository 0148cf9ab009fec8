/*
 * Dagger component with a single ScheduleManager binding. The builder takes no modules, so build()
 * and create() both just construct the implementation, which sets up its providers in
 * initialize(). getScheduleManager() reads through a DoubleCheck wrapper around a
 * SwitchingProvider. As a result, the module's provideScheduleManager factory method runs once,
 * and every later call returns that same cached instance.
 */
package com.calravel.pma.feature.pbs.tvss.assembly;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerPbsTvssComponent {
  private DaggerPbsTvssComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static PbsTvssComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public PbsTvssComponent build() {
      return new PbsTvssComponentImpl();
    }
  }

  private static final class PbsTvssComponentImpl implements PbsTvssComponent {
    /**
     * Self reference handed to SwitchingProvider so each binding can reach the component's other
     * providers through it.
     */
    private final PbsTvssComponentImpl pbsTvssComponentImpl = this;

    private Provider<ScheduleManager> provideScheduleManagerProvider;

    private PbsTvssComponentImpl() {

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck memoizes the first result, making ScheduleManager a single instance per
      // component object.
      this.provideScheduleManagerProvider = DoubleCheck.provider(new SwitchingProvider<ScheduleManager>(pbsTvssComponentImpl, 0));
    }

    @Override
    public ScheduleManager getScheduleManager() {
      return provideScheduleManagerProvider.get();
    }

    /**
     * One provider class serves every binding, picking the binding by id.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final PbsTvssComponentImpl pbsTvssComponentImpl;

      private final int id;

      SwitchingProvider(PbsTvssComponentImpl pbsTvssComponentImpl, int id) {
        this.pbsTvssComponentImpl = pbsTvssComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.calravel.pma.feature.pbs.tvss.ScheduleManager 
          return (T) PbsTvssModule_ProvideScheduleManagerFactory.provideScheduleManager();

          // Reached only if a SwitchingProvider is created with an id that has no case above.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
