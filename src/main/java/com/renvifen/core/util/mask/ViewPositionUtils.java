package com.renvifen.core.util.mask;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * This helper translates every view in a view structure to be coordinated in a common coordinate
 * system consisting of its lowest common ancestor.
 */
public class ViewPositionUtils {

  /**
   * Get every element as if its top left is 0,0 according to a lowest common ancestor
   *
   * @param view1 - One view was rendered within.
   * @param view2 - The other view that rendered within the same structure as view1
   */
  public static Rect getViewPositionInSibling(View view1, View view2) {
    View parentView = LcaUtils.lca(view1, view2);
    return getViewPositionInSibling(view1, view2, parentView);
  }

  /**
   * Get every element as if its top left is 0,0 according to a lowest common ancestor
   *
   * @param view1 - One view was rendered within.
   * @param view2 - The other view that rendered within the same structure as view1
   * @param parentView - A common ancestor to both view1 and view2
   */
  public static Rect getViewPositionInSibling(View view1, View view2, View parentView) {
    Rect relativeLocation;
    if (parentView != null && parentView instanceof ViewParent) {
      relativeLocation = ViewPositionUtils.getViewPositionInAncestor(view1, (ViewParent) parentView);
      Rect clipViewLocation = ViewPositionUtils.getViewPositionInAncestor(view2, (ViewParent) parentView);
      relativeLocation.top = relativeLocation.top - clipViewLocation.top;
      relativeLocation.bottom = relativeLocation.bottom - clipViewLocation.top;
      relativeLocation.left = relativeLocation.left - clipViewLocation.left;
      relativeLocation.right = relativeLocation.right - clipViewLocation.left;
    } else {
      relativeLocation = new Rect();
    }
    return relativeLocation;
  }

  public static Rect getViewPositionInAncestor(View view, ViewParent ancestor) {
    Rect clipViewLocation = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

    ViewParent parent = view.getParent();
    if (parent instanceof View) {
      if (parent != ancestor) {
        Rect parentViewLocation = ViewPositionUtils.getViewPositionInAncestor((View) parent, ancestor);
        clipViewLocation.top += parentViewLocation.top;
        clipViewLocation.left += parentViewLocation.left;
        clipViewLocation.bottom += parentViewLocation.top;
        clipViewLocation.right += parentViewLocation.left;
      }

      if (parent instanceof ScrollView) {
        clipViewLocation.top -= ((ScrollView)parent).getScrollY();
        clipViewLocation.bottom -= ((ScrollView)parent).getScrollY();
        clipViewLocation.left -= ((ScrollView)parent).getScrollX();
        clipViewLocation.right -= ((ScrollView)parent).getScrollX();
      }
    } else {
      clipViewLocation = new Rect();
    }
    return clipViewLocation;
  }
}
