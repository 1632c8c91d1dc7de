/*
 * Wraps the year picker sheet layout: a LinearLayout root with one RecyclerView. inflate builds
 * the layout and passes its root to bind, which finds the RecyclerView or throws, so an instance
 * always has rvYears set.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevel.kad.R;

public final class BottomSheetYearPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvYears;

  private BottomSheetYearPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvYears) {
    this.rootView = rootView;
    this.rvYears = rvYears;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetYearPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetYearPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_year_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetYearPickerBinding bind(@NonNull View rootView) {
    // With only one view to find, a plain if replaces the labeled break block the other bind
    // methods use, and the error message is the same.
    int id = R.id.rvYears;
    RecyclerView rvYears = ViewBindings.findChildViewById(rootView, id);
    if (rvYears == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This cast throws a ClassCastException if the layout root is not a LinearLayout.
    return new BottomSheetYearPickerBinding((LinearLayout) rootView, rvYears);
  }
}
