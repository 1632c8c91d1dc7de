/*
 * Wraps the post image viewer dialog layout: a FrameLayout root holding an ImageButton and an
 * ImageView. inflate builds the layout and hands its root to bind, which looks up both views and
 * throws if either is missing. An instance therefore always has both fields bound to the same
 * tree.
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

public final class DialogPostImageViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClosePreview;

  /**
   * This is a plain ImageView lookup, so any view under this ID that is not an ImageView fails on
   * assignment in bind.
   */
  @NonNull
  public final ImageView ivPostImage;

  private DialogPostImageViewerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnClosePreview, @NonNull ImageView ivPostImage) {
    this.rootView = rootView;
    this.btnClosePreview = btnClosePreview;
    this.ivPostImage = ivPostImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPostImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with no parent and attachToParent false, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPostImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned as is. The optional attach happens next and needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.dialog_post_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPostImageViewerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // btnClosePreview is looked up first, so it is the one reported when both views are absent.
      id = R.id.btnClosePreview;
      ImageButton btnClosePreview = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePreview == null) {
        break missingId;
      }

      id = R.id.ivPostImage;
      ImageView ivPostImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPostImage == null) {
        break missingId;
      }

      // This cast requires the layout root to be a FrameLayout.
      return new DialogPostImageViewerBinding((FrameLayout) rootView, btnClosePreview, ivPostImage);
    }
    // Converting id to its resource name gives the message a readable view name rather than an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
