/*
 * Shows the karma rules as a swipeable series of chapter pages with a row of dot indicators under
 * them. Each page is built from a page layout, a drawable looked up by page index, a title and
 * chapter text taken from string arrays. Placeholders in the chapter text are filled from a shared
 * JSON dictionary. onCreateView loads the arrays and fills slideLayouts before it creates the
 * adapter, because the adapter reads all three when the pager asks for pages. A page-change
 * listener redraws the dots through addBottomDots on every selection, and slideLayouts alone sets
 * the page count, so both string arrays need at least that many entries.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sirenapp.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;

public class KarmaRulezFragment extends BaseFragment {

    //---------------------------------------------------------------------------------------------
    @Override
    public void cleanUp() {}

    //---------------------------------------------------------------------------------------------
    // Karma rulez pager

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Dot views, rebuilt on every page selection; index i matches pager position i.
     */
    private TextView[] dots;
    /**
     * One layout id per page; its length is the page count used by the adapter, the dot row and
     * the click bound.
     */
    private int[] slideLayouts;
    private IntroSlidesPagerAdapter slidesViewPagerAdapter;
    /**
     * Indexed by pager position, like karmaRulezChapters below.
     */
    private String[] karmaRulezChapterTitles;
    private String[] karmaRulezChapters;

    /**
     * Пейджер-адаптер для показа страниц
     */
    public class IntroSlidesPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the hosting activity on each call, so the fragment must
            // be attached when pages are built.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching so the view can be added here and returned as the page
            // key that isViewFromObject compares.
            View view = layoutInflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            // внутри каждой страницы находим вьюшки и кустомизируемся
            ImageView logo = view.findViewById(R.id.karma_rulez_chapter_logo);
            // The drawable name is built from the position: page 3 asks for "karma_rulez_logo_3"
            // in the package named by a string resource. getIdentifier gives 0 when no such
            // drawable exists.
            logo.setImageResource(getResources().getIdentifier("karma_rulez_logo_" + position, "drawable", getResources().getString(R.string.package_name_for_resources)));
            TextView title = view.findViewById(R.id.karma_rulez_chapter_title);
            title.setText(karmaRulezChapterTitles[position]);

            TextView chapter = view.findViewById(R.id.karma_rulez_chapter);
            // Placeholders are substituted each time a page is instantiated, so a page re-created
            // later picks up the current dictionary values.
            chapter.setText(replaceKarmaValues(karmaRulezChapters[position]));

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added to the container.
            View view = (View) object;
            container.removeView(view);
        }
    }


    //---------------------------------------------------------------------------------------------
    // onCreateView
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = inflater.inflate(R.layout.fragment_karma_rulez, null);

        // Both arrays are loaded before the adapter exists, because instantiateItem indexes them
        // by position.
        karmaRulezChapterTitles = getResources().getStringArray(R.array.karma_rulez_chapter_titles);
        karmaRulezChapters = getResources().getStringArray(R.array.karma_rulez_chapters);

        viewPager = root.findViewById(R.id.view_pager);
        dotsLayout = root.findViewById(R.id.layoutDots);

        // В массиве Layouts добавить сколько нужно лэйаутов
        slideLayouts = new int[]{R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page, R.layout.view_karma_rulez_page};
        // Draws the dots with page 0 highlighted before any page event arrives; it must follow the
        // slideLayouts assignment because it sizes the dot array from it.
        addBottomDots(0);

        slidesViewPagerAdapter = new IntroSlidesPagerAdapter();
        viewPager.setAdapter(slidesViewPagerAdapter);
        // Keeps the highlighted dot in step with swipes and with programmatic setCurrentItem
        // calls.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index of the next page. With 9 pages on page 8, current becomes 9, which is not
                // below 9, so the last page stays put.
                int current = getItem(+1);
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                }
            }
        });

        return root;
    }

    //---------------------------------------------------------------------------------------------
    private void addBottomDots(int currentPage) {
        // A fresh array on every call; removeAllViews below drops the previous dot views before
        // new ones are added.
        dots = new TextView[slideLayouts.length];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // Html.fromHtml turns the character entity into a single glyph, so each dot is one
            // character sized by setTextSize.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot starts with the same fixed ARGB colour, and only the selected one is
            // recoloured afterwards.
            dots[i].setTextColor(0xffD8D8D8);
            dotsLayout.addView(dots[i]);
        }

        // Skips highlighting when there are no pages. Otherwise currentPage must be a valid index.
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.karma_red_color));
    }

    //---------------------------------------------------------------------------------------------
    private int getItem(int i) {
        // Position relative to the current page; a positive i looks forward.
        return viewPager.getCurrentItem() + i;
    }

//---------------------------------------------------------------------------------------------

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Rebuilds the whole dot row instead of recolouring two dots, so no earlier highlight
            // has to be tracked.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };


    //---------------------------------------------------------------------------------------------
    @Override
    public String getActionBarTitle() {
        // Returns null when the fragment is detached, since getString needs a context.
        return ((getActivity() != null) ? getString(R.string.str_neeed_more_karma_karma_laws) : null);
    } // getActionBarTitle

    //---------------------------------------------------------------------------------------------
    // replaceKarmaValues
    // Заменяет в тексте закона все ключи на соответсвующие значения
    private String replaceKarmaValues(String strChapterText) {
        JSONObject json;

        // Text is returned unchanged when the dictionary is missing or has no "rulezconst" entry.
        if ((LPApplication.constantDictionary == null) || (!LPApplication.constantDictionary.has("rulezconst")))
            return strChapterText;
        else
            json = LPApplication.constantDictionary.optJSONObject("rulezconst");

        // optJSONObject yields null when the entry is not an object, and the text then stays
        // unchanged.
        if (json != null) {
            // names() is null for an empty object, so nothing is replaced in that case.
            JSONArray jsonNames = json.names();
            if (jsonNames != null)
                for (int i = 0; i < jsonNames.length(); i++) {
                    // Each key k replaces every "§k§" with the value's string form. With key "x"
                    // and value 5, "get §x§ points" becomes "get 5 points". Empty keys are
                    // skipped.
                    String strName = jsonNames.optString(i);

                    // Это ключ
                    if ((strName != null) && (!strName.isEmpty()))
                        strChapterText = strChapterText.replaceAll("§" + strName + "§", json.optString(jsonNames.optString(i)));
                }
        }

        return strChapterText;
    } // replaceKarmaValues
}
