/*
 * Concrete binding for one view_buy_premium_item row: a static table maps the row's eight view ids
 * to slots 1 to 8 of a nine-entry array filled by mapBindings, with slot 0 the root FrameLayout,
 * and the private constructor casts those slots into the parent's fields. The row has no
 * variables, observables or expressions, so its dirty flag only marks that a pass was asked for,
 * and executeBindings clears it. Invalidation from FragmentBuyPremiumBindingImpl drives these
 * passes.
 */
package ru.zendavex.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.zendavex.app.R;

public class ViewBuyPremiumItemBindingImpl extends ViewBuyPremiumItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // A null include table means the row embeds no other data-bound layouts.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.card_view, 1);
    sViewsWithIds.put(R.id.main_container, 2);
    sViewsWithIds.put(R.id.check_image_view, 3);
    sViewsWithIds.put(R.id.header_text_view, 4);
    sViewsWithIds.put(R.id.title1_text_view, 5);
    sViewsWithIds.put(R.id.title2_text_view, 6);
    sViewsWithIds.put(R.id.title3_text_view, 7);
    sViewsWithIds.put(R.id.hot_image_view, 8);
  }
  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ViewBuyPremiumItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Nine slots: the root plus the eight views listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ViewBuyPremiumItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields means nothing is observed, so onFieldChange has no ids to handle.
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[1]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
        , (ru.zendavex.view.CheckableConstraintLayout) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // The root FrameLayout has no slot id, so its tag is set to null after mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A single bit is enough because a row has nothing to track beyond a pending pass.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false for any id, so no change reported here schedules a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole pass, and afterwards hasPendingBindings reports false until
      // the next invalidateAll.
      mDirtyFlags = 0;
    }
  }
}
