/*
 * Wraps the post action confirmation dialog layout: a FrameLayout root holding two MaterialButtons
 * and two TextViews. inflate builds the layout and passes its root to bind. bind finds the four
 * views in order and throws on the first one missing, so each instance carries all four.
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
import com.telrevel.kad.R;

public final class DialogPostActionConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This has the same btnCancel ID as the password dialog binding, but bind searches only under
   * the root it is given, so the two layouts never resolve each other's buttons.
   */
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * The two TextView parameters share a type, so the order of tvMessage then tvTitle must match
   * the call in bind, or the texts bind to swapped views without any error.
   */
  private DialogPostActionConfirmBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm,
      @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPostActionConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without parent layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPostActionConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params, and addView below does the attaching. That
    // path requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_post_action_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPostActionConfirmBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // If tvMessage and tvTitle are both missing, the error names tvMessage because it is looked
      // up first.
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

      // This cast throws a ClassCastException unless the layout root is a FrameLayout.
      return new DialogPostActionConfirmBinding((FrameLayout) rootView, btnCancel, btnConfirm,
          tvMessage, tvTitle);
    }
    // This line is reached only through a break with id set to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
