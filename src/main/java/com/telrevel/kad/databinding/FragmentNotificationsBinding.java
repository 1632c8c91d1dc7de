/*
 * Holds direct references to the nine required child views of R.layout.fragment_notifications and
 * to the CoordinatorLayout at its root. Both inflate methods build the tree and then call bind.
 * Callers can also pass an already inflated root straight to bind. bind searches below the root
 * for each id in a fixed order and builds the object only when every search finds a view.
 * Otherwise it throws, naming the id that was not found.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView btnMarkAllRead;

  @NonNull
  public final ImageView ivEmptyBell;

  @NonNull
  public final ConstraintLayout layoutEmpty;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final RecyclerView rvNotifications;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final TextView tvEmptyTitle;

  private FragmentNotificationsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnMarkAllRead, @NonNull ImageView ivEmptyBell,
      @NonNull ConstraintLayout layoutEmpty, @NonNull KenyaDotsLoaderView progressBar,
      @NonNull RecyclerView rvNotifications, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmptySubtitle,
      @NonNull TextView tvEmptyTitle) {
    this.rootView = rootView;
    this.btnMarkAllRead = btnMarkAllRead;
    this.ivEmptyBell = ivEmptyBell;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvNotifications = rvNotifications;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.tvEmptyTitle = tvEmptyTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // The override narrows ViewBinding's View return type to CoordinatorLayout, so callers need no
    // cast.
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching. A non-null parent still supplies layout
    // params, addView below does the attaching, and bind then receives the inflated root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnMarkAllRead;
      // findChildViewById is generic, so its result is cast to the declared TextView type. A view
      // under this id of another class throws ClassCastException here instead of reaching the null
      // check.
      TextView btnMarkAllRead = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkAllRead == null) {
        break missingId;
      }

      id = R.id.ivEmptyBell;
      ImageView ivEmptyBell = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyBell == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      ConstraintLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvNotifications;
      RecyclerView rvNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rvNotifications == null) {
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

      id = R.id.tvEmptySubtitle;
      TextView tvEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyTitle;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // The cast needs rootView to be a CoordinatorLayout; any other root class throws
      // ClassCastException.
      return new FragmentNotificationsBinding((CoordinatorLayout) rootView, btnMarkAllRead,
          ivEmptyBell, layoutEmpty, progressBar, rvNotifications, swipeRefresh, toolbar,
          tvEmptySubtitle, tvEmptyTitle);
    }
    // id still holds the id of the failed search, because each step assigns id before searching.
    // For example, if ivEmptyBell is absent, the name of R.id.ivEmptyBell is reported in
    // package:type/entry form, even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
