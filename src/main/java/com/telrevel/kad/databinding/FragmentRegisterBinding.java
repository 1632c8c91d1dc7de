/*
 * Holds typed references to the views of an inflated fragment_register layout: username, email and
 * password inputs with their matching TextInputLayouts, the register button and two text views.
 * inflate creates the tree and passes its root to bind, which looks up all nine children by id and
 * fails at the first one absent; only a complete set reaches the private constructor.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;

/**
 * Binding for fragment_register, the first registration step.
 */
public final class FragmentRegisterBinding implements ViewBinding {
  /**
   * The layout's root is a ScrollView, and getRoot returns it with that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  /**
   * Each TextInputLayout is looked up by its own id, separately from the matching
   * TextInputEditText, so both ids must stay in the layout.
   */
  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilUsername;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvUsernameStatus;

  /**
   * Private: reached only from bind, with every argument already checked non-null.
   */
  private FragmentRegisterBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnRegister, @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etUsername, @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilPassword, @NonNull TextInputLayout tilUsername, @NonNull TextView tvLogin, @NonNull TextView tvUsernameStatus) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.tilEmail = tilEmail;
    this.tilPassword = tilPassword;
    this.tilUsername = tilUsername;
    this.tvLogin = tvLogin;
    this.tvUsernameStatus = tvUsernameStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only provides layout params; addView below attaches,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and id is set before each one, so a break leaves id on the first
    // missing view. Example: with tilPassword absent, btnRegister through tilEmail pass, id ends
    // as R.id.tilPassword, and tilUsername, tvLogin and tvUsernameStatus are skipped.
    missingId: {
      id = R.id.btnRegister;
      MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tilUsername;
      TextInputLayout tilUsername = ViewBindings.findChildViewById(rootView, id);
      if (tilUsername == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvUsernameStatus;
      TextView tvUsernameStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameStatus == null) {
        break missingId;
      }

      // Reached only when all nine views exist; a root that is not a ScrollView throws
      // ClassCastException at this cast.
      return new FragmentRegisterBinding((ScrollView) rootView, btnRegister, etEmail, etPassword, etUsername, tilEmail, tilPassword, tilUsername, tvLogin, tvUsernameStatus);
    }
    // The String reuses the label's name, which Java allows because labels have their own
    // namespace; getResourceName gives the full id name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
