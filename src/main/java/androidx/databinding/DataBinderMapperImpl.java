/*
 * Maps layout resource ids and root tags to binding objects for data binding's runtime. A layout
 * id first passes through INTERNAL_LAYOUT_ID_LOOKUP to a small local number, and getDataBinder
 * switches on that number. Layouts bound by id return at once; the others must carry the root tag
 * of their processed layout and are matched against it. getLayoutId goes the other way, from such
 * a tag back to the layout id, and convertBrIdToString names binding resource ids. All three
 * tables are static and are filled once, when their class is first loaded.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.HashMap;

import lib.base.databinding.DialogContainerBinding;
import lib.base.databinding.DialogContainerBottomBinding;
import lib.base.databinding.FragmentChooserPictureBinding;
import lib.base.databinding.FragmentDevBinding;
import lib.base.databinding.FragmentMediaBindingImpl;
import lib.base.databinding.ViewMediaImageBindingImpl;

import ru.zendavex.app.databinding.FragmentBuyPremiumBindingImpl;
import ru.zendavex.app.databinding.ViewBuyPremiumItemBindingImpl;

/**
 * The mapper DataBindingUtil instantiates: turns a layout id (or a root tag) into its binding, as
 * data binding's compiler generates it.
 *
 * Layouts with variables come in processed form (root tagged "layout/NAME_0") and are bound by
 * their *BindingImpl, which checks the tag. The lib.base layouts without variables are bound by
 * id through their binding's bind(View, DataBindingComponent) and carry no tag.
 *
 * The app module's bindings (ru.zendavex.app.databinding) go into the sections marked "app".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  // lib.base
  private static final int LAYOUT_DIALOGCONTAINER = 1;

  private static final int LAYOUT_DIALOGCONTAINERBOTTOM = 2;

  private static final int LAYOUT_FRAGMENTCHOOSERPICTURE = 3;

  private static final int LAYOUT_FRAGMENTDEV = 4;

  private static final int LAYOUT_FRAGMENTMEDIA = 5;

  private static final int LAYOUT_VIEWMEDIAIMAGE = 6;

  // app
  private static final int LAYOUT_FRAGMENTBUYPREMIUM = 7;

  private static final int LAYOUT_VIEWBUYPREMIUMITEM = 8;

  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as an unmapped layout; the capacity of 8 matches the eight entries put
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    // lib.base
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.base.R.layout.dialog_container, LAYOUT_DIALOGCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.base.R.layout.dialog_container_bottom, LAYOUT_DIALOGCONTAINERBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.base.R.layout.fragment_chooser_picture, LAYOUT_FRAGMENTCHOOSERPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.base.R.layout.fragment_dev, LAYOUT_FRAGMENTDEV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.base.R.layout.fragment_media, LAYOUT_FRAGMENTMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.base.R.layout.view_media_image, LAYOUT_VIEWMEDIAIMAGE);
    // app
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.zendavex.app.R.layout.fragment_buy_premium, LAYOUT_FRAGMENTBUYPREMIUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.zendavex.app.R.layout.view_buy_premium_item, LAYOUT_VIEWBUYPREMIUMITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, fragment_dev's resource id yields 4 and is bound by id in the first switch,
    // while fragment_media's yields 5 and falls through to the tag check; an id not put in the
    // table yields 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout gives null rather than an exception, leaving the decision to the caller.
    if (localizedLayoutId <= 0) {
      return null;
    }
    switch (localizedLayoutId) {
      // lib.base, bound by id
      case LAYOUT_DIALOGCONTAINER:
        // These four roots carry no tag, so they must be handled before the tag check below, which
        // would otherwise throw for them.
        return DialogContainerBinding.bind(view, component);
      case LAYOUT_DIALOGCONTAINERBOTTOM:
        return DialogContainerBottomBinding.bind(view, component);
      case LAYOUT_FRAGMENTCHOOSERPICTURE:
        return FragmentChooserPictureBinding.bind(view, component);
      case LAYOUT_FRAGMENTDEV:
        return FragmentDevBinding.bind(view, component);
      // Numbers 5 to 8 leave this switch and go on to the tagged cases.
      default:
        break;
    }
    // Every layout still reaching here is a processed one, so a root without a tag is rejected
    // before any match is tried.
    final Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    switch (localizedLayoutId) {
      // lib.base, processed layouts
      case LAYOUT_FRAGMENTMEDIA:
        // The tag must match exactly; a root tagged for any other layout gets an
        // IllegalArgumentException that shows the tag it had.
        if ("layout/fragment_media_0".equals(tag)) {
          return new FragmentMediaBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_media is invalid. Received: " + tag);
      case LAYOUT_VIEWMEDIAIMAGE:
        if ("layout/view_media_image_0".equals(tag)) {
          return new ViewMediaImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_media_image is invalid. Received: " + tag);
      // app
      case LAYOUT_FRAGMENTBUYPREMIUM:
        if ("layout/fragment_buy_premium_0".equals(tag)) {
          return new FragmentBuyPremiumBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_buy_premium is invalid. Received: " + tag);
      case LAYOUT_VIEWBUYPREMIUMITEM:
        if ("layout/view_buy_premium_item_0".equals(tag)) {
          return new ViewBuyPremiumItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_buy_premium_item is invalid. Received: " + tag);
      // The first switch handles numbers 1 to 4 and this one handles 5 to 8, so no mapped number
      // gets here.
      default:
        return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null, and so does a full one, since no mapped layout has several
    // roots.
    if (views == null || views.length == 0) {
      return null;
    }
    // Only <merge> layouts bind several roots; there are none among the mapped layouts.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value as a tag missing from the table, so callers see 0 as "no
    // layout".
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup.sKeys here loads that class, so its map is built on the first
    // call rather than when the mapper is created.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so any id other than those put in
    // InnerBrLookup gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Holder class: its table is filled the first time convertBrIdToString reads sKeys.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(lib.base.BR._all, "_all");
      // app: ru.zendavex.app.BR declares only _all, the same id as above
    }
  }

  /**
   * Its keys are exactly the tags getDataBinder accepts, so a tag found here is one getDataBinder
   * will also bind.
   */
  private static class InnerLayoutIdLookup {
    // Only processed layouts have a root tag to look up.
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_media_0", lib.base.R.layout.fragment_media);
      sKeys.put("layout/view_media_image_0", lib.base.R.layout.view_media_image);
      // app
      sKeys.put("layout/fragment_buy_premium_0", ru.zendavex.app.R.layout.fragment_buy_premium);
      sKeys.put("layout/view_buy_premium_item_0", ru.zendavex.app.R.layout.view_buy_premium_item);
    }
  }
}
