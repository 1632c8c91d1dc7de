/*
 * Gives typed access to the views of the item_notification layout, whose root is a
 * ConstraintLayout. bind searches the root's descendants by id for an image, a LinearLayout, three
 * TextViews and two plain Views, and throws naming the first missing id. The root itself is
 * exposed twice, as getRoot() and as rootItem. Both inflate overloads create the view tree and
 * hand it to bind.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;

public final class ItemNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final LinearLayout layoutContent;

  /**
   * This is the same object as rootView: bind assigns it by casting the root rather than by a
   * lookup.
   */
  @NonNull
  public final ConstraintLayout rootItem;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvPostPreview;

  @NonNull
  public final TextView tvTime;

  /**
   * viewUnread and viewUnreadBg are declared as plain View, so the layout may use any View
   * subclass at these ids without this class changing.
   */
  @NonNull
  public final View viewUnread;

  @NonNull
  public final View viewUnreadBg;

  private ItemNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivAvatar, @NonNull LinearLayout layoutContent,
      @NonNull ConstraintLayout rootItem, @NonNull TextView tvMessage,
      @NonNull TextView tvPostPreview, @NonNull TextView tvTime, @NonNull View viewUnread,
      @NonNull View viewUnreadBg) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.layoutContent = layoutContent;
    this.rootItem = rootItem;
    this.tvMessage = tvMessage;
    this.tvPostPreview = tvPostPreview;
    this.tvTime = tvTime;
    this.viewUnread = viewUnread;
    this.viewUnreadBg = viewUnreadBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. Attachment happens below, and only if
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order listed, so when several ids are absent the exception names the
    // earliest, for example ivAvatar before tvTime.
    missingId: {
      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      // findChildViewById searches only the children of rootView, never rootView itself, so the
      // root's own id cannot be found that way and this cast is used instead. A root that is not a
      // ConstraintLayout throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout rootItem = (ConstraintLayout) rootView;

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvPostPreview;
      TextView tvPostPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPostPreview == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.viewUnread;
      View viewUnread = ViewBindings.findChildViewById(rootView, id);
      if (viewUnread == null) {
        break missingId;
      }

      id = R.id.viewUnreadBg;
      View viewUnreadBg = ViewBindings.findChildViewById(rootView, id);
      if (viewUnreadBg == null) {
        break missingId;
      }

      return new ItemNotificationBinding((ConstraintLayout) rootView, ivAvatar, layoutContent,
          rootItem, tvMessage, tvPostPreview, tvTime, viewUnread, viewUnreadBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
