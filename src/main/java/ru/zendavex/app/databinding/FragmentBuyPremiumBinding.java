/*
 * Abstract binding for the fragment_buy_premium layout: it holds one public final reference per
 * view with an id, plus three nested ViewBuyPremiumItemBinding objects for the included item rows,
 * all set once in the protected constructor by a concrete subclass. The static inflate overloads
 * hand the layout id to ViewDataBinding.inflateInternal, and the bind overloads hand it to
 * ViewDataBinding.bind. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(), so callers normally use those two-step paths rather than
 * the deprecated ones.
 */
package ru.zendavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.zendavex.app.R;

public abstract class FragmentBuyPremiumBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backgroundImageView;

  @NonNull
  public final AppCompatTextView buyVipButton;

  @NonNull
  public final AppCompatImageButton closeImageButton;

  @NonNull
  public final AppCompatTextView closeTextView;

  @NonNull
  public final AppCompatTextView conditionsExpandTextView;

  @NonNull
  public final AppCompatTextView conditionsTextView;

  @NonNull
  public final LinearLayoutCompat decsLayout;

  @NonNull
  public final AppCompatTextView desc1TextView;

  @NonNull
  public final AppCompatTextView desc2TextView;

  @NonNull
  public final AppCompatTextView desc3TextView;

  @NonNull
  public final AppCompatTextView forHeaderTextView;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView headerImageView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * These three fields are bindings, not views; reach a row's card, texts and images through their
   * own fields, for example viewBuyPremium1.headerTextView.
   */
  @NonNull
  public final ViewBuyPremiumItemBinding viewBuyPremium1;

  @NonNull
  public final ViewBuyPremiumItemBinding viewBuyPremium2;

  @NonNull
  public final ViewBuyPremiumItemBinding viewBuyPremium3;

  @NonNull
  public final AppCompatTextView vipHeaderTextView;

  /**
   * The _localFieldCount argument is the number of observable slots the base class tracks;
   * FragmentBuyPremiumBindingImpl passes 3, one per included row.
   */
  protected FragmentBuyPremiumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backgroundImageView, AppCompatTextView buyVipButton,
      AppCompatImageButton closeImageButton, AppCompatTextView closeTextView,
      AppCompatTextView conditionsExpandTextView, AppCompatTextView conditionsTextView,
      LinearLayoutCompat decsLayout, AppCompatTextView desc1TextView,
      AppCompatTextView desc2TextView, AppCompatTextView desc3TextView,
      AppCompatTextView forHeaderTextView, Guideline guideline1,
      AppCompatImageView headerImageView, ConstraintLayout rootLayout, ScrollView scrollView,
      ViewBuyPremiumItemBinding viewBuyPremium1, ViewBuyPremiumItemBinding viewBuyPremium2,
      ViewBuyPremiumItemBinding viewBuyPremium3, AppCompatTextView vipHeaderTextView) {
    // The base constructor must run before any field is assigned, since it ties this binding to
    // _root and sizes its listener table from _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImageView = backgroundImageView;
    this.buyVipButton = buyVipButton;
    this.closeImageButton = closeImageButton;
    this.closeTextView = closeTextView;
    this.conditionsExpandTextView = conditionsExpandTextView;
    this.conditionsTextView = conditionsTextView;
    this.decsLayout = decsLayout;
    this.desc1TextView = desc1TextView;
    this.desc2TextView = desc2TextView;
    this.desc3TextView = desc3TextView;
    this.forHeaderTextView = forHeaderTextView;
    this.guideline1 = guideline1;
    this.headerImageView = headerImageView;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.viewBuyPremium1 = viewBuyPremium1;
    this.viewBuyPremium2 = viewBuyPremium2;
    this.viewBuyPremium3 = viewBuyPremium3;
    this.vipHeaderTextView = vipHeaderTextView;
  }

  @NonNull
  public static FragmentBuyPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The attachToRoot flag is passed through unchanged: with true the inflated tree is added to
    // root, and with false root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBuyPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects which generated binding class is built, so this result is the subclass
    // registered for fragment_buy_premium.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_buy_premium, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBuyPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBuyPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false inflate a detached tree whose root view has no parent
    // layout parameters yet.
    return ViewDataBinding.<FragmentBuyPremiumBinding>inflateInternal(inflater, R.layout.fragment_buy_premium, null, false, component);
  }

  /**
   * The view should be the root of an already inflated fragment_buy_premium tree, because the
   * lookup in the overload below is keyed by that layout id.
   */
  public static FragmentBuyPremiumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBuyPremiumBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the binding produced for fragment_buy_premium is a
    // FragmentBuyPremiumBinding subclass.
    return (FragmentBuyPremiumBinding)bind(component, view, R.layout.fragment_buy_premium);
  }
}
