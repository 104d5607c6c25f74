/*
 * Renders one bottom-bar menu item as an icon with two stacked labels inside a FrameLayout, and
 * lays them out for the current checked state. initialize binds a MenuItemImpl and copies its
 * checked, enabled, icon, title, id, description, tooltip and visibility onto the view. setChecked
 * is the layout step: from labelVisibilityMode and shifting it chooses the icon's top margin and
 * gravity and each label's scale and visibility, using shiftAmount and the two scale factors that
 * updateScales derives from the label text sizes. setShifting, setLabelVisibilityMode and
 * setIconTintList re-apply state from the bound item, so before initialize they only store their
 * values.
 */
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BottomNavigationItemView extends FrameLayout implements MenuView.ItemView {

  /**
   * Single-entry state set that onCreateDrawableState merges in when the bound item is checkable
   * and checked.
   */
  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  /**
   * Base top margin in pixels for the icon; setChecked adds shiftAmount to it when a labelled item
   * is checked.
   */
  private final int iconTopMargin;

  private int itemPosition = -1;

  private ImageView iconView;
  private final TextView smallLabel;
  private final TextView largeLabel;
  /**
   * Tint applied to every non-null icon passed to setIcon; setIconTintList re-runs setIcon so a
   * new tint reaches the current icon.
   */
  private ColorStateList iconTint;

  /**
   * Menu item bound by initialize; it is null until then, which is why the setters that re-apply
   * state check it first.
   */
  private MenuItemImpl itemData;

  private boolean shifting;

  /**
   * shiftAmount, scaleUpFactor and scaleDownFactor are always written together by updateScales
   * from the two label text sizes.
   */
  private float shiftAmount;

  private float scaleUpFactor;

  private float scaleDownFactor;

  private int labelVisibilityMode;

  public BottomNavigationItemView(Context context) {
    this(context, null);
  }

  public BottomNavigationItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomNavigationItemView(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    Resources res = getResources();

    LayoutInflater inflater = LayoutInflater.from(context);
    // Attaching with true puts the inflated icon and both labels inside this FrameLayout, so the
    // findViewById calls below can reach them.
    inflater.inflate(R.layout.design_bottom_navigation_item, this, true);

    setBackgroundResource(R.drawable.design_bottom_navigation_item_background);

    iconTopMargin = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_margin);

    iconView = findViewById(R.id.icon);
    smallLabel = findViewById(R.id.smallLabel);
    largeLabel = findViewById(R.id.largeLabel);

    // Both labels are hidden from accessibility, so screen readers use this view's content
    // description rather than the label text.
    ViewCompat.setImportantForAccessibility(smallLabel, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    ViewCompat.setImportantForAccessibility(largeLabel, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

    setFocusable(true);
    // The first factors come from the inflated layout's text sizes; the text appearance setters
    // recompute them later.
    updateScales(smallLabel.getTextSize(), largeLabel.getTextSize());
  }

  @Override
  public final void initialize(MenuItemImpl itemData, int menuType) {
    this.itemData = itemData;

    itemData.isCheckable();
    // refreshDrawableState makes onCreateDrawableState re-read the newly bound item's checkable
    // and checked flags.
    refreshDrawableState();
    setChecked(itemData.isChecked());
    setEnabled(itemData.isEnabled());
    setIcon(itemData.getIcon());
    // setTitle sets the content description to the title when the item has none, and the check
    // below replaces it with the item's own description when one is set.
    setTitle(itemData.getTitle());

    setId(itemData.getItemId());
    if (!TextUtils.isEmpty(itemData.getContentDescription())) {
      setContentDescription(itemData.getContentDescription());
    }

    CharSequence tooltipText = itemData.getTooltipText();
    TooltipCompat.setTooltipText(this, tooltipText);

    // Hidden menu items take no space in the bar, because GONE removes them from layout.
    int visibility = itemData.isVisible() ? View.VISIBLE : View.GONE;
    setVisibility(visibility);
  }

  public final void setItemPosition(int position) {
    itemPosition = position;
  }

  public final void setShifting(boolean shifting) {
    // Only a real change re-runs setChecked with the current checked state, so the icon and labels
    // follow the new mode.
    if (this.shifting != shifting) {
      this.shifting = shifting;
      final MenuItemImpl itemData = this.itemData;
      if (itemData != null) {
        setChecked(itemData.isChecked());
      }
    }
  }

  public final void setLabelVisibilityMode(int mode) {
    // Same pattern as setShifting: a changed mode is re-applied through setChecked once an item is
    // bound.
    if (labelVisibilityMode != mode) {
      labelVisibilityMode = mode;
      final MenuItemImpl itemData = this.itemData;
      if (itemData != null) {
        setChecked(itemData.isChecked());
      }
    }
  }

  @Override
  public final MenuItemImpl getItemData() {
    return itemData;
  }

  // Positions the icon and scales the labels for the current label visibility mode
  @Override
  public void setChecked(boolean checked) {
    // Pivots at the horizontal centre and the text baseline keep scaled labels centred and on one
    // baseline; before the first layout getWidth is 0, so the pivot sits at the left edge.
    largeLabel.setPivotX(largeLabel.getWidth() / 2);
    largeLabel.setPivotY(largeLabel.getBaseline());
    smallLabel.setPivotX(smallLabel.getWidth() / 2);
    smallLabel.setPivotY(smallLabel.getBaseline());
    switch (labelVisibilityMode) {
      case LabelVisibilityMode.LABEL_VISIBILITY_LABELED:
        {
          if (checked) {
            // The icon moves up by the size difference between the labels. Example: small 12px
            // and large 14px give a top margin of iconTopMargin - 2.
            positionIcon(
                iconView, (int) (iconTopMargin + shiftAmount), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            setViewValues(largeLabel, 1f, 1f, View.VISIBLE);
            setViewValues(smallLabel, scaleUpFactor, scaleUpFactor, View.INVISIBLE);
          } else {
            positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // Scaling the hidden large label by small/large makes it render at the small size,
            // e.g. 14 × 12/14 = 12, matching the visible small label.
            setViewValues(largeLabel, scaleDownFactor, scaleDownFactor, View.INVISIBLE);
            setViewValues(smallLabel, 1f, 1f, View.VISIBLE);
          }
          break;
        }
      case LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED:
        {
          // With CENTER_VERTICAL a FrameLayout still offsets the child by its top margin, so
          // iconTopMargin shifts the centred icon down.
          positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
          largeLabel.setVisibility(View.GONE);
          smallLabel.setVisibility(View.GONE);
          break;
        }
      case LabelVisibilityMode.LABEL_VISIBILITY_AUTO:
        {
          // In shifting mode only largeLabel is used. When unchecked it shrinks to half size
          // and hides, and the icon recentres vertically.
          if (shifting) {
            if (checked) {
              positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.TOP);

              setViewValues(largeLabel, 1f, 1f, View.VISIBLE);
            } else {
              positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

              setViewValues(largeLabel, 0.5f, 0.5f, View.INVISIBLE);
            }
            smallLabel.setVisibility(View.INVISIBLE);
          } else {
            if (checked) {
              positionIcon(
                  iconView, (int) (iconTopMargin + shiftAmount), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
              setViewValues(largeLabel, 1f, 1f, View.VISIBLE);
              setViewValues(smallLabel, scaleUpFactor, scaleUpFactor, View.INVISIBLE);
            } else {
              positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
              setViewValues(largeLabel, scaleDownFactor, scaleDownFactor, View.INVISIBLE);
              setViewValues(smallLabel, 1f, 1f, View.VISIBLE);
            }
          }
          break;
        }
      // Only the large label can be visible here, whether or not the bar is shifting; the branches
      // match the shifting branch of AUTO.
      case LabelVisibilityMode.LABEL_VISIBILITY_SELECTED:
        if (checked) {
          positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
          setViewValues(largeLabel, 1f, 1f, View.VISIBLE);
        } else {
          positionIcon(iconView, iconTopMargin, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
          setViewValues(largeLabel, 0.5f, 0.5f, View.INVISIBLE);
        }
        smallLabel.setVisibility(View.INVISIBLE);
        break;
      // An unknown mode changes no layout, but the drawable and selected state below are still
      // updated.
      default:
        break;
    }

    refreshDrawableState();

    // In a ViewGroup setSelected is dispatched to the children as well, so the icon and labels
    // also take the selected state.
    setSelected(checked);
  }

  private static void positionIcon(View view, int iconTop, int iconGravity) {
    // The cast needs the icon's layout params to be FrameLayout.LayoutParams; setLayoutParams
    // makes the new margin and gravity apply on the next layout.
    LayoutParams params = (LayoutParams) view.getLayoutParams();
    params.topMargin = iconTop;
    params.gravity = iconGravity;
    view.setLayoutParams(params);
  }

  private static void setViewValues(View view, float scaleX, float scaleY, int visibility) {
    view.setScaleX(scaleX);
    view.setScaleY(scaleY);
    view.setVisibility(visibility);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    smallLabel.setEnabled(enabled);
    largeLabel.setEnabled(enabled);
    iconView.setEnabled(enabled);

    if (enabled) {
      // Enabled items show the hand pointer on mouse hover; null restores the default pointer.
      ViewCompat.setPointerIcon(this, PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
    } else {
      ViewCompat.setPointerIcon(this, null);
    }
  }

  @Override
  public int[] onCreateDrawableState(final int extraSpace) {
    // One extra slot is reserved so mergeDrawableStates has room to append state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    final MenuItemImpl itemData = this.itemData;
    if (itemData != null && itemData.isCheckable() && itemData.isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public void setTitle(CharSequence title) {
    smallLabel.setText(title);
    largeLabel.setText(title);
    MenuItemImpl itemData = this.itemData;
    if (itemData == null || TextUtils.isEmpty(itemData.getContentDescription())) {
      setContentDescription(title);
    }
  }

  @Override
  public void setIcon(Drawable icon) {
    if (icon != null) {
      // Taking a new drawable from the shared constant state and then mutating it keeps the tint
      // on this copy rather than on other drawables loaded from the same resource; a null icon
      // clears the image and gets no tint.
      Drawable.ConstantState state = icon.getConstantState();
      if (state != null) {
        icon = state.newDrawable();
      }
      icon = DrawableCompat.wrap(icon).mutate();
      DrawableCompat.setTintList(icon, iconTint);
    }
    iconView.setImageDrawable(icon);
  }

  public final void setIconTintList(ColorStateList tint) {
    iconTint = tint;
    final MenuItemImpl itemData = this.itemData;
    if (itemData != null) {
      setIcon(itemData.getIcon());
    }
  }

  @Override
  public final boolean prefersCondensedTitle() {
    return false;
  }

  @Override
  public void setCheckable(boolean checkable) {
    // The argument is ignored; onCreateDrawableState reads checkability from itemData instead.
    refreshDrawableState();
  }

  @Override
  public void setShortcut(boolean showShortcut, char shortcutKey) {}

  @Override
  public boolean showsIcon() {
    return true;
  }

  public final void setIconSize(int iconSize) {
    FrameLayout.LayoutParams iconLayoutParams =
        (FrameLayout.LayoutParams) iconView.getLayoutParams();
    // The icon becomes a square of iconSize pixels on both sides.
    iconLayoutParams.width = iconSize;
    iconLayoutParams.height = iconSize;
    iconView.setLayoutParams(iconLayoutParams);
  }

  public final void setTextAppearanceActive(int activeTextAppearance) {
    // Text sizes are re-read so the shift and scale factors follow the new style; the layout
    // changes only on the next setChecked.
    TextViewCompat.setTextAppearance(smallLabel, activeTextAppearance);
    updateScales(smallLabel.getTextSize(), largeLabel.getTextSize());
  }

  public final void setTextAppearanceInactive(int inactiveTextAppearance) {
    TextViewCompat.setTextAppearance(largeLabel, inactiveTextAppearance);
    updateScales(smallLabel.getTextSize(), largeLabel.getTextSize());
  }

  public final void setTextColor(ColorStateList color) {
    // A null color leaves both labels' current colors unchanged.
    if (color != null) {
      smallLabel.setTextColor(color);
      largeLabel.setTextColor(color);
    }
  }

  private void updateScales(float smallSize, float largeSize) {
    // Example: small 12 and large 14 give shiftAmount -2, scaleUpFactor 14/12 ≈ 1.167 and
    // scaleDownFactor 12/14 ≈ 0.857. A zero size gives Infinity or NaN, since float division does
    // not throw.
    shiftAmount = smallSize - largeSize;
    scaleUpFactor = (largeSize * 1f) / smallSize;
    scaleDownFactor = (smallSize * 1f) / largeSize;
  }

  public final void setItemBackground(int background) {
    Drawable backgroundDrawable =
        background == 0
            ? null
            : ContextCompat.getDrawable(getContext(), background);
    ViewCompat.setBackground(this, backgroundDrawable);
  }

  public final void setItemBackground(Drawable background) {
    ViewCompat.setBackground(this, background);
  }
}
