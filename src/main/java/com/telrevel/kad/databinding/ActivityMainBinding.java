/*
 * Wraps the main screen's layout and holds typed references to its FrameLayout root and the five
 * views found under it: a card, a frame, a bottom navigation view, a shapeable avatar image and a
 * fragment container. An instance comes from inflate, which builds the layout and hands its root
 * to bind, or from bind called directly on a tree that is already inflated. bind finds every view
 * before it calls the constructor, so every instance has all fields set, and the final fields keep
 * pointing at that one view tree.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView bottomBarCard;

  @NonNull
  public final FrameLayout bottomBarContainer;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final ShapeableImageView ivBottomProfileAvatar;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView bottomBarCard, @NonNull FrameLayout bottomBarContainer,
      @NonNull BottomNavigationView bottomNav, @NonNull ShapeableImageView ivBottomProfileAvatar,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.bottomBarCard = bottomBarCard;
    this.bottomBarContainer = bottomBarContainer;
    this.bottomNav = bottomNav;
    this.ivBottomProfileAvatar = ivBottomProfileAvatar;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no layout params from a parent and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, even when a parent is given, because with false it
    // returns the layout's own root rather than the parent. The parent only supplies layout
    // params, and the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Whenever attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the view that was
      // not found. For example, if bottomNav is absent, the first two lookups succeed, id holds
      // R.id.bottomNav, and the message ends with that view's id/bottomNav resource name.
      id = R.id.bottomBarCard;
      MaterialCardView bottomBarCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarCard == null) {
        break missingId;
      }

      id = R.id.bottomBarContainer;
      FrameLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.ivBottomProfileAvatar;
      ShapeableImageView ivBottomProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivBottomProfileAvatar == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      return new ActivityMainBinding((FrameLayout) rootView, bottomBarCard, bottomBarContainer,
          bottomNav, ivBottomProfileAvatar, navHostFragment);
    }
    // This is reached only by a break, so id holds the first ID in lookup order whose view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
