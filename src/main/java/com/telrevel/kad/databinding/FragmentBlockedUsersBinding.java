/*
 * Gives typed access to the blocked-users screen layout, rooted in a ConstraintLayout: a
 * MaterialToolbar, a divider View, a RecyclerView, the layoutEmpty LinearLayout and a
 * KenyaDotsLoaderView. inflate builds the view tree and hands it to bind, which checks that all
 * five children exist before the private constructor stores them. Because the fields are final,
 * each public field stays non-null for the binding's lifetime.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class FragmentBlockedUsersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so a view of any type carrying this ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final RecyclerView rvBlockedUsers;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentBlockedUsersBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull LinearLayout layoutEmpty, @NonNull KenyaDotsLoaderView progressBar,
      @NonNull RecyclerView rvBlockedUsers, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.divider = divider;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvBlockedUsers = rvBlockedUsers;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_blocked_users, parent, false);
    // parent is used only when attachToParent is true; when it is false, a null parent is accepted
    // and the root stays detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlockedUsersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup searches rootView's children and their descendants, not rootView itself, so an
      // ID placed on the root element would count as missing.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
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

      id = R.id.rvBlockedUsers;
      RecyclerView rvBlockedUsers = ViewBindings.findChildViewById(rootView, id);
      if (rvBlockedUsers == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentBlockedUsersBinding((ConstraintLayout) rootView, divider, layoutEmpty,
          progressBar, rvBlockedUsers, toolbar);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
