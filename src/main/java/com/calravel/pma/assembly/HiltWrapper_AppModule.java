package com.calravel.pma.assembly;

/**
 * Pulls every binding declared in AppModule into the graph that installs this wrapper.
 */
@dagger.Module(includes = AppModule.class)
public final class HiltWrapper_AppModule {}
