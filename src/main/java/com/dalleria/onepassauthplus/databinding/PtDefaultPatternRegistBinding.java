/*
 * Collects the views of the pt_default_pattern_regist layout, which has the same view set as the
 * pattern auth screen, including a PatternAuthView. Inflating always ends in bind, which resolves
 * each child by ID, takes the root itself as layoutPattern, and calls the private constructor only
 * when nothing is missing. If any lookup returns null, the resource name of that first ID is put
 * into a NullPointerException.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priretec.lockmodule.view.PatternAuthView;
import com.dalleria.onepassauthplus.R;

public final class PtDefaultPatternRegistBinding implements ViewBinding {
  /**
   * Root view, and also the object stored in layoutPattern, since bind passes the same view to
   * both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final ImageView imageView10;

  /**
   * Filled with the root itself rather than a looked-up child, so it spans the entire layout.
   */
  @NonNull
  public final LinearLayout layoutPattern;

  @NonNull
  public final RelativeLayout layoutTitle;

  /**
   * Typed as PatternAuthView; if the layout holds another class under this ID, the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final PatternAuthView patternAuthAniView;

  @NonNull
  public final TextView txtContent;

  @NonNull
  public final TextView txtDesc;

  @NonNull
  public final TextView txtTitle;

  private PtDefaultPatternRegistBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageClose, @NonNull ImageView imageLogo, @NonNull ImageView imageView10,
      @NonNull LinearLayout layoutPattern, @NonNull RelativeLayout layoutTitle,
      @NonNull PatternAuthView patternAuthAniView, @NonNull TextView txtContent,
      @NonNull TextView txtDesc, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imageClose = imageClose;
    this.imageLogo = imageLogo;
    this.imageView10 = imageView10;
    this.layoutPattern = layoutPattern;
    this.layoutTitle = layoutTitle;
    this.patternAuthAniView = patternAuthAniView;
    this.txtContent = txtContent;
    this.txtDesc = txtDesc;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtDefaultPatternRegistBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout attributes are not applied as layout params until the
    // view is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtDefaultPatternRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets parent supply layout params, and the add is done explicitly
    // below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pt_default_pattern_regist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtDefaultPatternRegistBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id always holds the ID being tried, so a break carries the failing one to the message below,
    // and views after it are left unchecked.
    missingId: {
      id = R.id.imageClose;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.imageLogo;
      ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      // Assigned without a lookup because it is the root; this cast comes before the later
      // lookups, so a non-LinearLayout root fails here first.
      LinearLayout layoutPattern = (LinearLayout) rootView;

      id = R.id.layoutTitle;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.patternAuthAniView;
      PatternAuthView patternAuthAniView = ViewBindings.findChildViewById(rootView, id);
      if (patternAuthAniView == null) {
        break missingId;
      }

      id = R.id.txtContent;
      TextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // rootView is cast once more for the rootView field, so getRoot and layoutPattern return the
      // same view.
      return new PtDefaultPatternRegistBinding((LinearLayout) rootView, imageClose, imageLogo,
          imageView10, layoutPattern, layoutTitle, patternAuthAniView, txtContent, txtDesc, txtTitle);
    }
    // Builds the message from the full name of the failing ID, for example
    // com.dalleria.onepassauthplus:id/imageLogo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
