/*
 * Wraps the post comments sheet layout. It holds a LinearLayout root and fifteen views: two
 * RecyclerViews, a text input layout with its edit text, three more LinearLayouts, a card, a
 * frame, two image buttons, an avatar image, two TextViews and an app-specific
 * KenyaDotsLoaderView. Control runs from inflate through bind to the private constructor. bind
 * resolves all fifteen views in a fixed order and throws on the first missing one, so an instance
 * never exists with a partly bound layout. Each field is final and refers to a view inside the one
 * tree passed to bind.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class BottomSheetPostCommentsBinding implements ViewBinding {
  /**
   * getRoot exposes this as a LinearLayout, and bind's cast requires the layout root to be of that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancelReply;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final CardView cardMentionSuggestions;

  @NonNull
  public final FrameLayout containerSend;

  /**
   * The edit text and tilComment are resolved by separate IDs. Each must exist on its own, and
   * neither is derived from the other.
   */
  @NonNull
  public final TextInputEditText etComment;

  @NonNull
  public final ShapeableImageView ivUserAvatar;

  @NonNull
  public final LinearLayout layoutCommentInputBar;

  @NonNull
  public final LinearLayout layoutComposerStack;

  /**
   * This field is typed as the app's own KenyaDotsLoaderView. If a view under this ID has another
   * class, the assignment in bind fails with a ClassCastException rather than the missing-view
   * error.
   */
  @NonNull
  public final KenyaDotsLoaderView progressComments;

  @NonNull
  public final LinearLayout replyBanner;

  /**
   * rvComments and rvMentionSuggestions are both RecyclerViews, so only their distinct IDs keep
   * them apart. Swapping the IDs would compile but bind each field to the other list.
   */
  @NonNull
  public final RecyclerView rvComments;

  @NonNull
  public final RecyclerView rvMentionSuggestions;

  @NonNull
  public final TextInputLayout tilComment;

  @NonNull
  public final TextView tvReplyingTo;

  @NonNull
  public final TextView tvSheetTitle;

  /**
   * Parameters are positional and several share a type, such as two ImageButtons, two
   * RecyclerViews, three LinearLayouts and two TextViews. The argument order in bind must match
   * this list exactly, or views land in the wrong fields without any error.
   */
  private BottomSheetPostCommentsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancelReply, @NonNull ImageButton btnSend,
      @NonNull CardView cardMentionSuggestions, @NonNull FrameLayout containerSend,
      @NonNull TextInputEditText etComment, @NonNull ShapeableImageView ivUserAvatar,
      @NonNull LinearLayout layoutCommentInputBar, @NonNull LinearLayout layoutComposerStack,
      @NonNull KenyaDotsLoaderView progressComments, @NonNull LinearLayout replyBanner,
      @NonNull RecyclerView rvComments, @NonNull RecyclerView rvMentionSuggestions,
      @NonNull TextInputLayout tilComment, @NonNull TextView tvReplyingTo,
      @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.btnCancelReply = btnCancelReply;
    this.btnSend = btnSend;
    this.cardMentionSuggestions = cardMentionSuggestions;
    this.containerSend = containerSend;
    this.etComment = etComment;
    this.ivUserAvatar = ivUserAvatar;
    this.layoutCommentInputBar = layoutCommentInputBar;
    this.layoutComposerStack = layoutComposerStack;
    this.progressComments = progressComments;
    this.replyBanner = replyBanner;
    this.rvComments = rvComments;
    this.rvMentionSuggestions = rvMentionSuggestions;
    this.tilComment = tilComment;
    this.tvReplyingTo = tvReplyingTo;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPostCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPostCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so bind always gets the sheet root even when a
    // parent is supplied.
    View root = inflater.inflate(R.layout.bottom_sheet_post_comments, parent, false);
    if (attachToParent) {
      // This requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPostCommentsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Lookups run alphabetically by field name. For example, if both replyBanner and
      // tvReplyingTo are absent, the error names replyBanner because it is checked first.
      id = R.id.btnCancelReply;
      ImageButton btnCancelReply = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReply == null) {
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

      id = R.id.ivUserAvatar;
      ShapeableImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.layoutCommentInputBar;
      LinearLayout layoutCommentInputBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommentInputBar == null) {
        break missingId;
      }

      id = R.id.layoutComposerStack;
      LinearLayout layoutComposerStack = ViewBindings.findChildViewById(rootView, id);
      if (layoutComposerStack == null) {
        break missingId;
      }

      id = R.id.progressComments;
      // The lookup is unchecked until assignment, so the type test for this view happens on this
      // line.
      KenyaDotsLoaderView progressComments = ViewBindings.findChildViewById(rootView, id);
      if (progressComments == null) {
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

      id = R.id.tvReplyingTo;
      TextView tvReplyingTo = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyingTo == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // This point is reached only after all fifteen lookups returned non-null, which backs the
      // @NonNull annotations on the fields.
      return new BottomSheetPostCommentsBinding((LinearLayout) rootView, btnCancelReply, btnSend,
          cardMentionSuggestions, containerSend, etComment, ivUserAvatar, layoutCommentInputBar,
          layoutComposerStack, progressComments, replyBanner, rvComments, rvMentionSuggestions,
          tilComment, tvReplyingTo, tvSheetTitle);
    }
    // This runs only after a break, with id holding the first missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
