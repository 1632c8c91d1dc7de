/*
 * Collects the child views of the create-post screen into one object of typed final references, so
 * callers reach each control without repeated id lookups. The two inflate methods build the view
 * tree from the fragment_create_post layout and pass its root to bind, and bind is the only place
 * that creates an instance. bind looks up 23 child views by id and stops at the first one that is
 * absent. Because the fields are final, an instance stays tied to the one view tree it was built
 * from.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

/**
 * Implementing ViewBinding lets generic code get the root through getRoot without knowing this
 * concrete type.
 */
public final class FragmentCreatePostBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it already typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public field holds a descendant of rootView found by bind. None is null after
   * construction, because bind throws before calling the constructor if any lookup fails.
   */
  @NonNull
  public final ImageButton btnAddImage;

  @NonNull
  public final ImageButton btnAddVideo;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final ImageButton btnMention;

  /**
   * btnPost, btnPostFloating and btnPostInline are three distinct views under three ids, and all
   * three must exist in the layout.
   */
  @NonNull
  public final MaterialButton btnPost;

  @NonNull
  public final MaterialCardView btnPostCardTop;

  @NonNull
  public final MaterialButton btnPostFloating;

  @NonNull
  public final ImageButton btnPostInline;

  @NonNull
  public final ImageButton btnRemoveVideo;

  @NonNull
  public final MaterialCardView cardMentionSuggestions;

  @NonNull
  public final MaterialCardView cardVideoPlayBadge;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final ImageView ivVideoPreview;

  @NonNull
  public final FrameLayout layoutVideoPreview;

  /**
   * progressBar and progressVideoProcessing have the same class but separate ids, so each one can
   * be shown or hidden on its own.
   */
  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final KenyaDotsLoaderView progressVideoProcessing;

  @NonNull
  public final RecyclerView rvImagePreview;

  @NonNull
  public final RecyclerView rvMentionSuggestions;

  @NonNull
  public final TextView tvCharCount;

  @NonNull
  public final TextView tvHelper;

  @NonNull
  public final TextView tvVideoDuration;

  @NonNull
  public final TextView tvVideoStatus;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewVideoPreviewScrim;

  /**
   * This constructor does no checks of its own, because bind calls it only after all 23 lookups
   * have returned non-null views.
   */
  private FragmentCreatePostBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnAddImage, @NonNull ImageButton btnAddVideo,
      @NonNull TextView btnCancel, @NonNull ImageButton btnMention, @NonNull MaterialButton btnPost,
      @NonNull MaterialCardView btnPostCardTop, @NonNull MaterialButton btnPostFloating,
      @NonNull ImageButton btnPostInline, @NonNull ImageButton btnRemoveVideo,
      @NonNull MaterialCardView cardMentionSuggestions,
      @NonNull MaterialCardView cardVideoPlayBadge, @NonNull EditText etContent,
      @NonNull ImageView ivVideoPreview, @NonNull FrameLayout layoutVideoPreview,
      @NonNull KenyaDotsLoaderView progressBar,
      @NonNull KenyaDotsLoaderView progressVideoProcessing, @NonNull RecyclerView rvImagePreview,
      @NonNull RecyclerView rvMentionSuggestions, @NonNull TextView tvCharCount,
      @NonNull TextView tvHelper, @NonNull TextView tvVideoDuration, @NonNull TextView tvVideoStatus,
      @NonNull View viewVideoPreviewScrim) {
    this.rootView = rootView;
    this.btnAddImage = btnAddImage;
    this.btnAddVideo = btnAddVideo;
    this.btnCancel = btnCancel;
    this.btnMention = btnMention;
    this.btnPost = btnPost;
    this.btnPostCardTop = btnPostCardTop;
    this.btnPostFloating = btnPostFloating;
    this.btnPostInline = btnPostInline;
    this.btnRemoveVideo = btnRemoveVideo;
    this.cardMentionSuggestions = cardMentionSuggestions;
    this.cardVideoPlayBadge = cardVideoPlayBadge;
    this.etContent = etContent;
    this.ivVideoPreview = ivVideoPreview;
    this.layoutVideoPreview = layoutVideoPreview;
    this.progressBar = progressBar;
    this.progressVideoProcessing = progressVideoProcessing;
    this.rvImagePreview = rvImagePreview;
    this.rvMentionSuggestions = rvMentionSuggestions;
    this.tvCharCount = tvCharCount;
    this.tvHelper = tvHelper;
    this.tvVideoDuration = tvVideoDuration;
    this.tvVideoStatus = tvVideoStatus;
    this.viewVideoPreviewScrim = viewVideoPreviewScrim;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same object that bind received, cast once, so repeated calls never look anything
    // up again.
    return rootView;
  }

  @NonNull
  public static FragmentCreatePostBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent type to build layout params for, and the root is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreatePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater create layout params that fit the parent's class,
    // while the attach itself is left to the next step.
    View root = inflater.inflate(R.layout.fragment_create_post, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required view is missing the exception is thrown even
    // though the root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCreatePostBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores the id before its lookup, so at a break id holds exactly the failing one.
    // The order of the checks decides which id is reported: if btnPost and tvHelper were both
    // missing, the message names btnPost, because it is checked fifth.
    missingId: {
      id = R.id.btnAddImage;
      // findChildViewById searches the descendants of rootView and returns null when the id is
      // absent. If a view of a different class carries this id, the assignment to the typed local
      // throws ClassCastException.
      ImageButton btnAddImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.btnAddVideo;
      ImageButton btnAddVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVideo == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnMention;
      ImageButton btnMention = ViewBindings.findChildViewById(rootView, id);
      if (btnMention == null) {
        break missingId;
      }

      id = R.id.btnPost;
      MaterialButton btnPost = ViewBindings.findChildViewById(rootView, id);
      if (btnPost == null) {
        break missingId;
      }

      id = R.id.btnPostCardTop;
      MaterialCardView btnPostCardTop = ViewBindings.findChildViewById(rootView, id);
      if (btnPostCardTop == null) {
        break missingId;
      }

      id = R.id.btnPostFloating;
      MaterialButton btnPostFloating = ViewBindings.findChildViewById(rootView, id);
      if (btnPostFloating == null) {
        break missingId;
      }

      id = R.id.btnPostInline;
      ImageButton btnPostInline = ViewBindings.findChildViewById(rootView, id);
      if (btnPostInline == null) {
        break missingId;
      }

      id = R.id.btnRemoveVideo;
      ImageButton btnRemoveVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveVideo == null) {
        break missingId;
      }

      id = R.id.cardMentionSuggestions;
      MaterialCardView cardMentionSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (cardMentionSuggestions == null) {
        break missingId;
      }

      id = R.id.cardVideoPlayBadge;
      MaterialCardView cardVideoPlayBadge = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoPlayBadge == null) {
        break missingId;
      }

      id = R.id.etContent;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.ivVideoPreview;
      ImageView ivVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPreview == null) {
        break missingId;
      }

      id = R.id.layoutVideoPreview;
      FrameLayout layoutVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoPreview == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressVideoProcessing;
      KenyaDotsLoaderView progressVideoProcessing = ViewBindings.findChildViewById(rootView, id);
      if (progressVideoProcessing == null) {
        break missingId;
      }

      id = R.id.rvImagePreview;
      RecyclerView rvImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (rvImagePreview == null) {
        break missingId;
      }

      id = R.id.rvMentionSuggestions;
      RecyclerView rvMentionSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (rvMentionSuggestions == null) {
        break missingId;
      }

      id = R.id.tvCharCount;
      TextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      id = R.id.tvHelper;
      TextView tvHelper = ViewBindings.findChildViewById(rootView, id);
      if (tvHelper == null) {
        break missingId;
      }

      id = R.id.tvVideoDuration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      id = R.id.tvVideoStatus;
      TextView tvVideoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoStatus == null) {
        break missingId;
      }

      id = R.id.viewVideoPreviewScrim;
      View viewVideoPreviewScrim = ViewBindings.findChildViewById(rootView, id);
      if (viewVideoPreviewScrim == null) {
        break missingId;
      }

      // This line is reached only when every lookup succeeded. The cast throws ClassCastException
      // if the layout's root is not a FrameLayout.
      return new FragmentCreatePostBinding((FrameLayout) rootView, btnAddImage, btnAddVideo,
          btnCancel, btnMention, btnPost, btnPostCardTop, btnPostFloating, btnPostInline,
          btnRemoveVideo, cardMentionSuggestions, cardVideoPlayBadge, etContent, ivVideoPreview,
          layoutVideoPreview, progressBar, progressVideoProcessing, rvImagePreview,
          rvMentionSuggestions, tvCharCount, tvHelper, tvVideoDuration, tvVideoStatus,
          viewVideoPreviewScrim);
    }
    // Turns the int id into its readable resource name, of the form package:id/entry. For an id
    // that the resources don't know, this call throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, keeps the @NonNull promise on bind's return
    // value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
