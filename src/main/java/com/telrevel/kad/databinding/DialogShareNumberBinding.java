/*
 * Binds the share-number dialog layout to six typed fields under a FrameLayout root: two
 * MaterialButtons, a TextInputLayout with its TextInputEditText, and two TextViews. Callers reach
 * bind either directly with an already inflated view or through inflate. bind resolves each ID in
 * turn and builds the binding only when all six are found; otherwise it throws a
 * NullPointerException that names the first absent ID.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;

public final class DialogShareNumberBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final TextInputEditText etPhoneNumber;

  @NonNull
  public final TextInputLayout tilPhoneNumber;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  private DialogShareNumberBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnShare,
      @NonNull TextInputEditText etPhoneNumber, @NonNull TextInputLayout tilPhoneNumber,
      @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnShare = btnShare;
    this.etPhoneNumber = etPhoneNumber;
    this.tilPhoneNumber = tilPhoneNumber;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to derive the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_share_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareNumberBinding bind(@NonNull View rootView) {
    int id;
    // IDs are checked in field order and the block is left at the first null, so if both tvMessage
    // and tvTitle are absent the exception reports tvMessage.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      // findChildViewById returns a generic type, so a view with this ID that is not a
      // TextInputEditText fails with ClassCastException here rather than reaching the null check.
      TextInputEditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tilPhoneNumber;
      TextInputLayout tilPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be this layout's FrameLayout root; any other view type
      // throws ClassCastException even when all six children were found.
      return new DialogShareNumberBinding((FrameLayout) rootView, btnCancel, btnShare, etPhoneNumber,
          tilPhoneNumber, tvMessage, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
