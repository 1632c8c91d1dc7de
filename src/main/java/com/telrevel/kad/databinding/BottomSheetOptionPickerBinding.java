/*
 * Wraps the option picker sheet layout: a LinearLayout root holding a RecyclerView and two
 * TextViews. inflate builds the layout, adds it to a parent if asked, and calls bind. bind
 * resolves the three views in order and throws on the first one it cannot find. An instance holds
 * final references tied to the single tree it was bound to.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevel.kad.R;

public final class BottomSheetOptionPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvOptions;

  @NonNull
  public final TextView tvSheetSubtitle;

  @NonNull
  public final TextView tvSheetTitle;

  private BottomSheetOptionPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvOptions, @NonNull TextView tvSheetSubtitle,
      @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.rvOptions = rvOptions;
    this.tvSheetSubtitle = tvSheetSubtitle;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetOptionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // This behaves the same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetOptionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. Attaching, if requested, happens in the next
    // step, so bind always receives the sheet's own root.
    View root = inflater.inflate(R.layout.bottom_sheet_option_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetOptionPickerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // The lookup order is rvOptions, tvSheetSubtitle, tvSheetTitle. When several views are
      // missing, the error reports the earliest one in that order.
      id = R.id.rvOptions;
      RecyclerView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      id = R.id.tvSheetSubtitle;
      TextView tvSheetSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws a ClassCastException.
      return new BottomSheetOptionPickerBinding((LinearLayout) rootView, rvOptions, tvSheetSubtitle,
          tvSheetTitle);
    }
    // getResourceName turns the numeric ID into its package:type/name text, so the message shows a
    // readable name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
