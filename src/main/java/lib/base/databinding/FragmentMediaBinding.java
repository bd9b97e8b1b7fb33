/*
 * Exposes the two views of the fragment_media layout, a ViewPager2 and an image button, as final
 * fields, and offers static ways to get an instance. The inflate overloads create new views from
 * the layout, while bind wraps a view tree that already exists. The overloads without a component
 * fill in DataBindingUtil.getDefaultComponent() and pass through the deprecated Object-taking
 * overloads, which call the ViewDataBinding helpers with R.layout.fragment_media. The concrete
 * subclass finds the views and hands them to the protected constructor.
 */
package lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import lib.base.R;

public abstract class FragmentMediaBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 datingViewPager;

  @NonNull
  public final AppCompatImageButton leftButton;

  /**
   * The views arrive already found, so the fields are set once here and never reassigned.
   */
  protected FragmentMediaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 datingViewPager, AppCompatImageButton leftButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.datingViewPager = datingViewPager;
    this.leftButton = leftButton;
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMediaBinding>inflateInternal(inflater, R.layout.fragment_media, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the new root detached, so the caller must add
    // it to a container.
    return ViewDataBinding.<FragmentMediaBinding>inflateInternal(inflater, R.layout.fragment_media, null, false, component);
  }

  public static FragmentMediaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentMediaBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view, and the result is
    // cast to this type.
    return (FragmentMediaBinding)bind(component, view, R.layout.fragment_media);
  }
}
