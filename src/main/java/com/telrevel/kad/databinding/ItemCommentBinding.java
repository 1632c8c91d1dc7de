/*
 * Holds typed references to the views of one inflated item_comment row: avatar, username, time,
 * content, reply-to and replies-toggle text, like icon and count, reply action and divider.
 * inflate creates the row and passes its root to bind, which finds eleven children by id, takes
 * one more reference from the root itself, and throws naming the first child that is absent.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;

/**
 * Binding for item_comment. layoutCommentRoot is the root view itself.
 */
public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnLike is an ImageView and btnReply a TextView, so click handling sits on plain views rather
   * than Button types.
   */
  @NonNull
  public final ImageView btnLike;

  @NonNull
  public final TextView btnReply;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final LinearLayout layoutCommentBody;

  /**
   * Holds the same object as rootView, so layoutCommentRoot and getRoot() refer to one
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout layoutCommentRoot;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLikeCount;

  @NonNull
  public final TextView tvRepliesToggle;

  @NonNull
  public final TextView tvReplyTo;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUsername;

  /**
   * Typed only as View, the most general field type here.
   */
  @NonNull
  public final View viewDivider;

  /**
   * Private: only bind calls it, with every child view already found.
   */
  private ItemCommentBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnLike, @NonNull TextView btnReply, @NonNull ShapeableImageView ivAvatar, @NonNull LinearLayout layoutCommentBody, @NonNull LinearLayout layoutCommentRoot, @NonNull TextView tvContent, @NonNull TextView tvLikeCount, @NonNull TextView tvRepliesToggle, @NonNull TextView tvReplyTo, @NonNull TextView tvTime, @NonNull TextView tvUsername, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btnLike = btnLike;
    this.btnReply = btnReply;
    this.ivAvatar = ivAvatar;
    this.layoutCommentBody = layoutCommentBody;
    this.layoutCommentRoot = layoutCommentRoot;
    this.tvContent = tvContent;
    this.tvLikeCount = tvLikeCount;
    this.tvRepliesToggle = tvRepliesToggle;
    this.tvReplyTo = tvReplyTo;
    this.tvTime = tvTime;
    this.tvUsername = tvUsername;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only lends layout params; addView below attaches, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the first missing child. Example: if
    // tvRepliesToggle is absent, btnLike through tvLikeCount pass, id ends as
    // R.id.tvRepliesToggle, and tvReplyTo, tvTime, tvUsername and viewDivider are skipped.
    missingId: {
      id = R.id.btnLike;
      ImageView btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btnReply;
      TextView btnReply = ViewBindings.findChildViewById(rootView, id);
      if (btnReply == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layoutCommentBody;
      LinearLayout layoutCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommentBody == null) {
        break missingId;
      }

      // Needs no id or null check since it is the root passed in; id still holds
      // R.id.layoutCommentBody here, and the next step overwrites it before any further break.
      LinearLayout layoutCommentRoot = (LinearLayout) rootView;

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvLikeCount;
      TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeCount == null) {
        break missingId;
      }

      id = R.id.tvRepliesToggle;
      TextView tvRepliesToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvRepliesToggle == null) {
        break missingId;
      }

      id = R.id.tvReplyTo;
      TextView tvReplyTo = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyTo == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // Reached only with all eleven lookups successful; the root cast repeats the one used for
      // layoutCommentRoot.
      return new ItemCommentBinding((LinearLayout) rootView, btnLike, btnReply, ivAvatar, layoutCommentBody, layoutCommentRoot, tvContent, tvLikeCount, tvRepliesToggle, tvReplyTo, tvTime, tvUsername, viewDivider);
    }
    // Gives the full resource name of the missing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
