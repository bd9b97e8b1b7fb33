/*
 * Abstract binding for one view_buy_premium_item row: it keeps public final references to the
 * row's card, container, check and hot images and its header and title texts, all set once by the
 * protected constructor. The static inflate overloads pass the layout id to
 * ViewDataBinding.inflateInternal and the bind overloads pass it to ViewDataBinding.bind, and
 * those without a component argument fill in DataBindingUtil.getDefaultComponent().
 * FragmentBuyPremiumBinding exposes three of these, one per included row.
 */
package ru.zendavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import ru.zendavex.app.R;
import ru.zendavex.view.CheckableConstraintLayout;

public abstract class ViewBuyPremiumItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView checkImageView;

  @NonNull
  public final AppCompatTextView headerTextView;

  @NonNull
  public final AppCompatImageView hotImageView;

  @NonNull
  public final CheckableConstraintLayout mainContainer;

  @NonNull
  public final AppCompatTextView title1TextView;

  @NonNull
  public final AppCompatTextView title2TextView;

  @NonNull
  public final AppCompatTextView title3TextView;

  /**
   * ViewBuyPremiumItemBindingImpl passes 0 for _localFieldCount, since a row observes nothing.
   */
  protected ViewBuyPremiumItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardView, AppCompatImageView checkImageView,
      AppCompatTextView headerTextView, AppCompatImageView hotImageView,
      CheckableConstraintLayout mainContainer, AppCompatTextView title1TextView,
      AppCompatTextView title2TextView, AppCompatTextView title3TextView) {
    // The base constructor runs first so the binding is attached to _root before the view fields
    // are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.checkImageView = checkImageView;
    this.headerTextView = headerTextView;
    this.hotImageView = hotImageView;
    this.mainContainer = mainContainer;
    this.title1TextView = title1TextView;
    this.title2TextView = title2TextView;
    this.title3TextView = title3TextView;
  }

  @NonNull
  public static ViewBuyPremiumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBuyPremiumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The attachToRoot flag is forwarded unchanged, so with true the row is added to root at once.
    return ViewDataBinding.inflateInternal(inflater, R.layout.view_buy_premium_item, root, attachToRoot, component);
  }

  @NonNull
  public static ViewBuyPremiumItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBuyPremiumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return a detached row, for example one a caller adds to a container
    // itself.
    return ViewDataBinding.<ViewBuyPremiumItemBinding>inflateInternal(inflater, R.layout.view_buy_premium_item, null, false, component);
  }

  /**
   * The view should be the root of a view_buy_premium_item tree, since the lookup in the overload
   * below uses that layout id.
   */
  public static ViewBuyPremiumItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewBuyPremiumItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewBuyPremiumItemBinding)bind(component, view, R.layout.view_buy_premium_item);
  }
}
