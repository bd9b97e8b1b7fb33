/*
 * Binds the dialog_container_bottom layout: a FrameLayout root that must contain a
 * FragmentContainerView with the id containerFragment. The inflate overloads inflate the layout
 * and pass its root to bind(View), which adds the default data binding component. bind(View,
 * DataBindingComponent) finds the child, fails with a named error when it is absent and then
 * constructs the binding. The layout binds no data, so setVariable, onFieldChange and
 * hasPendingBindings all answer false.
 */
package lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import lib.base.R;

/**
 * Binding for the dialog_container_bottom layout. The layout has no variables, so the binding is built from the
 * view tree by id, as view binding does; it is a ViewDataBinding because the screens hosting it
 * are typed on ViewDataBinding and inflate it through DataBindingUtil.
 */
public final class DialogContainerBottomBinding extends ViewDataBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView containerFragment;

  private DialogContainerBottomBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull FrameLayout rootView,
      @NonNull FragmentContainerView containerFragment) {
    // The 0 is the number of local fields to observe; none exist, matching onFieldChange's
    // constant false.
    super(bindingComponent, rootView, 0);
    this.rootView = rootView;
    this.containerFragment = containerFragment;
    // Tags the root with this binding, which is what DataBindingUtil.getBinding later reads back.
    setRootTag(rootView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContainerBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContainerBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's root and not the parent, while
    // the parent still provides the layout params; addView then attaches it when asked.
    View root = inflater.inflate(R.layout.dialog_container_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContainerBottomBinding bind(@NonNull View rootView) {
    return bind(rootView, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Also the entry point of DataBinderMapperImpl for this layout.
   */
  @NonNull
  public static DialogContainerBottomBinding bind(@NonNull View rootView,
      @Nullable DataBindingComponent bindingComponent) {
    // The search covers only the root's descendants; when the view is missing, the
    // NullPointerException from missingView is thrown, and a root of any other type than
    // FrameLayout fails at the cast.
    FragmentContainerView containerFragment = ViewBindings.findChildViewById(rootView, R.id.containerFragment);
    if (containerFragment == null) {
      throw missingView(rootView, R.id.containerFragment);
    }
    return new DialogContainerBottomBinding(bindingComponent, (FrameLayout) rootView, containerFragment);
  }

  /**
   * Builds the exception with the id's full resource name, so the message says which view the
   * layout lacks.
   */
  private static NullPointerException missingView(@NonNull View rootView, int id) {
    return new NullPointerException(
        "Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variables are declared in this layout.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // False: nothing is observed, so a change never leads to a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // No expressions to evaluate.
  }

  @Override
  public void invalidateAll() {
    // Nothing is bound, so there is nothing to invalidate.
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing is ever pending, because no expression exists to evaluate.
    return false;
  }
}
