/*
 * Gives typed access to the 31 child views of the item_post layout, whose root is a
 * MaterialCardView. They are three image buttons, two nested cards, five LinearLayouts, a media3
 * PlayerView, two FrameLayouts, a ShapeableImageView, ten TopCropShapeableImageViews and seven
 * TextViews. inflate builds the tree and calls bind, and bind can also be called on a view
 * inflated elsewhere. bind requires every one of the 31 ids to be present under the root, checks
 * them in alphabetical field order, and throws NullPointerException naming the first missing id.
 * Only when all are found does it build the binding through the private constructor.
 */
package com.telrevel.kad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.telrevel.kad.R;
import com.telrevel.kad.ui.feed.TopCropShapeableImageView;

public final class ItemPostBinding implements ViewBinding {
  /**
   * This is the card at the top of the tree. getRoot returns it, and bind obtains it by casting,
   * never by lookup.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnComment;

  @NonNull
  public final ImageButton btnLike;

  @NonNull
  public final ImageButton btnOverflow;

  /**
   * This is a second MaterialCardView nested inside the root and distinct from rootView;
   * cardVideoPlayOverlay below is likewise separate.
   */
  @NonNull
  public final MaterialCardView cardAvatarRing;

  @NonNull
  public final MaterialCardView cardVideoPlayOverlay;

  @NonNull
  public final LinearLayout chipComment;

  @NonNull
  public final LinearLayout chipLike;

  /**
   * This is a media3 PlayerView. It is only referenced here, and this class attaches no player to
   * it.
   */
  @NonNull
  public final PlayerView feedPlayerView;

  @NonNull
  public final FrameLayout flImageContainer;

  @NonNull
  public final FrameLayout flSingleMediaContainer;

  @NonNull
  public final ShapeableImageView ivAvatar;

  /**
   * The ten TopCropShapeableImageView fields use the project's own class from the feed package, so
   * the layout must declare that class at each of these ids. A plain ImageView there would make
   * the assignment in bind fail with ClassCastException.
   */
  @NonNull
  public final TopCropShapeableImageView ivGrid2a;

  @NonNull
  public final TopCropShapeableImageView ivGrid2b;

  @NonNull
  public final TopCropShapeableImageView ivGrid3a;

  @NonNull
  public final TopCropShapeableImageView ivGrid3b;

  @NonNull
  public final TopCropShapeableImageView ivGrid3c;

  @NonNull
  public final TopCropShapeableImageView ivGrid4a;

  @NonNull
  public final TopCropShapeableImageView ivGrid4b;

  @NonNull
  public final TopCropShapeableImageView ivGrid4c;

  @NonNull
  public final TopCropShapeableImageView ivGrid4d;

  @NonNull
  public final TopCropShapeableImageView ivPostImage;

  /**
   * layoutGrid2, layoutGrid3 and layoutGrid4 are separate LinearLayouts. bind treats each as
   * required, so a layout that leaves one out fails to bind rather than yielding a null field.
   */
  @NonNull
  public final LinearLayout layoutGrid2;

  @NonNull
  public final LinearLayout layoutGrid3;

  @NonNull
  public final LinearLayout layoutGrid4;

  @NonNull
  public final TextView tvCommentCount;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLikeCount;

  @NonNull
  public final TextView tvMoreCount;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final TextView tvVideoDuration;

