/*
 * Shows a swipeable onboarding intro. onCreateView builds a ViewPager backed by InfoAdapter over
 * the static INTRO_PAGES list, links a TabLayout as the page indicator, and swaps the next, skip
 * and start buttons as pages change. Skip and start ask the activity to handle a back press.
 * customBackBehaviour logs whether the intro was finished or skipped and stores a true preference
 * for each page's version key. It reads viewPager, so onCreateView must have run before it.
 * InfoAdapter is also the page transformer, and it shrinks and fades pages as they move away from
 * the center.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;

public class IntroFragment extends BaseFragment implements View.OnClickListener, BackInterface {

  /**
   * Several pages share a version, so they share one preference key. For example, the first four
   * pages all map to SHOWED_INTRO_KEY_24 and the three card pages map to SHOWED_INTRO_KEY_28.
   */
  public static ArrayList<InfoPage> INTRO_PAGES = new ArrayList<InfoPage>() {{
    add(new InfoPage(R.drawable.onboarding_main_page, R.string.intro_main_page_title, R.string.intro_main_page_text, 24));
    add(new InfoPage(R.drawable.onboarding_balance, R.string.intro_balance_title, R.string.intro_balance_text, 24));
    add(new InfoPage(R.drawable.onboarding_motions, R.string.intro_motions_title, R.string.intro_motions_text, 24));
    add(new InfoPage(R.drawable.onboarding_events, R.string.intro_events_title, R.string.intro_events_text, 24));
    add(new InfoPage(R.drawable.onboarding_taxes, R.string.intro_taxes_title, R.string.intro_taxes_text, 25));
    add(new InfoPage(R.drawable.onboarding_corp_cards_list, R.string.intro_corp_cards_title, R.string.intro_corp_cards_text, 28));
    add(new InfoPage(R.drawable.onboarding_corp_cards_info, R.string.intro_corp_cards_info_title, R.string.intro_corp_cards_info_text, 28));
    add(new InfoPage(R.drawable.onboarding_corp_cards_operations, R.string.intro_corp_cards_operations_title, R.string.intro_corp_cards_operations_text, 28));
    add(new InfoPage(R.drawable.onboarding_white_account, R.string.intro_white_account_title, R.string.intro_white_account_text, 285));
  }};

  public InfoAdapter adapter;
  public ViewPager viewPager;

  @Override
  public boolean customBackBehaviour() {
    // steps is the page count, which is 9 for the list above. When adapter is null, neither branch
    // below logs anything.
    int steps = adapter != null ? adapter.getCount() : 0;
    int currentItem = viewPager.getCurrentItem();
    // Leaving from the last index (8 of 9) counts as done. Any earlier page is a skip with a
    // 1-based step, so leaving from index 2 logs Step 3.
    if (adapter != null && currentItem == adapter.getCount() - 1) {
      Bundle bundle = new Bundle();
      bundle.putInt("Steps", steps);
      Analytics.logEvent("IntroDone", bundle);
    } else if (adapter != null) {
      Bundle bundle = new Bundle();
      bundle.putInt("Steps", steps);
      bundle.putInt("Step", viewPager.getCurrentItem() + 1);
      Analytics.logEvent("IntroSkip", bundle);
    }
    // Leaving the intro marks every page version as shown
    for (InfoPage page : INTRO_PAGES) {
      // Pages that share a key write the same value again. Each write is applied on its own,
      // without being batched.
      FakturaApp.getPrefs().edit().putBoolean(page.version, true).apply();
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The root view also uses this listener, but its clicks act only if its id is one of these two
    // buttons.
    if (id == R.id.skip_btn || id == R.id.start_btn) {
      // Without an adapter, onCreateView has not run yet, and the click does nothing.
      if (adapter != null && getActivity() != null) {
        getActivity().onBackPressed();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
    InsetUtils.applyTopAndBottomInset(view);

    View nextButton = view.findViewById(R.id.next_btn);
    View startButton = view.findViewById(R.id.start_btn);
    startButton.setOnClickListener(this);
    View skipButton = view.findViewById(R.id.skip_btn);
    skipButton.setOnClickListener(this);
    view.setOnClickListener(this);

    viewPager = view.findViewById(R.id.view_pager);
    adapter = new InfoAdapter(INTRO_PAGES);
    viewPager.setAdapter(adapter);
    // The pages are drawn in normal order, and adapter.transformPage runs for every visible page
    // while scrolling.
    viewPager.setPageTransformer(false, adapter);
    Bundle showBundle = new Bundle();
    showBundle.putInt("Steps", adapter.getCount());
    Analytics.logEvent("IntroShow", showBundle);
    TabLayout mTabLayout = view.findViewById(R.id.tabs);
    // The tabs follow the pager's pages and selection. The next button moves the pager by
    // selecting tabs.
    mTabLayout.setupWithViewPager(viewPager, true);
    // With one page the indicator is hidden but still keeps its layout space.
    mTabLayout.setVisibility(INTRO_PAGES.size() > 1 ? View.VISIBLE : View.INVISIBLE);

    ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Position 8 of 9 shows only start. Every other position shows next and skip and hides
        // start.
        boolean isLast = adapter != null && position == adapter.getCount() - 1;
        nextButton.setVisibility(isLast ? View.GONE : View.VISIBLE);
        startButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
        skipButton.setVisibility(isLast ? View.GONE : View.VISIBLE);
      }
    };
    viewPager.addOnPageChangeListener(pageListener);

    // Adding the listener does not report the page already shown, so the buttons for page 0 are
    // set directly here.
    if (savedInstanceState == null || viewPager.getCurrentItem() == 0) {
      pageListener.onPageSelected(0);
    }
    nextButton.setOnClickListener(v -> {
      // On the last page this index has no tab, so the click does nothing.
      TabLayout.Tab tab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition() + 1);
      if (tab != null) {
        tab.select();
      }
    });

    return view;
  }

  /**
   * Holds the resource ids for one intro page and the preference key that marks it as shown.
   */
  public static class InfoPage {
    public String version;
    @DrawableRes
    public int imageId;
    @StringRes
    public int titleId;
    @StringRes
    public int textId;

    public InfoPage(@DrawableRes int imageId, @StringRes int titleId, @StringRes int textId, int version) {
      this.imageId = imageId;
      this.titleId = titleId;
      this.textId = textId;
      // For example, version 24 becomes the key SHOWED_INTRO_KEY_24.
      this.version = "SHOWED_INTRO_KEY_" + version;
    }
  }

  public static class InfoAdapter extends PagerAdapter implements ViewPager.PageTransformer {

    /**
     * This is the list passed in, so changes to INTRO_PAGES show up here.
     */
    public ArrayList<InfoPage> pages;

    public InfoAdapter(ArrayList<InfoPage> pages) {
      this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The page is inflated without attaching and then added at the end. The returned view itself
      // is the key that isViewFromObject and destroyItem expect.
      ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext())
          .inflate(R.layout.item_pager_onboard, container, false);
      InfoPage page = pages.get(position);
      ImageView imageView = view.findViewById(R.id.image);
      imageView.setImageResource(page.imageId);
      // Text shows only when both ids are nonzero. Otherwise the image is fitted whole and the
      // info panel is removed.
      boolean withText = page.titleId != 0 && page.textId != 0;
      if (withText) {
        ((TextView) view.findViewById(R.id.title)).setText(page.titleId);
        ((TextView) view.findViewById(R.id.text)).setText(page.textId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.findViewById(R.id.info_view).setVisibility(View.VISIBLE);
      } else {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.findViewById(R.id.info_view).setVisibility(View.GONE);
      }
      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void transformPage(View page, float position) {
      // position 0 is centered and ±1 is one page away. At 0.5, scale is 0.875 and alpha is 0.5.
      // When the info panel is visible, only the panel is transformed and the image stays full.
      View view = page.findViewById(R.id.info_view);
      float value = Math.abs(position);
      if (view.getVisibility() == View.VISIBLE) page = view;
      page.setScaleX(1 - value / 4);
      page.setScaleY(1 - value / 4);
      page.setAlpha(1 - value);
    }

  }

}
