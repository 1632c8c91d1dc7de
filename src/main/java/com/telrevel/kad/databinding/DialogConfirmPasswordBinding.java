/*
 * Wraps the password confirmation dialog layout: a CardView root holding two MaterialButtons, a
 * TextInputEditText and its TextInputLayout. inflate builds the layout and calls bind, and bind
 * resolves the four views in order and throws on the first one missing. Only a fully resolved set
 * reaches the private constructor, so every field of an instance is non-null.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;

public final class DialogConfirmPasswordBinding implements ViewBinding {
  /**
   * Unlike the frame- and linear-rooted bindings, this root is a CardView, and getRoot returns it
   * with that type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  /**
   * The edit text and its input layout have their own IDs and are checked separately. Removing
   * either from the layout makes bind throw even if the other is present.
   */
  @NonNull
  public final TextInputEditText etCurrentPassword;

  @NonNull
  public final TextInputLayout tilCurrentPassword;

  private DialogConfirmPasswordBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm,
      @NonNull TextInputEditText etCurrentPassword, @NonNull TextInputLayout tilCurrentPassword) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.etCurrentPassword = etCurrentPassword;
    this.tilCurrentPassword = tilCurrentPassword;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the same as inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the card itself. The optional attach happens afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_confirm_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmPasswordBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // The order is btnCancel, btnConfirm, etCurrentPassword, tilCurrentPassword. If both buttons
      // are missing, the message names btnCancel.
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.etCurrentPassword;
      TextInputEditText etCurrentPassword = ViewBindings.findChildViewById(rootView, id);
      if (etCurrentPassword == null) {
        break missingId;
      }

      id = R.id.tilCurrentPassword;
      TextInputLayout tilCurrentPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilCurrentPassword == null) {
        break missingId;
      }

      // The root must be a CardView for this cast to succeed.
      return new DialogConfirmPasswordBinding((CardView) rootView, btnCancel, btnConfirm,
          etCurrentPassword, tilCurrentPassword);
    }
    // id still holds the ID whose lookup returned null, and its resource name makes up the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
