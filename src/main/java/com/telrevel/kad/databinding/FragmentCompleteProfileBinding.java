/*
 * Maps the complete-profile screen layout, whose root is a ScrollView, onto sixteen final typed
 * fields. They cover the gender and year-of-birth inputs with their TextInputLayouts, the avatar
 * FrameLayout, ImageView and pick button, a CardView, the completion button, an inline error row,
 * a step indicator, a loader and four TextViews. Construction is private: inflate creates the
 * tree, and bind resolves every ID in declaration order. Only a fully resolved tree yields an
 * instance; any gap throws before construction.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class FragmentCompleteProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose ScrollView return type spares callers a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialAutoCompleteTextView acGender;

  /**
   * Despite its prefix this field is typed TextInputEditText, not MaterialAutoCompleteTextView, so
   * methods used on acGender that exist only on that type are not available here.
   */
  @NonNull
  public final TextInputEditText acYearOfBirth;

  @NonNull
  public final FrameLayout avatarContainer;

  @NonNull
  public final MaterialButton btnComplete;

  @NonNull
  public final ImageButton btnPickAvatar;

  @NonNull
  public final CardView cardHero;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout layoutInlineError;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final LinearLayout stepIndicator;

  @NonNull
  public final TextInputLayout tilGender;

  @NonNull
  public final TextInputLayout tilYearOfBirth;

  @NonNull
  public final TextView tvInlineError;

  @NonNull
  public final TextView tvLegal;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters follow the same alphabetical order as the fields and the lookups in bind; adding a
   * view means updating all three consistently.
   */
  private FragmentCompleteProfileBinding(@NonNull ScrollView rootView,
      @NonNull MaterialAutoCompleteTextView acGender, @NonNull TextInputEditText acYearOfBirth,
      @NonNull FrameLayout avatarContainer, @NonNull MaterialButton btnComplete,
      @NonNull ImageButton btnPickAvatar, @NonNull CardView cardHero, @NonNull ImageView ivAvatar,
      @NonNull LinearLayout layoutInlineError, @NonNull KenyaDotsLoaderView progressBar,
      @NonNull LinearLayout stepIndicator, @NonNull TextInputLayout tilGender,
      @NonNull TextInputLayout tilYearOfBirth, @NonNull TextView tvInlineError,
      @NonNull TextView tvLegal, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.acGender = acGender;
    this.acYearOfBirth = acYearOfBirth;
    this.avatarContainer = avatarContainer;
    this.btnComplete = btnComplete;
    this.btnPickAvatar = btnPickAvatar;
    this.cardHero = cardHero;
    this.ivAvatar = ivAvatar;
    this.layoutInlineError = layoutInlineError;
    this.progressBar = progressBar;
    this.stepIndicator = stepIndicator;
    this.tilGender = tilGender;
    this.tilYearOfBirth = tilYearOfBirth;
    this.tvInlineError = tvInlineError;
    this.tvLegal = tvLegal;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompleteProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent for layout params and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompleteProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the call returns the ScrollView itself; with true the
    // inflater would return parent, and bind would search the wrong tree and fail the ScrollView
    // cast.
    View root = inflater.inflate(R.layout.fragment_complete_profile, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCompleteProfileBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the code after it can still read the last
    // assigned ID, which is the one whose lookup returned null.
    int id;
    missingId: {
      id = R.id.acGender;
      MaterialAutoCompleteTextView acGender = ViewBindings.findChildViewById(rootView, id);
      if (acGender == null) {
        break missingId;
      }

      id = R.id.acYearOfBirth;
      TextInputEditText acYearOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (acYearOfBirth == null) {
        break missingId;
      }

      id = R.id.avatarContainer;
      FrameLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.btnComplete;
      MaterialButton btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btnPickAvatar;
      ImageButton btnPickAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnPickAvatar == null) {
        break missingId;
      }

      id = R.id.cardHero;
      CardView cardHero = ViewBindings.findChildViewById(rootView, id);
      if (cardHero == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layoutInlineError;
      LinearLayout layoutInlineError = ViewBindings.findChildViewById(rootView, id);
      if (layoutInlineError == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // R.id.progressBar is the same constant FragmentBlockedUsersBinding uses, but the search is
      // limited to rootView's tree, so only this layout's loader is matched.
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stepIndicator;
      LinearLayout stepIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stepIndicator == null) {
        break missingId;
      }

      id = R.id.tilGender;
      TextInputLayout tilGender = ViewBindings.findChildViewById(rootView, id);
      if (tilGender == null) {
        break missingId;
      }

      id = R.id.tilYearOfBirth;
      TextInputLayout tilYearOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (tilYearOfBirth == null) {
        break missingId;
      }

      id = R.id.tvInlineError;
      TextView tvInlineError = ViewBindings.findChildViewById(rootView, id);
      if (tvInlineError == null) {
        break missingId;
      }

      id = R.id.tvLegal;
      TextView tvLegal = ViewBindings.findChildViewById(rootView, id);
      if (tvLegal == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Passing this check means all sixteen lookups succeeded; a layout lacking only tvTitle
      // completes fifteen lookups and then throws naming tvTitle.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The ScrollView cast assumes rootView is this layout's root; calling bind on an inner view
      // or on another layout's root fails here or in an earlier lookup.
      return new FragmentCompleteProfileBinding((ScrollView) rootView, acGender, acYearOfBirth,
          avatarContainer, btnComplete, btnPickAvatar, cardHero, ivAvatar, layoutInlineError,
          progressBar, stepIndicator, tilGender, tilYearOfBirth, tvInlineError, tvLegal, tvSubtitle,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException signals the mismatch, so callers of inflate and bind need
    // no try block, and a missing view ends the bind call with this exception unless a caller
    // catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
