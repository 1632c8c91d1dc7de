/*
 * Holds typed references to one inflated item_blocked_user row: avatar, username and unblock
 * button under a LinearLayout root. inflate creates the row and passes its root to bind, which
 * requires all three children by id and throws naming the first one absent.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;

/**
 * Binding for item_blocked_user.
 */
public final class ItemBlockedUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUnblock;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final TextView tvUsername;

  private ItemBlockedUserBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnUnblock, @NonNull ShapeableImageView ivAvatar, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnUnblock = btnUnblock;
    this.ivAvatar = ivAvatar;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params; addView attaches, which
    // needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_blocked_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBlockedUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Three lookups in the order btnUnblock, ivAvatar, tvUsername; id holds the one being tried,
    // so if ivAvatar is absent the message names it and tvUsername is never searched.
    missingId: {
      id = R.id.btnUnblock;
      MaterialButton btnUnblock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnblock == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all three exist; the root must be a LinearLayout for this cast.
      return new ItemBlockedUserBinding((LinearLayout) rootView, btnUnblock, ivAvatar, tvUsername);
    }
    // Turns the id into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
