/*
 * Collects the views of the profile editing screen from the fragment_edit_profile layout into one
 * object of final, typed references. The inflate methods build the view tree and pass its root to
 * bind. bind looks up 11 child views by id, casts the root to LinearLayout, and throws on the
 * first view it cannot find.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

/**
 * The constructor is private, so instances come only from inflate or bind, after all views are
 * found.
 */
public final class FragmentEditProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAvatar;

  @NonNull
  public final MaterialButton btnDone;

  /**
   * Each edit field has a matching TextInputLayout field, and every one of them is looked up and
   * required separately in bind.
   */
  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etNewPassword;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilNewPassword;

  @NonNull
  public final TextInputLayout tilUsername;

  /**
   * The constructor stores the references unchecked, relying on bind having rejected any null
   * before calling it.
   */
  private FragmentEditProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAvatar,
      @NonNull MaterialButton btnDone, @NonNull TextInputEditText etEmail,
      @NonNull TextInputEditText etNewPassword, @NonNull TextInputEditText etUsername,
      @NonNull ShapeableImageView ivAvatar, @NonNull KenyaDotsLoaderView progressBar,
      @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilNewPassword,
      @NonNull TextInputLayout tilUsername) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAvatar = btnChangeAvatar;
    this.btnDone = btnDone;
    this.etEmail = etEmail;
    this.etNewPassword = etNewPassword;
    this.etUsername = etUsername;
    this.ivAvatar = ivAvatar;
    this.progressBar = progressBar;
    this.tilEmail = tilEmail;
    this.tilNewPassword = tilNewPassword;
    this.tilUsername = tilUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned root has no parent-derived layout params and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gets layout params matched to the parent, while attaching is left
    // to the explicit addView below. That addView needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so at a break it holds the first missing id in check order. If
    // btnDone and tilEmail were both missing, the error would name btnDone, the third check.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeAvatar;
      ImageButton btnChangeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAvatar == null) {
        break missingId;
      }

      id = R.id.btnDone;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      TextInputEditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilNewPassword;
      TextInputLayout tilNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilNewPassword == null) {
        break missingId;
      }

      id = R.id.tilUsername;
      TextInputLayout tilUsername = ViewBindings.findChildViewById(rootView, id);
      if (tilUsername == null) {
        break missingId;
      }

      // Reached only after all 11 views were found. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new FragmentEditProfileBinding((LinearLayout) rootView, btnBack, btnChangeAvatar,
          btnDone, etEmail, etNewPassword, etUsername, ivAvatar, progressBar, tilEmail,
          tilNewPassword, tilUsername);
    }
    // Turns the failing int id into its resource name for the exception message.
    // Resources.NotFoundException is thrown instead for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
