/*
 * Binds the fragment_login layout, a ScrollView root, to fourteen typed child views spanning form
 * inputs and their layouts, cards, an error display, a loader and several text views. Callers can
 * inflate through one of two overloads or bind an existing tree. On every path, bind performs the
 * id lookups in field order and aborts with an exception naming the first missing id. Otherwise it
 * passes all fourteen views to the private constructor. The references are final, so if views are
 * later removed or replaced, these fields still point to the originals.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.common.KenyaDotsLoaderView;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to that type; getRoot hands back this exact
   * object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final CardView cardBrand;

  @NonNull
  public final CardView cardForm;

  /**
   * etIdentifier and etPassword are resolved by their own ids, separately from tilIdentifier and
   * tilPassword. Nothing here ties an edit text to its TextInputLayout.
   */
  @NonNull
  public final TextInputEditText etIdentifier;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final FrameLayout flLogo;

  @NonNull
  public final LinearLayout layoutLoginError;

  @NonNull
  public final KenyaDotsLoaderView progressBar;

  @NonNull
  public final LinearLayout signupRow;

  @NonNull
  public final TextInputLayout tilIdentifier;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvLoginError;

  @NonNull
  public final TextView tvRegister;

  /**
   * Private. Every argument has already passed bind's null check, which is what backs the non-null
   * annotations.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogin,
      @NonNull CardView cardBrand, @NonNull CardView cardForm,
      @NonNull TextInputEditText etIdentifier, @NonNull TextInputEditText etPassword,
      @NonNull FrameLayout flLogo, @NonNull LinearLayout layoutLoginError,
      @NonNull KenyaDotsLoaderView progressBar, @NonNull LinearLayout signupRow,
      @NonNull TextInputLayout tilIdentifier, @NonNull TextInputLayout tilPassword,
      @NonNull TextView tvForgotPassword, @NonNull TextView tvLoginError,
      @NonNull TextView tvRegister) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.cardBrand = cardBrand;
    this.cardForm = cardForm;
    this.etIdentifier = etIdentifier;
    this.etPassword = etPassword;
    this.flLogo = flLogo;
    this.layoutLoginError = layoutLoginError;
    this.progressBar = progressBar;
    this.signupRow = signupRow;
    this.tilIdentifier = tilIdentifier;
    this.tilPassword = tilPassword;
    this.tvForgotPassword = tvForgotPassword;
    this.tvLoginError = tvLoginError;
    this.tvRegister = tvRegister;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * For callers with no container at hand; equivalent to passing a null parent and false.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the ScrollView root itself, which bind
    // casts. A given parent only contributes layout params.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // Attaches by hand after inflation. With true here, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as its root is a ScrollView and every id
   * below exists somewhere beneath it.
   */
  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before searching so the error path knows which lookup failed. The first
    // null ends the block, and later ids are not checked.
    missingId: {
      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cardBrand;
      CardView cardBrand = ViewBindings.findChildViewById(rootView, id);
      if (cardBrand == null) {
        break missingId;
      }

      id = R.id.cardForm;
      CardView cardForm = ViewBindings.findChildViewById(rootView, id);
      if (cardForm == null) {
        break missingId;
      }

      id = R.id.etIdentifier;
      TextInputEditText etIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (etIdentifier == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.flLogo;
      FrameLayout flLogo = ViewBindings.findChildViewById(rootView, id);
      if (flLogo == null) {
        break missingId;
      }

      id = R.id.layoutLoginError;
      LinearLayout layoutLoginError = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoginError == null) {
        break missingId;
      }

      id = R.id.progressBar;
      KenyaDotsLoaderView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.signupRow;
      LinearLayout signupRow = ViewBindings.findChildViewById(rootView, id);
      if (signupRow == null) {
        break missingId;
      }

      id = R.id.tilIdentifier;
      TextInputLayout tilIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (tilIdentifier == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tvForgotPassword;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tvLoginError;
      TextView tvLoginError = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginError == null) {
        break missingId;
      }

      id = R.id.tvRegister;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed. A root that is not a ScrollView throws
      // ClassCastException on this cast.
      return new FragmentLoginBinding((ScrollView) rootView, btnLogin, cardBrand, cardForm,
          etIdentifier, etPassword, flLogo, layoutLoginError, progressBar, signupRow, tilIdentifier,
          tilPassword, tvForgotPassword, tvLoginError, tvRegister);
    }
    // For example, if etPassword is absent, the lookups for btnLogin through etIdentifier have
    // succeeded and the block breaks with id equal to R.id.etPassword. getResourceName then turns
    // it into a name ending in id/etPassword.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception rather than a null result keeps the @NonNull promise on bind's return value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
