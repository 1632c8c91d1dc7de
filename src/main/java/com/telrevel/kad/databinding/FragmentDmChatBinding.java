/*
 * Collects the views of the direct-message chat screen into one object of final, typed references
 * over the fragment_dm_chat layout. The inflate methods build the tree and hand its root to bind,
 * which looks up 17 child views by id and builds the object only when all of them exist. The root
 * must be a LinearLayout, because bind casts it. Callers then reach any chat control through a
 * field instead of searching the tree again.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevel.kad.R;

/**
 * The constructor is private, so inflate and bind are the only ways to get an instance.
 */
public final class FragmentDmChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnAskNumber and btnAskNumberNormal are separate views with separate ids, as are
   * btnShareNumber and btnShareNumberNormal. Changing one of a pair does not affect the other.
   */
  @NonNull
  public final MaterialButton btnAskNumber;

  @NonNull
  public final MaterialButton btnAskNumberNormal;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnImage;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final MaterialButton btnShareNumber;

  @NonNull
  public final MaterialButton btnShareNumberNormal;

  /**
   * composerActions, composerLocked and composerNormal are three LinearLayouts bound
   * independently. bind requires all three to exist whether or not they are visible.
   */
  @NonNull
  public final LinearLayout composerActions;

  @NonNull
  public final LinearLayout composerLocked;

  @NonNull
  public final LinearLayout composerNormal;

  /**
   * etMessage and tilMessage are both bound, so callers can reach either the input field or its
   * surrounding layout without a cast.
   */
  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final ShapeableImageView ivPartnerAvatar;

  @NonNull
  public final LinearLayout layoutComposerArea;

  @NonNull
  public final LinearLayout layoutLimitBanner;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final TextInputLayout tilMessage;

  @NonNull
  public final TextView tvPartnerUsername;

  /**
   * The constructor assigns without checking, because only bind calls it, and only after every
   * lookup has returned a view.
   */
  private FragmentDmChatBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAskNumber, @NonNull MaterialButton btnAskNumberNormal,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnImage, @NonNull ImageButton btnSend,
      @NonNull MaterialButton btnShareNumber, @NonNull MaterialButton btnShareNumberNormal,
      @NonNull LinearLayout composerActions, @NonNull LinearLayout composerLocked,
      @NonNull LinearLayout composerNormal, @NonNull TextInputEditText etMessage,
      @NonNull ShapeableImageView ivPartnerAvatar, @NonNull LinearLayout layoutComposerArea,
      @NonNull LinearLayout layoutLimitBanner, @NonNull RecyclerView rvMessages,
      @NonNull TextInputLayout tilMessage, @NonNull TextView tvPartnerUsername) {
    this.rootView = rootView;
    this.btnAskNumber = btnAskNumber;
    this.btnAskNumberNormal = btnAskNumberNormal;
    this.btnBack = btnBack;
    this.btnImage = btnImage;
    this.btnSend = btnSend;
    this.btnShareNumber = btnShareNumber;
    this.btnShareNumberNormal = btnShareNumberNormal;
    this.composerActions = composerActions;
    this.composerLocked = composerLocked;
    this.composerNormal = composerNormal;
    this.etMessage = etMessage;
    this.ivPartnerAvatar = ivPartnerAvatar;
    this.layoutComposerArea = layoutComposerArea;
    this.layoutLimitBanner = layoutLimitBanner;
    this.rvMessages = rvMessages;
    this.tilMessage = tilMessage;
    this.tvPartnerUsername = tvPartnerUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast, so callers get the specific type without casting
    // again.
    return rootView;
  }

  @NonNull
  public static FragmentDmChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no parent-based layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDmChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build matching layout params. Attaching happens
    // separately in the next step.
    View root = inflater.inflate(R.layout.fragment_dm_chat, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the attach, so a layout with a missing id is already in parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static FragmentDmChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is updated before each lookup, so at a break it names the first missing view in check
    // order. For example, if btnBack and rvMessages were both absent, the error would report
    // btnBack, the third check.
    missingId: {
      id = R.id.btnAskNumber;
      // The lookup returns null when no descendant has the id. A view of another class under the
      // id makes the typed assignment throw ClassCastException.
      MaterialButton btnAskNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnAskNumber == null) {
        break missingId;
      }

      id = R.id.btnAskNumberNormal;
      MaterialButton btnAskNumberNormal = ViewBindings.findChildViewById(rootView, id);
      if (btnAskNumberNormal == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnImage;
      ImageButton btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnShareNumber;
      MaterialButton btnShareNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnShareNumber == null) {
        break missingId;
      }

      id = R.id.btnShareNumberNormal;
      MaterialButton btnShareNumberNormal = ViewBindings.findChildViewById(rootView, id);
      if (btnShareNumberNormal == null) {
        break missingId;
      }

      id = R.id.composerActions;
      LinearLayout composerActions = ViewBindings.findChildViewById(rootView, id);
      if (composerActions == null) {
        break missingId;
      }

      id = R.id.composerLocked;
      LinearLayout composerLocked = ViewBindings.findChildViewById(rootView, id);
      if (composerLocked == null) {
        break missingId;
      }

      id = R.id.composerNormal;
      LinearLayout composerNormal = ViewBindings.findChildViewById(rootView, id);
      if (composerNormal == null) {
        break missingId;
      }

      id = R.id.etMessage;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.ivPartnerAvatar;
      ShapeableImageView ivPartnerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPartnerAvatar == null) {
        break missingId;
      }

      id = R.id.layoutComposerArea;
      LinearLayout layoutComposerArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutComposerArea == null) {
        break missingId;
      }

      id = R.id.layoutLimitBanner;
      LinearLayout layoutLimitBanner = ViewBindings.findChildViewById(rootView, id);
      if (layoutLimitBanner == null) {
        break missingId;
      }

      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.tilMessage;
      TextInputLayout tilMessage = ViewBindings.findChildViewById(rootView, id);
      if (tilMessage == null) {
        break missingId;
      }

      id = R.id.tvPartnerUsername;
      TextView tvPartnerUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvPartnerUsername == null) {
        break missingId;
      }

      // Runs only when all 17 lookups succeeded. The cast fails with ClassCastException if the
      // root is not a LinearLayout.
      return new FragmentDmChatBinding((LinearLayout) rootView, btnAskNumber, btnAskNumberNormal,
          btnBack, btnImage, btnSend, btnShareNumber, btnShareNumberNormal, composerActions,
          composerLocked, composerNormal, etMessage, ivPartnerAvatar, layoutComposerArea,
          layoutLimitBanner, rvMessages, tilMessage, tvPartnerUsername);
    }
    // Converts the int id into its resource name for the message. Resources.NotFoundException is
    // thrown instead if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled by an exception, so a binding that is returned never holds a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
