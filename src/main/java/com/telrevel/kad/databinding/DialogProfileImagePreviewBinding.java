/*
 * Holds typed references to the views of the profile image preview dialog layout: a FrameLayout
 * root, the btnClosePreview ImageButton and the ivProfilePreview ShapeableImageView. Both inflate
 * overloads lead into bind, which looks up each child by ID and either builds the instance or
 * throws, so a returned binding never holds a null view.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;

public final class DialogProfileImagePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClosePreview;

  @NonNull
  public final ShapeableImageView ivProfilePreview;

  private DialogProfileImagePreviewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnClosePreview, @NonNull ShapeableImageView ivProfilePreview) {
    this.rootView = rootView;
    this.btnClosePreview = btnClosePreview;
    this.ivProfilePreview = ivProfilePreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, so bind
    // receives the FrameLayout, while a non-null parent still supplies the root's layout params.
    // Attaching is then done by hand, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_profile_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the constructor with id still holding the
    // ID that was not found.
    missingId: {
      id = R.id.btnClosePreview;
      ImageButton btnClosePreview = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePreview == null) {
        break missingId;
      }

      id = R.id.ivProfilePreview;
      ShapeableImageView ivProfilePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePreview == null) {
        break missingId;
      }

      return new DialogProfileImagePreviewBinding((FrameLayout) rootView, btnClosePreview,
          ivProfilePreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
