package com.calravel.pma.feature.messagerecording.logic;

import com.calravel.pma.core.remotefilestorage.RemoteFileStorage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UploadRecordUseCase_Factory implements Factory<UploadRecordUseCase> {
  private final Provider<RemoteFileStorage> uploaderProvider;

  public UploadRecordUseCase_Factory(Provider<RemoteFileStorage> uploaderProvider) {
    this.uploaderProvider = uploaderProvider;
  }

  @Override
  public UploadRecordUseCase get() {
    return newInstance(uploaderProvider.get());
  }

  public static UploadRecordUseCase_Factory create(
      Provider<RemoteFileStorage> uploaderProvider) {
    return new UploadRecordUseCase_Factory(uploaderProvider);
  }

  public static UploadRecordUseCase newInstance(RemoteFileStorage uploader) {
    return new UploadRecordUseCase(uploader);
  }
}
