/*
 * Holds typed references to the views of an inflated fragment_search layout: the search input and
 * its TextInputLayout, the member list, a loader, and separate empty and error containers with a
 * retry button and message. inflate creates the tree and passes its root to bind, which requires
 * all eight children and otherwise throws before any binding exists.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

/**
 * Binding for fragment_search.
 */
public final class FragmentSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot as the layout's root LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final TextInputEditText etSearch;

  /**
   * layoutEmpty and layoutError are separate containers, each required by bind, so removing either
   * from the layout makes bind throw.
   */
  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  /**
   * Typed as KenyaDotsLoaderView despite its name, so callers reach it through that class.
   */
  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final RecyclerView rvMembers;

  @NonNull
  public final TextInputLayout tilSearch;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * Private: only bind calls it, after every view has been found.
   */
  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnRetry, @NonNull TextInputEditText etSearch, @NonNull LinearLayout layoutEmpty, @NonNull LinearLayout layoutError, @NonNull KenyaDotsLoaderView progressBar, @NonNull RecyclerView rvMembers, @NonNull TextInputLayout tilSearch, @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.etSearch = etSearch;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.rvMembers = rvMembers;
    this.tilSearch = tilSearch;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params; addView below does the
    // attaching, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup so that, after a break, it names the first missing view.
    // Example: without rvMembers, btnRetry through progressBar pass, id ends as R.id.rvMembers,
    // and tilSearch and tvErrorMessage are never looked up.
    missingId: {
      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.etSearch;
      TextInputEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvMembers;
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      id = R.id.tilSearch;
      TextInputLayout tilSearch = ViewBindings.findChildViewById(rootView, id);
      if (tilSearch == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // Reached only with all eight views found; the cast needs the root to be a LinearLayout.
      return new FragmentSearchBinding((LinearLayout) rootView, btnRetry, etSearch, layoutEmpty, layoutError, progressBar, rvMembers, tilSearch, tvErrorMessage);
    }
    // Resolves the int id to its full resource name so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
