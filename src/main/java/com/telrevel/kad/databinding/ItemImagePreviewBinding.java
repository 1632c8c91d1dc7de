/*
 * Binds the item_image_preview cell, a FrameLayout holding the preview image and a remove button.
 * inflate builds the cell from the layout, and bind resolves btnRemove and ivPreview by ID. bind
 * throws if either is absent, so the fields can be read without null checks.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevel.kad.R;

/**
 * Binding for item_image_preview: one picked image with its remove button.
 */
public final class ItemImagePreviewBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, so getRoot gives callers the cell without a cast. bind's cast fails if
   * the layout root changes type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final ImageView ivPreview;

  private ItemImagePreviewBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnRemove, @NonNull ImageView ivPreview) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.ivPreview = ivPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image_preview, parent, false);
    // Adding the cell by hand after an unattached inflate keeps the inflated view the cell root
    // rather than parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagePreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnRemove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      return new ItemImagePreviewBinding((FrameLayout) rootView, btnRemove, ivPreview);
    }
    // Reached only through a break, with id set to the missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
