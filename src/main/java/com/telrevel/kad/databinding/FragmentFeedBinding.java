/*
 * Gives a fragment typed, non-null handles to the sixteen named child views of the fragment_feed
 * layout and to its CoordinatorLayout root. Both inflate overloads build the view tree and pass it
 * to bind. bind looks up each view by id, stops at the first one it cannot find and throws, and
 * otherwise hands all of them to the private constructor. Because of that, an instance exists only
 * when every field could be filled, and each field is set once and never reassigned.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class FragmentFeedBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field is final and marked non-null. bind checks every lookup against null before
   * the constructor runs, so that annotation holds for any instance.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton btnComposerImage;

  @NonNull
  public final ImageButton btnComposerTag;

  @NonNull
  public final MaterialButton btnNewPosts;

  @NonNull
  public final ImageButton btnNotification;

  @NonNull
  public final MaterialButton btnPostNow;

  @NonNull
  public final MaterialCardView layoutComposerEntry;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final RecyclerView rvFeed;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final ScrollView shimmerScrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvComposerPrompt;

  @NonNull
  public final TextView tvNotificationBadge;

  /**
   * This constructor is private, so bind is the only way to create a binding. It stores the
   * references it is given and does no lookups or checks of its own.
   */
  private FragmentFeedBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageButton btnComposerImage,
      @NonNull ImageButton btnComposerTag, @NonNull MaterialButton btnNewPosts,
      @NonNull ImageButton btnNotification, @NonNull MaterialButton btnPostNow,
      @NonNull MaterialCardView layoutComposerEntry, @NonNull LinearLayout layoutEmpty,
      @NonNull KenyaDotsLoaderView progressBar, @NonNull RecyclerView rvFeed,
      @NonNull ShimmerFrameLayout shimmerLayout, @NonNull ScrollView shimmerScrollView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvComposerPrompt, @NonNull TextView tvNotificationBadge) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnComposerImage = btnComposerImage;
    this.btnComposerTag = btnComposerTag;
    this.btnNewPosts = btnNewPosts;
    this.btnNotification = btnNotification;
    this.btnPostNow = btnPostNow;
    this.layoutComposerEntry = layoutComposerEntry;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvFeed = rvFeed;
    this.shimmerLayout = shimmerLayout;
    this.shimmerScrollView = shimmerScrollView;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvComposerPrompt = tvComposerPrompt;
    this.tvNotificationBadge = tvNotificationBadge;
  }

  /**
   * Returns the exact view that was passed to bind, typed as the CoordinatorLayout it was cast to
   * there.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and attachToParent false. The root gets no layout params
   * from a parent and is not attached anywhere, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attaching, LayoutInflater.inflate would return the
    // parent instead of the new layout root, and bind needs the layout root. A non-null parent
    // still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_feed, parent, false);
    // When attachToParent is true, the root is added by hand, so a non-null parent is required
    // because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose descendants carry these ids. rootView must itself be
   * a CoordinatorLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentFeedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each lookup, so when a break leaves this labeled block it still names
    // the view that was not found. Lookups run in field order, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches rootView's descendants and returns null when none matches, so a
      // layout without this id ends the block here.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnComposerImage;
      ImageButton btnComposerImage = ViewBindings.findChildViewById(rootView, id);
      if (btnComposerImage == null) {
        break missingId;
      }

      id = R.id.btnComposerTag;
      ImageButton btnComposerTag = ViewBindings.findChildViewById(rootView, id);
      if (btnComposerTag == null) {
        break missingId;
      }

      id = R.id.btnNewPosts;
      MaterialButton btnNewPosts = ViewBindings.findChildViewById(rootView, id);
      if (btnNewPosts == null) {
        break missingId;
      }

      id = R.id.btnNotification;
      ImageButton btnNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.btnPostNow;
      MaterialButton btnPostNow = ViewBindings.findChildViewById(rootView, id);
      if (btnPostNow == null) {
        break missingId;
      }

      id = R.id.layoutComposerEntry;
      MaterialCardView layoutComposerEntry = ViewBindings.findChildViewById(rootView, id);
      if (layoutComposerEntry == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvFeed;
      RecyclerView rvFeed = ViewBindings.findChildViewById(rootView, id);
      if (rvFeed == null) {
        break missingId;
      }

      id = R.id.shimmerLayout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      id = R.id.shimmerScrollView;
      ScrollView shimmerScrollView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerScrollView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvComposerPrompt;
      TextView tvComposerPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvComposerPrompt == null) {
        break missingId;
      }

      id = R.id.tvNotificationBadge;
      TextView tvNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationBadge == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded.
      return new FragmentFeedBinding((CoordinatorLayout) rootView, appBarLayout, btnComposerImage,
          btnComposerTag, btnNewPosts, btnNotification, btnPostNow, layoutComposerEntry,
          layoutEmpty, progressBar, rvFeed, shimmerLayout, shimmerScrollView, swipeRefresh, toolbar,
          tvComposerPrompt, tvNotificationBadge);
    }
    // Reached only through a break. For example, if btnNewPosts is missing, id still holds
    // R.id.btnNewPosts and getResourceName yields a name of the form package:id/btnNewPosts for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise on bind's result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
