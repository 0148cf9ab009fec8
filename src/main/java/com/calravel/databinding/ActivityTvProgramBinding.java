/*
 * Binds the TV program page's layout, whose root is a scroll view, to six typed child fields: two
 * images, three text views and a schedule alarm view. inflate builds the view tree from the layout
 * resource and passes its root to bind. bind looks up each child by id in a fixed order and
 * constructs the binding only when all six are found. The first lookup that returns null stops the
 * chain, so later children are never looked up.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ScheduleAlarmView;

/**
 * Holds the TV program page views; every child is required.
 */
public final class ActivityTvProgramBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ScheduleAlarmView itemAlarm;

  @NonNull
  public final TextView programName;

  @NonNull
  public final ImageView schedule;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  /**
   * Private; bind is the only caller, after every child has been found.
   */
  private ActivityTvProgramBinding(@NonNull ScrollView rootView,
      @NonNull ImageView image,
      @NonNull ScheduleAlarmView itemAlarm,
      @NonNull TextView programName,
      @NonNull ImageView schedule,
      @NonNull TextView text,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.itemAlarm = itemAlarm;
    this.programName = programName;
    this.schedule = schedule;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTvProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTvProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView below does it only when attachToParent is true, so
    // bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.activity_tv_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTvProgramBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // Each step stores the id before searching, so a break leaves id naming exactly the missing
      // child; for example, if item_alarm is absent, id still holds R.id.item_alarm at the throw.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.item_alarm;
      // The lookup's return type is inferred from the variable, so a child with this id but of
      // another view type fails with a class cast error, not the missing-view error.
      ScheduleAlarmView itemAlarm = ViewBindings.findChildViewById(rootView, id);
      if (itemAlarm == null) {
        break missingId;
      }

      id = R.id.program_name;
      TextView programName = ViewBindings.findChildViewById(rootView, id);
      if (programName == null) {
        break missingId;
      }

      id = R.id.schedule;
      ImageView schedule = ViewBindings.findChildViewById(rootView, id);
      if (schedule == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a scroll view fails only after all six
      // children were found.
      return new ActivityTvProgramBinding((ScrollView) rootView, image, itemAlarm, programName, schedule, text, title);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
