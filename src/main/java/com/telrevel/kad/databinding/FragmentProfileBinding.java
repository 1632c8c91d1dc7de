/*
 * Holds typed references to the views of an inflated fragment_profile layout so callers avoid
 * repeated lookups. inflate creates the view tree and hands its root to bind, which searches for
 * each required child by id, stops at the first one absent, and otherwise passes all of them to
 * the private constructor. Every field is final and set once, so one binding serves exactly the
 * view tree it was built from; a fresh tree needs a fresh inflate or bind.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

/**
 * Binding for fragment_profile.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as the layout's root LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnFollow;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnMessage;

  /**
   * An ImageButton, unlike the four MaterialButton fields declared before it.
   */
  @NonNull
  public final ImageButton btnProfileMenu;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final LinearLayout layoutInfo;

  /**
   * Typed as KenyaDotsLoaderView despite its name, so callers reach it through that class.
   */
  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final RecyclerView rvPosts;

  @NonNull
  public final LinearLayout themeModeRow;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvBio;

  @NonNull
  public final TextView tvCommentCount;

  @NonNull
  public final TextView tvLikeCount;

  @NonNull
  public final TextView tvPostCount;

  @NonNull
  public final TextView tvThemeModeSummary;

  @NonNull
  public final TextView tvThemeModeValue;

  @NonNull
  public final TextView tvUsername;

  /**
   * Private, so instances come only from bind, which has already rejected every null view;
   * arguments follow the field order above.
   */
  private FragmentProfileBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnEditProfile, @NonNull MaterialButton btnFollow, @NonNull MaterialButton btnLogout, @NonNull MaterialButton btnMessage, @NonNull ImageButton btnProfileMenu, @NonNull ShapeableImageView ivAvatar, @NonNull LinearLayout layoutInfo, @NonNull KenyaDotsLoaderView progressBar, @NonNull RecyclerView rvPosts, @NonNull LinearLayout themeModeRow, @NonNull MaterialToolbar toolbar, @NonNull TextView tvBio, @NonNull TextView tvCommentCount, @NonNull TextView tvLikeCount, @NonNull TextView tvPostCount, @NonNull TextView tvThemeModeSummary, @NonNull TextView tvThemeModeValue, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnEditProfile = btnEditProfile;
    this.btnFollow = btnFollow;
    this.btnLogout = btnLogout;
    this.btnMessage = btnMessage;
    this.btnProfileMenu = btnProfileMenu;
    this.ivAvatar = ivAvatar;
    this.layoutInfo = layoutInfo;
    this.progressBar = progressBar;
    this.rvPosts = rvPosts;
    this.themeModeRow = themeModeRow;
    this.toolbar = toolbar;
    this.tvBio = tvBio;
    this.tvCommentCount = tvCommentCount;
    this.tvLikeCount = tvLikeCount;
    this.tvPostCount = tvPostCount;
    this.tvThemeModeSummary = tvThemeModeSummary;
    this.tvThemeModeValue = tvThemeModeValue;
    this.tvUsername = tvUsername;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller is left to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the parent only lends its layout params and
    // addView below does the attaching; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view, and
    // lookups after it never run. Example: if tvBio is absent, the checks for btnEditProfile
    // through toolbar pass, the block breaks with id equal to R.id.tvBio, and tvCommentCount
    // through tvUsername are never searched.
    missingId: {
      id = R.id.btnEditProfile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnFollow;
      MaterialButton btnFollow = ViewBindings.findChildViewById(rootView, id);
      if (btnFollow == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnMessage;
      MaterialButton btnMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnMessage == null) {
        break missingId;
      }

      id = R.id.btnProfileMenu;
      ImageButton btnProfileMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileMenu == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvPosts;
      RecyclerView rvPosts = ViewBindings.findChildViewById(rootView, id);
      if (rvPosts == null) {
        break missingId;
      }

      id = R.id.themeModeRow;
      LinearLayout themeModeRow = ViewBindings.findChildViewById(rootView, id);
      if (themeModeRow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBio;
      TextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tvCommentCount;
      TextView tvCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentCount == null) {
        break missingId;
      }

      id = R.id.tvLikeCount;
      TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeCount == null) {
        break missingId;
      }

      id = R.id.tvPostCount;
      TextView tvPostCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPostCount == null) {
        break missingId;
      }

      id = R.id.tvThemeModeSummary;
      TextView tvThemeModeSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeModeSummary == null) {
        break missingId;
      }

      id = R.id.tvThemeModeValue;
      TextView tvThemeModeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeModeValue == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view; the cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new FragmentProfileBinding((LinearLayout) rootView, btnEditProfile, btnFollow, btnLogout, btnMessage, btnProfileMenu, ivAvatar, layoutInfo, progressBar, rvPosts, themeModeRow, toolbar, tvBio, tvCommentCount, tvLikeCount, tvPostCount, tvThemeModeSummary, tvThemeModeValue, tvUsername);
    }
    // This String may share the label's name because Java keeps labels and variables in separate
    // namespaces; getResourceName turns the numeric id into a full name such as
    // com.telrevel.kad:id/tvBio for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends bind with a NullPointerException instead of a partial binding, so a
    // layout edit that drops or renames one of these ids fails on the first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
