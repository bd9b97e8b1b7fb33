/*
 * Exposes the PhotoView of the view_media_image layout as a final field and offers static ways to
 * get an instance. The inflate overloads create new views from the layout, and bind wraps a view
 * tree that already exists. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent() and defer to the deprecated Object-taking overloads, which
 * call the ViewDataBinding helpers with R.layout.view_media_image. The concrete subclass finds the
 * view and passes it to the protected constructor.
 */
package lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;

import lib.base.R;

public abstract class ViewMediaImageBinding extends ViewDataBinding {
  @NonNull
  public final PhotoView photoImageView;

  protected ViewMediaImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView photoImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoImageView = photoImageView;
  }

  @NonNull
  public static ViewMediaImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ViewMediaImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewMediaImageBinding>inflateInternal(inflater, R.layout.view_media_image, root, attachToRoot, component);
  }

  @NonNull
  public static ViewMediaImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ViewMediaImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the new root detached, so the caller must add
    // it to a container.
    return ViewDataBinding.<ViewMediaImageBinding>inflateInternal(inflater, R.layout.view_media_image, null, false, component);
  }

  public static ViewMediaImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ViewMediaImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view, and the result is
    // cast to this type.
    return (ViewMediaImageBinding)bind(component, view, R.layout.view_media_image);
  }
}
