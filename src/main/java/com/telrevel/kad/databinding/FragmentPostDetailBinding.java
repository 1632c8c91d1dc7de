/*
 * Holds direct references to thirty-nine required child views of R.layout.fragment_post_detail and
 * to the LinearLayout at its root. Both inflate methods build the tree and then hand its root to
 * bind, and callers may also call bind on a root they inflated themselves. bind searches below the
 * root for every id in a fixed order, one after another. The object is built only when all
 * thirty-nine searches return a view; the first null ends the search and leads to an exception
 * carrying that id's resource name. The binding stores references to the live views rather than
 * copies, so anything set through its fields acts on the tree that getRoot returns.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;
import com.telrevel.kad.ui.feed.TopCropShapeableImageView;

public final class FragmentPostDetailBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and is set only in the constructor. Callers can read and change a
   * view, but cannot point a field at a different view.
   */
  @NonNull
  public final ImageButton btnCancelReply;

  @NonNull
  public final ImageButton btnPostDetailLike;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final CardView cardMentionSuggestions;

  @NonNull
  public final FrameLayout containerSend;

  @NonNull
  public final TextInputEditText etComment;

  @NonNull
  public final FrameLayout flPostDetailImageContainer;

  @NonNull
  public final FrameLayout framePostHeaderLoading;

  /**
   * The nine ivDetailGrid image views are each bound to their own id, and bind requires all nine.
   * A layout that lacks any one of them fails to bind at all.
   */
  @NonNull
  public final ImageView ivDetailGrid2a;

  @NonNull
  public final ImageView ivDetailGrid2b;

  @NonNull
  public final ImageView ivDetailGrid3a;

  @NonNull
  public final ImageView ivDetailGrid3b;

  @NonNull
  public final ImageView ivDetailGrid3c;

  @NonNull
  public final ImageView ivDetailGrid4a;

  @NonNull
  public final ImageView ivDetailGrid4b;

  @NonNull
  public final ImageView ivDetailGrid4c;

  @NonNull
  public final ImageView ivDetailGrid4d;

  @NonNull
  public final ShapeableImageView ivPostDetailAvatar;

  /**
   * The declared type is TopCropShapeableImageView, so the view inflated under
   * R.id.ivPostDetailSingle must be that class or a subclass of it. A plain ShapeableImageView
   * there fails at the cast in bind.
   */
  @NonNull
  public final TopCropShapeableImageView ivPostDetailSingle;

  @NonNull
  public final ShapeableImageView ivUserAvatar;

  @NonNull
  public final LinearLayout layoutComposerStack;

  @NonNull
  public final LinearLayout layoutPostHeader;

  @NonNull
  public final LinearLayout llDetailGrid2;

  @NonNull
  public final LinearLayout llDetailGrid3;

  @NonNull
  public final LinearLayout llDetailGrid4;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final KenyaDotsLoaderView progressPostHeader;

  @NonNull
  public final LinearLayout replyBanner;

  @NonNull
  public final RecyclerView rvComments;

  @NonNull
  public final RecyclerView rvMentionSuggestions;

  @NonNull
  public final TextInputLayout tilComment;

  /**
   * R.id.toolbar is also looked up by the notifications binding. Ids in R are shared across
   * layouts, but each binding searches only below its own root, so each finds the toolbar in its
   * own tree.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDetailMoreCount;

  @NonNull
  public final TextView tvPostDetailCommentCount;

  @NonNull
  public final TextView tvPostDetailContent;

  @NonNull
  public final TextView tvPostDetailLikeCount;

  @NonNull
  public final TextView tvPostDetailTime;

  @NonNull
  public final TextView tvPostDetailUsername;

  @NonNull
  public final TextView tvReplyingTo;

  private FragmentPostDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancelReply, @NonNull ImageButton btnPostDetailLike,
      @NonNull ImageButton btnSend, @NonNull CardView cardMentionSuggestions,
      @NonNull FrameLayout containerSend, @NonNull TextInputEditText etComment,
      @NonNull FrameLayout flPostDetailImageContainer, @NonNull FrameLayout framePostHeaderLoading,
      @NonNull ImageView ivDetailGrid2a, @NonNull ImageView ivDetailGrid2b,
      @NonNull ImageView ivDetailGrid3a, @NonNull ImageView ivDetailGrid3b,
      @NonNull ImageView ivDetailGrid3c, @NonNull ImageView ivDetailGrid4a,
      @NonNull ImageView ivDetailGrid4b, @NonNull ImageView ivDetailGrid4c,
      @NonNull ImageView ivDetailGrid4d, @NonNull ShapeableImageView ivPostDetailAvatar,
      @NonNull TopCropShapeableImageView ivPostDetailSingle,
      @NonNull ShapeableImageView ivUserAvatar, @NonNull LinearLayout layoutComposerStack,
      @NonNull LinearLayout layoutPostHeader, @NonNull LinearLayout llDetailGrid2,
      @NonNull LinearLayout llDetailGrid3, @NonNull LinearLayout llDetailGrid4,
      @NonNull NestedScrollView nestedScroll, @NonNull KenyaDotsLoaderView progressPostHeader,
      @NonNull LinearLayout replyBanner, @NonNull RecyclerView rvComments,
      @NonNull RecyclerView rvMentionSuggestions, @NonNull TextInputLayout tilComment,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDetailMoreCount,
      @NonNull TextView tvPostDetailCommentCount, @NonNull TextView tvPostDetailContent,
      @NonNull TextView tvPostDetailLikeCount, @NonNull TextView tvPostDetailTime,
      @NonNull TextView tvPostDetailUsername, @NonNull TextView tvReplyingTo) {
    // Each argument is stored as the same object that bind found. No view is copied or re-created,
    // so a field and the tree always refer to one instance.
    this.rootView = rootView;
    this.btnCancelReply = btnCancelReply;
    this.btnPostDetailLike = btnPostDetailLike;
    this.btnSend = btnSend;
    this.cardMentionSuggestions = cardMentionSuggestions;
    this.containerSend = containerSend;
    this.etComment = etComment;
    this.flPostDetailImageContainer = flPostDetailImageContainer;
    this.framePostHeaderLoading = framePostHeaderLoading;
    this.ivDetailGrid2a = ivDetailGrid2a;
    this.ivDetailGrid2b = ivDetailGrid2b;
    this.ivDetailGrid3a = ivDetailGrid3a;
    this.ivDetailGrid3b = ivDetailGrid3b;
    this.ivDetailGrid3c = ivDetailGrid3c;
    this.ivDetailGrid4a = ivDetailGrid4a;
    this.ivDetailGrid4b = ivDetailGrid4b;
    this.ivDetailGrid4c = ivDetailGrid4c;
    this.ivDetailGrid4d = ivDetailGrid4d;
    this.ivPostDetailAvatar = ivPostDetailAvatar;
    this.ivPostDetailSingle = ivPostDetailSingle;
    this.ivUserAvatar = ivUserAvatar;
    this.layoutComposerStack = layoutComposerStack;
    this.layoutPostHeader = layoutPostHeader;
    this.llDetailGrid2 = llDetailGrid2;
    this.llDetailGrid3 = llDetailGrid3;
    this.llDetailGrid4 = llDetailGrid4;
    this.nestedScroll = nestedScroll;
    this.progressPostHeader = progressPostHeader;
    this.replyBanner = replyBanner;
    this.rvComments = rvComments;
    this.rvMentionSuggestions = rvMentionSuggestions;
    this.tilComment = tilComment;
    this.toolbar = toolbar;
    this.tvDetailMoreCount = tvDetailMoreCount;
    this.tvPostDetailCommentCount = tvPostDetailCommentCount;
    this.tvPostDetailContent = tvPostDetailContent;
    this.tvPostDetailLikeCount = tvPostDetailLikeCount;
    this.tvPostDetailTime = tvPostDetailTime;
    this.tvPostDetailUsername = tvPostDetailUsername;
    this.tvReplyingTo = tvReplyingTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The override narrows ViewBinding's View return type to LinearLayout, so callers can use
    // LinearLayout methods without casting.
    return rootView;
  }

  @NonNull
  public static FragmentPostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater nothing to build layout params from, so the root's layout_
    // attributes are dropped. The caller must supply params when adding the root to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching. A non-null parent still supplies layout params
    // for the root, and bind receives the inflated root rather than the parent that inflate would
    // return when attaching.
    View root = inflater.inflate(R.layout.fragment_post_detail, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    // The root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostDetailBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // The label and the String declared after the block share the name missingId without clashing,
    // because Java keeps labels apart from variable names. Every break jumps past the return to
    // the throw, with id set to the id just searched for.
    missingId: {
      id = R.id.btnCancelReply;
      // findChildViewById is generic, so its result is cast to the declared local type,
      // ImageButton here. A view under this id of another class throws ClassCastException at the
      // assignment before the null check runs. The same holds for every later lookup, including
      // the ShapeableImageView, TopCropShapeableImageView and KenyaDotsLoaderView ones.
      ImageButton btnCancelReply = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReply == null) {
        break missingId;
      }

      id = R.id.btnPostDetailLike;
      ImageButton btnPostDetailLike = ViewBindings.findChildViewById(rootView, id);
      if (btnPostDetailLike == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.cardMentionSuggestions;
      CardView cardMentionSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (cardMentionSuggestions == null) {
        break missingId;
      }

      id = R.id.containerSend;
      FrameLayout containerSend = ViewBindings.findChildViewById(rootView, id);
      if (containerSend == null) {
        break missingId;
      }

      id = R.id.etComment;
      TextInputEditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.flPostDetailImageContainer;
      FrameLayout flPostDetailImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (flPostDetailImageContainer == null) {
        break missingId;
      }

      id = R.id.framePostHeaderLoading;
      FrameLayout framePostHeaderLoading = ViewBindings.findChildViewById(rootView, id);
      if (framePostHeaderLoading == null) {
        break missingId;
      }

      // The grid lookups run as 2a, 2b, 3a, 3b, 3c, 4a, 4b, 4c, 4d, after the eight views before
      // them. When several are missing, the error names the earliest one in this code order,
      // whatever their order in the layout.
      id = R.id.ivDetailGrid2a;
      ImageView ivDetailGrid2a = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid2a == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid2b;
      ImageView ivDetailGrid2b = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid2b == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid3a;
      ImageView ivDetailGrid3a = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid3a == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid3b;
      ImageView ivDetailGrid3b = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid3b == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid3c;
      ImageView ivDetailGrid3c = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid3c == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid4a;
      ImageView ivDetailGrid4a = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid4a == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid4b;
      ImageView ivDetailGrid4b = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid4b == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid4c;
      ImageView ivDetailGrid4c = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid4c == null) {
        break missingId;
      }

      id = R.id.ivDetailGrid4d;
      ImageView ivDetailGrid4d = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGrid4d == null) {
        break missingId;
      }

      id = R.id.ivPostDetailAvatar;
      ShapeableImageView ivPostDetailAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPostDetailAvatar == null) {
        break missingId;
      }

      id = R.id.ivPostDetailSingle;
      // This lookup needs the view to be a TopCropShapeableImageView itself. A ShapeableImageView
      // inflated under this id passes the search but throws ClassCastException at this assignment.
      TopCropShapeableImageView ivPostDetailSingle = ViewBindings.findChildViewById(rootView, id);
      if (ivPostDetailSingle == null) {
        break missingId;
      }

      id = R.id.ivUserAvatar;
      ShapeableImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.layoutComposerStack;
      LinearLayout layoutComposerStack = ViewBindings.findChildViewById(rootView, id);
      if (layoutComposerStack == null) {
        break missingId;
      }

      id = R.id.layoutPostHeader;
      LinearLayout layoutPostHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutPostHeader == null) {
        break missingId;
      }

      // The grid containers are searched only after all nine grid image views have been found. A
      // layout missing both a container and one of its images therefore reports the image.
      id = R.id.llDetailGrid2;
      LinearLayout llDetailGrid2 = ViewBindings.findChildViewById(rootView, id);
      if (llDetailGrid2 == null) {
        break missingId;
      }

      id = R.id.llDetailGrid3;
      LinearLayout llDetailGrid3 = ViewBindings.findChildViewById(rootView, id);
      if (llDetailGrid3 == null) {
        break missingId;
      }

      id = R.id.llDetailGrid4;
      LinearLayout llDetailGrid4 = ViewBindings.findChildViewById(rootView, id);
      if (llDetailGrid4 == null) {
        break missingId;
      }

      id = R.id.nestedScroll;
      NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.progressPostHeader;
      KenyaDotsLoaderView progressPostHeader = ViewBindings.findChildViewById(rootView, id);
      if (progressPostHeader == null) {
        break missingId;
      }

      id = R.id.replyBanner;
      LinearLayout replyBanner = ViewBindings.findChildViewById(rootView, id);
      if (replyBanner == null) {
        break missingId;
      }

      id = R.id.rvComments;
      RecyclerView rvComments = ViewBindings.findChildViewById(rootView, id);
      if (rvComments == null) {
        break missingId;
      }

      id = R.id.rvMentionSuggestions;
      RecyclerView rvMentionSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (rvMentionSuggestions == null) {
        break missingId;
      }

      id = R.id.tilComment;
      TextInputLayout tilComment = ViewBindings.findChildViewById(rootView, id);
      if (tilComment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Searching below this binding's own root means only a toolbar inside this tree can satisfy
      // this id.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDetailMoreCount;
      TextView tvDetailMoreCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailMoreCount == null) {
        break missingId;
      }

      id = R.id.tvPostDetailCommentCount;
      TextView tvPostDetailCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPostDetailCommentCount == null) {
        break missingId;
      }

      id = R.id.tvPostDetailContent;
      TextView tvPostDetailContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPostDetailContent == null) {
        break missingId;
      }

      id = R.id.tvPostDetailLikeCount;
      TextView tvPostDetailLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPostDetailLikeCount == null) {
        break missingId;
      }

      id = R.id.tvPostDetailTime;
      TextView tvPostDetailTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPostDetailTime == null) {
        break missingId;
      }

      id = R.id.tvPostDetailUsername;
      TextView tvPostDetailUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvPostDetailUsername == null) {
        break missingId;
      }

      id = R.id.tvReplyingTo;
      TextView tvReplyingTo = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyingTo == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The nine ImageView arguments share one
      // type, and so do the seven TextView arguments, so swapping two of them still compiles but
      // binds each field to the other's view. The cast requires the root to be a LinearLayout.
      return new FragmentPostDetailBinding((LinearLayout) rootView, btnCancelReply,
          btnPostDetailLike, btnSend, cardMentionSuggestions, containerSend, etComment,
          flPostDetailImageContainer, framePostHeaderLoading, ivDetailGrid2a, ivDetailGrid2b,
          ivDetailGrid3a, ivDetailGrid3b, ivDetailGrid3c, ivDetailGrid4a, ivDetailGrid4b,
          ivDetailGrid4c, ivDetailGrid4d, ivPostDetailAvatar, ivPostDetailSingle, ivUserAvatar,
          layoutComposerStack, layoutPostHeader, llDetailGrid2, llDetailGrid3, llDetailGrid4,
          nestedScroll, progressPostHeader, replyBanner, rvComments, rvMentionSuggestions,
          tilComment, toolbar, tvDetailMoreCount, tvPostDetailCommentCount, tvPostDetailContent,
          tvPostDetailLikeCount, tvPostDetailTime, tvPostDetailUsername, tvReplyingTo);
    }
    // Trace: if rvComments is missing, every lookup from btnCancelReply through replyBanner
    // succeeded, so id equals R.id.rvComments. The message then ends with that id's name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means inflate and bind either hand back a binding with
    // all thirty-nine views or fail. No partial binding ever reaches callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
