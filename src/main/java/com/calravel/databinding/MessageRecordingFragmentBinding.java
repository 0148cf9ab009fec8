/*
 * Binds the message recording screen: seven plain views plus two nested
 * MessageRecordingButtonBinding instances for the replay and send controls. bind looks them up in
 * field order and stops at the first one missing. For each control it first finds the included
 * root view and then binds its icon and text, so a failure inside either control surfaces as that
 * control's own error. All fields are final and set once in the private constructor.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.messagerecording.view.AnimationView;

/**
 * The message recording screen.
 */
public final class MessageRecordingFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView question;

  /**
   * Typed as the app's AnimationView, so the view under top must be that class or bind throws a
   * ClassCastException.
   */
  @NonNull
  public final AnimationView top;

  @NonNull
  public final ImageView recIv;

  @NonNull
  public final TextView audioRecordModeSwitch;

  @NonNull
  public final TextView videoRecordModeSwitch;

  @NonNull
  public final TextView openVideoFromGallery;

  /**
   * A nested binding rather than a view; the included control's root is reached through
   * replay.getRoot().
   */
  @NonNull
  public final MessageRecordingButtonBinding replay;

  @NonNull
  public final MessageRecordingButtonBinding send;

  @NonNull
  public final TextView disclaimer;

  private MessageRecordingFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView question, @NonNull AnimationView top, @NonNull ImageView recIv, @NonNull TextView audioRecordModeSwitch, @NonNull TextView videoRecordModeSwitch, @NonNull TextView openVideoFromGallery, @NonNull MessageRecordingButtonBinding replay, @NonNull MessageRecordingButtonBinding send, @NonNull TextView disclaimer) {
    this.rootView = rootView;
    this.question = question;
    this.top = top;
    this.recIv = recIv;
    this.audioRecordModeSwitch = audioRecordModeSwitch;
    this.videoRecordModeSwitch = videoRecordModeSwitch;
    this.openVideoFromGallery = openVideoFromGallery;
    this.replay = replay;
    this.send = send;
    this.disclaimer = disclaimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_recording_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageRecordingFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.question;
      TextView question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      id = R.id.top;
      AnimationView top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.rec_iv;
      ImageView recIv = ViewBindings.findChildViewById(rootView, id);
      if (recIv == null) {
        break missingId;
      }

      id = R.id.audio_record_mode_switch;
      TextView audioRecordModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioRecordModeSwitch == null) {
        break missingId;
      }

      id = R.id.video_record_mode_switch;
      TextView videoRecordModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (videoRecordModeSwitch == null) {
        break missingId;
      }

      id = R.id.open_video_from_gallery;
      TextView openVideoFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (openVideoFromGallery == null) {
        break missingId;
      }

      // Found as a plain View because it is only the root of the included button layout; its
      // children are bound in the next step.
      id = R.id.replay;
      View replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }
      // The replay control is bound here, before send is even looked up. A missing icon or text
      // inside replay therefore throws from the nested bind with that child's name, and send is
      // never checked.
      MessageRecordingButtonBinding binding_replay = MessageRecordingButtonBinding.bind(replay);

      id = R.id.send;
      View send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }
      // Same two-stage binding as replay. Each nested bind searches only below its own root, so
      // the two controls can reuse the same child ids.
      MessageRecordingButtonBinding binding_send = MessageRecordingButtonBinding.bind(send);

      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      // Only reached when all nine lookups and both nested binds have succeeded; the root must be
      // a LinearLayout for the cast.
      return new MessageRecordingFragmentBinding((LinearLayout) rootView, question, top, recIv, audioRecordModeSwitch, videoRecordModeSwitch, openVideoFromGallery, binding_replay, binding_send, disclaimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
