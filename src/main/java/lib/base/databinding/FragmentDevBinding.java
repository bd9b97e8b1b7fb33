/*
 * Binds the fragment_dev layout, whose LinearLayout root must hold two Buttons, a LinearLayout and
 * a Material text input with its edit text. Both inflate overloads hand the inflated root to
 * bind(View), which adds data binding's default component. bind(View, DataBindingComponent) looks
 * the five views up one after another, throws on the first one that is missing and then builds the
 * binding. The layout binds no data, so every update hook of ViewDataBinding reports nothing to
 * do.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import lib.base.R;

/**
 * Binding for the fragment_dev layout. The layout has no variables, so the binding is built from the
 * view tree by id, as view binding does; it is a ViewDataBinding because the screens hosting it
 * are typed on ViewDataBinding and inflate it through DataBindingUtil.
 */
public final class FragmentDevBinding extends ViewDataBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button chooseApiButton;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final TextInputEditText urlInputEditText;

  @NonNull
  public final TextInputLayout urlInputLayout;

  private FragmentDevBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull LinearLayout rootView,
      @NonNull Button applyButton,
      @NonNull Button chooseApiButton,
      @NonNull LinearLayout infoContainer,
      @NonNull TextInputEditText urlInputEditText,
      @NonNull TextInputLayout urlInputLayout) {
    // The 0 is the count of local fields; nothing is observed, which onFieldChange reflects by
    // always returning false.
    super(bindingComponent, rootView, 0);
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.chooseApiButton = chooseApiButton;
    this.infoContainer = infoContainer;
    this.urlInputEditText = urlInputEditText;
    this.urlInputLayout = urlInputLayout;
    // Records this binding in the root's tag, where DataBindingUtil.getBinding looks for it.
    setRootTag(rootView);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDevBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDevBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns this layout's root instead of the parent, while the
    // parent still shapes its layout params; the view is attached below only when asked.
    View root = inflater.inflate(R.layout.fragment_dev, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevBinding bind(@NonNull View rootView) {
    return bind(rootView, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Also the entry point of DataBinderMapperImpl for this layout.
   */
  @NonNull
  public static FragmentDevBinding bind(@NonNull View rootView,
      @Nullable DataBindingComponent bindingComponent) {
    // Views are checked in this order: applyButton, chooseApiButton, infoContainer,
    // urlInputEditText, urlInputLayout. When several are missing, only the first one is named, so
    // fixing the layout can reveal the next.
    Button applyButton = ViewBindings.findChildViewById(rootView, R.id.applyButton);
    if (applyButton == null) {
      throw missingView(rootView, R.id.applyButton);
    }
    Button chooseApiButton = ViewBindings.findChildViewById(rootView, R.id.chooseApiButton);
    if (chooseApiButton == null) {
      throw missingView(rootView, R.id.chooseApiButton);
    }
    LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, R.id.infoContainer);
    if (infoContainer == null) {
      throw missingView(rootView, R.id.infoContainer);
    }
    // The lookup is typed by the variable, so a view with this id that is not a TextInputEditText
    // fails with a ClassCastException rather than with missingView.
    TextInputEditText urlInputEditText = ViewBindings.findChildViewById(rootView, R.id.urlInputEditText);
    if (urlInputEditText == null) {
      throw missingView(rootView, R.id.urlInputEditText);
    }
    TextInputLayout urlInputLayout = ViewBindings.findChildViewById(rootView, R.id.urlInputLayout);
    if (urlInputLayout == null) {
      throw missingView(rootView, R.id.urlInputLayout);
    }
    // The root itself must be a LinearLayout, or this cast throws.
    return new FragmentDevBinding(bindingComponent, (LinearLayout) rootView, applyButton, chooseApiButton, infoContainer, urlInputEditText, urlInputLayout);
  }

  /**
   * The NullPointerException message gives the full resource name of the id that is absent.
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
    // False, because no observed object exists that could make the views stale.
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
    // False at all times: the layout has no expressions that could be waiting.
    return false;
  }
}
