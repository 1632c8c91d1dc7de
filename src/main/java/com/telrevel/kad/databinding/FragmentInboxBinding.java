/*
 * Binds the fragment_inbox layout, whose root is a LinearLayout, to ten typed child views covering
 * search input, the conversation list, loading, the empty state and tab labels. Every instance
 * comes from bind, which is reached directly or through either inflate overload. bind resolves
 * each id in turn and throws a NullPointerException naming the first id it cannot find, so no
 * instance can exist with a missing view.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class FragmentInboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * etSearchChats and tilSearchChats are found by separate ids. bind does not check that one sits
   * inside the other.
   */
  @NonNull
  public final TextInputEditText etSearchChats;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final RecyclerView rvConversations;

  @NonNull
  public final TextInputLayout tilSearchChats;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvTabAll;

  @NonNull
  public final TextView tvTabRead;

  @NonNull
  public final TextView tvTabUnread;

  /**
   * Stores the references as given. It is called from bind only after every lookup returned
   * non-null.
   */
  private FragmentInboxBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etSearchChats, @NonNull LinearLayout layoutEmpty,
      @NonNull KenyaDotsLoaderView progressBar, @NonNull RecyclerView rvConversations,
      @NonNull TextInputLayout tilSearchChats, @NonNull TextView tvEmptySubtitle,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvTabAll, @NonNull TextView tvTabRead,
      @NonNull TextView tvTabUnread) {
    this.rootView = rootView;
    this.etSearchChats = etSearchChats;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvConversations = rvConversations;
    this.tilSearchChats = tilSearchChats;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvTabAll = tvTabAll;
    this.tvTabRead = tvTabRead;
    this.tvTabUnread = tvTabUnread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no layout params come from a parent and nothing
   * is attached.
   */
  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value equal to the new LinearLayout root. With true it
    // would return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_inbox, parent, false);
    // A true attachToParent with a null parent fails on addView, so callers that attach must pass
    // the container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInboxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks to the same error path after this block, with id naming the view
    // that was not found.
    missingId: {
      id = R.id.etSearchChats;
      TextInputEditText etSearchChats = ViewBindings.findChildViewById(rootView, id);
      if (etSearchChats == null) {
        break missingId;
      }

      // R.id.layoutEmpty is one value shared by every layout that declares that id name. The
      // search is limited to rootView's descendants, so it resolves to this inbox tree's own view.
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

      id = R.id.rvConversations;
      RecyclerView rvConversations = ViewBindings.findChildViewById(rootView, id);
      if (rvConversations == null) {
        break missingId;
      }

      id = R.id.tilSearchChats;
      TextInputLayout tilSearchChats = ViewBindings.findChildViewById(rootView, id);
      if (tilSearchChats == null) {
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

      id = R.id.tvTabAll;
      TextView tvTabAll = ViewBindings.findChildViewById(rootView, id);
      if (tvTabAll == null) {
        break missingId;
      }

      id = R.id.tvTabRead;
      TextView tvTabRead = ViewBindings.findChildViewById(rootView, id);
      if (tvTabRead == null) {
        break missingId;
      }

      id = R.id.tvTabUnread;
      TextView tvTabUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvTabUnread == null) {
        break missingId;
      }

      // The cast matches the LinearLayout root. Calling bind on another view type throws
      // ClassCastException.
      return new FragmentInboxBinding((LinearLayout) rootView, etSearchChats, layoutEmpty,
          progressBar, rvConversations, tilSearchChats, tvEmptySubtitle, tvEmptyTitle, tvTabAll,
          tvTabRead, tvTabUnread);
    }
    // For example, if tvTabRead is absent, the lookups from etSearchChats through tvTabAll have
    // already succeeded. id then equals R.id.tvTabRead, and the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
