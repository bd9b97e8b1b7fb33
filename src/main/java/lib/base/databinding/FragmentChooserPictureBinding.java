/*
 * Binds the fragment_chooser_picture layout: a LinearLayout root that must contain two Buttons,
 * chooseButton and makeButton. Both inflate overloads pass the inflated root to bind(View), which
 * adds data binding's default component. bind(View, DataBindingComponent) looks each button up in
 * turn, throws on the first one missing and builds the binding from the found views. With no
 * variables in the layout, the binding's update hooks all report nothing to do.
 */
package lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import lib.base.R;

/**
 * Binding for the fragment_chooser_picture layout. The layout has no variables, so the binding is built from the
 * view tree by id, as view binding does; it is a ViewDataBinding because the screens hosting it
 * are typed on ViewDataBinding and inflate it through DataBindingUtil.
 */
public final class FragmentChooserPictureBinding extends ViewDataBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chooseButton;

  @NonNull
  public final Button makeButton;

  private FragmentChooserPictureBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull LinearLayout rootView,
      @NonNull Button chooseButton,
      @NonNull Button makeButton) {
    // No local fields are passed, since the binding observes nothing; onFieldChange relies on
    // that.
    super(bindingComponent, rootView, 0);
    this.rootView = rootView;
    this.chooseButton = chooseButton;
    this.makeButton = makeButton;
    // Puts this binding in the root's tag, so DataBindingUtil.getBinding on the root finds it.
    setRootTag(rootView);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooserPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooserPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself, with params generated from the parent;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_chooser_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooserPictureBinding bind(@NonNull View rootView) {
    return bind(rootView, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Also the entry point of DataBinderMapperImpl for this layout.
   */
  @NonNull
  public static FragmentChooserPictureBinding bind(@NonNull View rootView,
      @Nullable DataBindingComponent bindingComponent) {
    // Buttons are looked up in order, so when both are missing, the error names chooseButton.
    Button chooseButton = ViewBindings.findChildViewById(rootView, R.id.chooseButton);
    if (chooseButton == null) {
      throw missingView(rootView, R.id.chooseButton);
    }
    Button makeButton = ViewBindings.findChildViewById(rootView, R.id.makeButton);
    if (makeButton == null) {
      throw missingView(rootView, R.id.makeButton);
    }
    // The cast requires the layout's root to be a LinearLayout; any other root throws a
    // ClassCastException here.
    return new FragmentChooserPictureBinding(bindingComponent, (LinearLayout) rootView, chooseButton, makeButton);
  }

  /**
   * The message carries the full resource name of the missing id, making the absent button easy to
   * find.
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
    // False, because no observed object exists whose change would call for a rebind.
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
    // False at all times, as the layout has no expressions to bring up to date.
    return false;
  }
}
