/*
 * Concrete binding for fragment_buy_premium: a static table maps layout view ids to slots in a
 * 20-entry array that mapBindings fills by walking the view tree, and the private constructor
 * hands those slots, cast to their widget types, to the abstract parent. Slot 0 is the root
 * FrameLayout, slot 1 is rootLayout, which hosts the three included item rows in slots 2 to 4, and
 * slots 5 to 19 are the remaining views. The layout has no variables or expressions of its own, so
 * binding only forwards invalidation, pending checks, lifecycle owner and execution to the three
 * child bindings. Changes reported by a child set one bit of mDirtyFlags through onFieldChange.
 */
package ru.zendavex.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import ru.zendavex.app.BR;
import ru.zendavex.app.R;

public class FragmentBuyPremiumBindingImpl extends FragmentBuyPremiumBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Twenty slots in total: the root, rootLayout, three included rows and fifteen views with ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(20);
    // Inside the view at slot 1 (rootLayout), three view_buy_premium_item includes are placed in
    // slots 2, 3 and 4, which become viewBuyPremium1, viewBuyPremium2 and viewBuyPremium3.
    sIncludes.setIncludes(1, 
        new String[] {"view_buy_premium_item", "view_buy_premium_item", "view_buy_premium_item"},
        new int[] {2, 3, 4},
        new int[] {R.layout.view_buy_premium_item, R.layout.view_buy_premium_item, R.layout.view_buy_premium_item});
    // Each put links a resource id to its slot, so R.id.buy_vip_button lands in bindings[16] and
    // is cast to AppCompatTextView in the constructor below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.background_image_view, 5);
    sViewsWithIds.put(R.id.scroll_view, 6);
    sViewsWithIds.put(R.id.close_image_button, 7);
    sViewsWithIds.put(R.id.close_text_view, 8);
    sViewsWithIds.put(R.id.header_image_view, 9);
    sViewsWithIds.put(R.id.vip_header_text_view, 10);
    sViewsWithIds.put(R.id.for_header_text_view, 11);
    sViewsWithIds.put(R.id.decs_layout, 12);
    sViewsWithIds.put(R.id.desc1_text_view, 13);
    sViewsWithIds.put(R.id.desc2_text_view, 14);
    sViewsWithIds.put(R.id.desc3_text_view, 15);
    sViewsWithIds.put(R.id.buy_vip_button, 16);
    sViewsWithIds.put(R.id.conditions_expand_text_view, 17);
    sViewsWithIds.put(R.id.guideline1, 18);
    sViewsWithIds.put(R.id.conditions_text_view, 19);
  }
  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;
  // dirty flags: bits 0-2 track the included items, bit 3 invalidates everything
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentBuyPremiumBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The mapBindings call walks root once and returns the filled Object[20] that the private
    // constructor unpacks.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private FragmentBuyPremiumBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The argument order must match the parent constructor's parameter order; each cast index must
    // match the slot given in the static block, or a ClassCastException or a swapped view follows.
    super(bindingComponent, root, 3
        , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
        , (androidx.constraintlayout.widget.Guideline) bindings[18]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.ScrollView) bindings[6]
        , (ru.zendavex.app.databinding.ViewBuyPremiumItemBinding) bindings[2]
        , (ru.zendavex.app.databinding.ViewBuyPremiumItemBinding) bindings[3]
        , (ru.zendavex.app.databinding.ViewBuyPremiumItemBinding) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // Both views carry no id in the slot table, so their tags are set to null once mapping is
    // done.
    this.mboundView0.setTag(null);
    this.rootLayout.setTag(null);
    // Registering each row as a contained binding makes it this binding's child, which the later
    // executeBindingsOn calls rely on.
    setContainedBinding(this.viewBuyPremium1);
    setContainedBinding(this.viewBuyPremium2);
    setContainedBinding(this.viewBuyPremium3);
    // Tagging the root links the view tree to this binding, so a later bind call on the same view
    // can find it.
    setRootTag(root);
    // The first pass is scheduled here, so views are bound before the first frame even if no
    // caller invalidates.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 3 is set here; the rows track their own dirty state, so each one is invalidated
        // separately below.
        mDirtyFlags = 0x8L;
    }
    viewBuyPremium1.invalidateAll();
    viewBuyPremium2.invalidateAll();
    viewBuyPremium3.invalidateAll();
    // requestRebind schedules executeBindings rather than running it at once.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Checks this binding's own bits first, then the rows in order, and returns true at the
        // first one with work pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (viewBuyPremium1.hasPendingBindings()) {
        return true;
    }
    if (viewBuyPremium2.hasPendingBindings()) {
        return true;
    }
    if (viewBuyPremium3.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables, so nothing is stored and true is returned for every id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Each row gets the same owner, so its LiveData observation, if any, follows this fragment's
    // lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    viewBuyPremium1.setLifecycleOwner(lifecycleOwner);
    viewBuyPremium2.setLifecycleOwner(lifecycleOwner);
    viewBuyPremium3.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field ids run in reverse row order: 0 is viewBuyPremium3 and 2 is viewBuyPremium1;
    // any other id returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeViewBuyPremium3((ru.zendavex.app.databinding.ViewBuyPremiumItemBinding) object, fieldId);
      case 1 :
        return onChangeViewBuyPremium2((ru.zendavex.app.databinding.ViewBuyPremiumItemBinding) object, fieldId);
      case 2 :
        return onChangeViewBuyPremium1((ru.zendavex.app.databinding.ViewBuyPremiumItemBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewBuyPremium3(ru.zendavex.app.databinding.ViewBuyPremiumItemBinding ViewBuyPremium3, int fieldId) {
    // Only a whole-binding change (BR._all) marks the row, here as bit 0 (0x1); other field ids
    // return false and trigger no rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewBuyPremium2(ru.zendavex.app.databinding.ViewBuyPremiumItemBinding ViewBuyPremium2, int fieldId) {
    // A BR._all change from row 2 sets bit 1 (0x2).
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewBuyPremium1(ru.zendavex.app.databinding.ViewBuyPremiumItemBinding ViewBuyPremium1, int fieldId) {
    // A BR._all change from row 1 sets bit 2 (0x4), so all three rows dirty gives 0x7.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Flags are cleared inside the lock before the work, so a change reported during the pass
      // sets a fresh bit and asks for another pass.
      mDirtyFlags = 0;
    }
    // With no expressions of its own, a pass here is only the three rows being bound in order.
    executeBindingsOn(viewBuyPremium1);
    executeBindingsOn(viewBuyPremium2);
    executeBindingsOn(viewBuyPremium3);
  }
}