  /**
   * The constructor is private, so instances come only from bind, which guarantees every argument
   * was found. It stores the references without further checks.
   */
  private ItemPostBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnComment,
      @NonNull ImageButton btnLike, @NonNull ImageButton btnOverflow,
      @NonNull MaterialCardView cardAvatarRing, @NonNull MaterialCardView cardVideoPlayOverlay,
      @NonNull LinearLayout chipComment, @NonNull LinearLayout chipLike,
      @NonNull PlayerView feedPlayerView, @NonNull FrameLayout flImageContainer,
      @NonNull FrameLayout flSingleMediaContainer, @NonNull ShapeableImageView ivAvatar,
      @NonNull TopCropShapeableImageView ivGrid2a, @NonNull TopCropShapeableImageView ivGrid2b,
      @NonNull TopCropShapeableImageView ivGrid3a, @NonNull TopCropShapeableImageView ivGrid3b,
      @NonNull TopCropShapeableImageView ivGrid3c, @NonNull TopCropShapeableImageView ivGrid4a,
      @NonNull TopCropShapeableImageView ivGrid4b, @NonNull TopCropShapeableImageView ivGrid4c,
      @NonNull TopCropShapeableImageView ivGrid4d, @NonNull TopCropShapeableImageView ivPostImage,
      @NonNull LinearLayout layoutGrid2, @NonNull LinearLayout layoutGrid3,
      @NonNull LinearLayout layoutGrid4, @NonNull TextView tvCommentCount,
      @NonNull TextView tvContent, @NonNull TextView tvLikeCount, @NonNull TextView tvMoreCount,
      @NonNull TextView tvTime, @NonNull TextView tvUsername, @NonNull TextView tvVideoDuration) {
    this.rootView = rootView;
    this.btnComment = btnComment;
    this.btnLike = btnLike;
    this.btnOverflow = btnOverflow;
    this.cardAvatarRing = cardAvatarRing;
    this.cardVideoPlayOverlay = cardVideoPlayOverlay;
    this.chipComment = chipComment;
    this.chipLike = chipLike;
    this.feedPlayerView = feedPlayerView;
    this.flImageContainer = flImageContainer;
    this.flSingleMediaContainer = flSingleMediaContainer;
    this.ivAvatar = ivAvatar;
    this.ivGrid2a = ivGrid2a;
    this.ivGrid2b = ivGrid2b;
    this.ivGrid3a = ivGrid3a;
    this.ivGrid3b = ivGrid3b;
    this.ivGrid3c = ivGrid3c;
    this.ivGrid4a = ivGrid4a;
    this.ivGrid4b = ivGrid4b;
    this.ivGrid4c = ivGrid4c;
    this.ivGrid4d = ivGrid4d;
    this.ivPostImage = ivPostImage;
    this.layoutGrid2 = layoutGrid2;
    this.layoutGrid3 = layoutGrid3;
    this.layoutGrid4 = layoutGrid4;
    this.tvCommentCount = tvCommentCount;
    this.tvContent = tvContent;
    this.tvLikeCount = tvLikeCount;
    this.tvMoreCount = tvMoreCount;
    this.tvTime = tvTime;
    this.tvUsername = tvUsername;
    this.tvVideoDuration = tvVideoDuration;
  }

  /**
   * Returns the MaterialCardView type rather than View, so callers can use card methods without a
   * cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams. The caller
    // must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater create LayoutParams from the parent for
    // the card's layout_ attributes, while addView below attaches the view only on request.
    // Calling with attachToParent true and a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it. The
    // return inside is reached only when all 31 lookups succeed.
    missingId: {
      // Each step writes id first, then searches. findChildViewById returns null when no
      // descendant of the root has that id, or when rootView is not a ViewGroup.
      id = R.id.btnComment;
      ImageButton btnComment = ViewBindings.findChildViewById(rootView, id);
      if (btnComment == null) {
        break missingId;
      }

      id = R.id.btnLike;
      ImageButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btnOverflow;
      ImageButton btnOverflow = ViewBindings.findChildViewById(rootView, id);
      if (btnOverflow == null) {
        break missingId;
      }

      id = R.id.cardAvatarRing;
      MaterialCardView cardAvatarRing = ViewBindings.findChildViewById(rootView, id);
      if (cardAvatarRing == null) {
        break missingId;
      }

      id = R.id.cardVideoPlayOverlay;
      MaterialCardView cardVideoPlayOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoPlayOverlay == null) {
        break missingId;
      }

      id = R.id.chipComment;
      LinearLayout chipComment = ViewBindings.findChildViewById(rootView, id);
      if (chipComment == null) {
        break missingId;
      }

      id = R.id.chipLike;
      LinearLayout chipLike = ViewBindings.findChildViewById(rootView, id);
      if (chipLike == null) {
        break missingId;
      }

      id = R.id.feedPlayerView;
      // The generic result is cast to PlayerView on assignment, so a view of another type at this
      // id throws ClassCastException instead of breaking to the missing-id path.
      PlayerView feedPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (feedPlayerView == null) {
        break missingId;
      }

      id = R.id.flImageContainer;
      FrameLayout flImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (flImageContainer == null) {
        break missingId;
      }

      id = R.id.flSingleMediaContainer;
      FrameLayout flSingleMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flSingleMediaContainer == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivGrid2a;
      // Every grid image is looked up unconditionally, so all ten top-crop image views must exist
      // in the layout even if a caller never uses some of them.
      TopCropShapeableImageView ivGrid2a = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid2a == null) {
        break missingId;
      }

      id = R.id.ivGrid2b;
      TopCropShapeableImageView ivGrid2b = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid2b == null) {
        break missingId;
      }

      id = R.id.ivGrid3a;
      TopCropShapeableImageView ivGrid3a = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid3a == null) {
        break missingId;
      }

      id = R.id.ivGrid3b;
      TopCropShapeableImageView ivGrid3b = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid3b == null) {
        break missingId;
      }

      id = R.id.ivGrid3c;
      TopCropShapeableImageView ivGrid3c = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid3c == null) {
        break missingId;
      }

      id = R.id.ivGrid4a;
      TopCropShapeableImageView ivGrid4a = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid4a == null) {
        break missingId;
      }

      id = R.id.ivGrid4b;
      TopCropShapeableImageView ivGrid4b = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid4b == null) {
        break missingId;
      }

      id = R.id.ivGrid4c;
      TopCropShapeableImageView ivGrid4c = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid4c == null) {
        break missingId;
      }

      id = R.id.ivGrid4d;
      TopCropShapeableImageView ivGrid4d = ViewBindings.findChildViewById(rootView, id);
      if (ivGrid4d == null) {
        break missingId;
      }

      id = R.id.ivPostImage;
      TopCropShapeableImageView ivPostImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPostImage == null) {
        break missingId;
      }

      // Lookups follow alphabetical field order, not layout order. If both layoutGrid3 and tvTime
      // are absent, the exception names layoutGrid3.
      id = R.id.layoutGrid2;
      LinearLayout layoutGrid2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGrid2 == null) {
        break missingId;
      }

      id = R.id.layoutGrid3;
      LinearLayout layoutGrid3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGrid3 == null) {
        break missingId;
      }

      id = R.id.layoutGrid4;
      LinearLayout layoutGrid4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGrid4 == null) {
        break missingId;
      }

      id = R.id.tvCommentCount;
      TextView tvCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentCount == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvLikeCount;
      TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeCount == null) {
        break missingId;
      }

      id = R.id.tvMoreCount;
      TextView tvMoreCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreCount == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // This is the last lookup. If it succeeds, all 31 references are non-null, which is what
      // lets each field carry @NonNull.
      id = R.id.tvVideoDuration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      // The root cast is done only here, after every lookup. A root that is not a MaterialCardView
      // throws ClassCastException only once all the children have been found.
      return new ItemPostBinding((MaterialCardView) rootView, btnComment, btnLike, btnOverflow,
          cardAvatarRing, cardVideoPlayOverlay, chipComment, chipLike, feedPlayerView,
          flImageContainer, flSingleMediaContainer, ivAvatar, ivGrid2a, ivGrid2b, ivGrid3a,
          ivGrid3b, ivGrid3c, ivGrid4a, ivGrid4b, ivGrid4c, ivGrid4d, ivPostImage, layoutGrid2,
          layoutGrid3, layoutGrid4, tvCommentCount, tvContent, tvLikeCount, tvMoreCount, tvTime,
          tvUsername, tvVideoDuration);
    }
    // getResourceName turns the stored int into a readable package:type/name string for the
    // message. It would itself throw Resources.NotFoundException for an id unknown to the root's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
