package com.calravel.pma.feature.messagerecording.presenter;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.calravel.pma.feature.messagerecording.logic.UploadRecordUseCase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap")
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MessageRecordingViewModel_Factory implements Factory<MessageRecordingViewModel> {
  private final Provider<Context> appProvider;

  private final Provider<UploadRecordUseCase> uploadRecordUseCaseProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MessageRecordingViewModel_Factory(Provider<Context> appProvider,
      Provider<UploadRecordUseCase> uploadRecordUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.appProvider = appProvider;
    this.uploadRecordUseCaseProvider = uploadRecordUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MessageRecordingViewModel get() {
    return newInstance(appProvider.get(), uploadRecordUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static MessageRecordingViewModel_Factory create(Provider<Context> appProvider,
      Provider<UploadRecordUseCase> uploadRecordUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MessageRecordingViewModel_Factory(appProvider, uploadRecordUseCaseProvider, savedStateHandleProvider);
  }

  public static MessageRecordingViewModel newInstance(Context app,
      UploadRecordUseCase uploadRecordUseCase, SavedStateHandle savedStateHandle) {
    return new MessageRecordingViewModel(app, uploadRecordUseCase, savedStateHandle);
  }
}
