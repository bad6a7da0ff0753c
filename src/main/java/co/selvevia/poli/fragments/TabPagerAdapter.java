/*
 * Supplies the two pages of a ViewPager2, the feed and the calendar, and links them to a TabLayout
 * and a Toolbar. configureTabPagerAdapter must run before the pager is shown: it builds the
 * fragment list, attaches this adapter, gives each tab its icon through TabLayoutMediator, and
 * retitles the toolbar whenever a tab is selected.
 */
package co.selvevia.poli.fragments;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> fragmentTitleList = new ArrayList<>();
    private List<Integer> iconsList = new ArrayList<>();
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private int colorActive;

    public TabPagerAdapter(FragmentActivity fa) {
        super(fa);
    }


    /**
     * Positions index straight into the icon and title lists, so each needs at least as many
     * entries as there are fragments.
     */
    public void configureTabPagerAdapter(TabLayout tabLayout, Toolbar toolbar, ViewPager2 viewPager,
                                         List<String> fragmentTitleList, List<Integer> iconsList) {

        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
        this.fragmentTitleList = fragmentTitleList;
        this.iconsList = iconsList;

        setFragmentList();
        viewPager.setAdapter(this);
        // Two offscreen pages keep both tabs loaded, so switching tabs does not rebuild either
        // fragment.
        viewPager.setOffscreenPageLimit(2);

        configureTabLayoutMediator();
        startTabListener();
    }

    private void setFragmentList() {
        fragmentList.add(FeedFragment.newInstance());
        fragmentList.add(CalendarFragment.newInstance());
    }

    private void configureTabLayoutMediator() {
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Tab position 0 takes the first icon, matching the feed page.
                tab.setIcon(iconsList.get(position));
            }
        }).attach();
    }

    private void startTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The title changes only when a tab becomes selected.
                toolbar.setTitle(fragmentTitleList.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instances built in setFragmentList rather than new ones.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }
}
