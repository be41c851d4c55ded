/*
 * Tests TabLayout in two modes. With a ViewPager, the tabs' content views become the pager's
 * pages. A tab click moves the pager, a pager move updates the current tab, and each change
 * reaches the page-change listener once. Without a pager, the listener places each tab's content
 * itself, and it is called even when the current position is set again to the value it already
 * has.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in both tests.
     */
    private final List<Integer> selected = new ArrayList<>();

    private static View tabView(TabLayout tabLayout, int position) {
        // The tab views sit inside the TabLayout's first child, in the same order they were added,
        // so position indexes into that strip.
        return ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position);
    }

    @Test
    public void pagerShowsTheTabViewsAndFollowsTheStrip() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(activity, null);
        ViewPager viewPager = new ViewPager(activity);
        viewPager.setId(View.generateViewId());
        root.addView(tabLayout);
        // A height of 0 with weight 1 makes the pager fill the space left below the tab strip.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);

        View first = new TextView(activity);
        View second = new TextView(activity);
        tabLayout.addTab(new TabLayout.Tab("First", first));
        tabLayout.addTab(new TabLayout.Tab("Second", second));
        // Both tabs are added before the pager is attached, so setViewPager sees them when it sets
        // up the pages.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Runs any work the setup posted to the main looper before the parents are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The pages are the tabs' own views, so rows added to them later show up.
        assertSame(viewPager, first.getParent());
        assertSame(viewPager, second.getParent());

        // Clicking the second tab's view moves the pager to item 1 and records 1.
        tabView(tabLayout, 1).performClick();
        assertEquals(1, viewPager.getCurrentItem());
        viewPager.setCurrentItem(0);
        // Moving the pager back makes getCurrentTab return the same Tab object as getTabAt(0), and
        // records 0.
        assertSame(tabLayout.getTabAt(0), tabLayout.getCurrentTab());
        assertEquals(Arrays.asList(1, 0), selected);
    }

    @Test
    public void withoutPagerTheListenerPlacesTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        final TabLayout tabLayout = new TabLayout(activity, null);
        View first = new TextView(activity);
        View second = new TextView(activity);
        // setTag returns the Tab, so it chains inside addTab. The tag is read back at the end.
        tabLayout.addTab(new TabLayout.Tab("First", first).setTag("first"));
        tabLayout.addTab(new TabLayout.Tab("Second", second).setTag("second"));
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
                container.removeAllViews();
                // content needs a cast to be added as a View. It is the view that was passed to
                // the Tab constructor.
                container.addView((View) tabLayout.getTabAt(position).content);
            }
        });
        // notifyDataSetChanged builds the tabs without selecting one: the listener is not called
        // and first still has no parent.
        tabLayout.notifyDataSetChanged();
        assertNull(first.getParent());

        // Selecting the current tab again still reaches the listener, which callers use to reload.
        tabLayout.setCurrentPosition(0);
        // The second call selects the tab that is already current, and the listener still runs,
        // giving the second 0.
        tabLayout.setCurrentPosition(0);
        tabView(tabLayout, 1).performClick();

        assertEquals(Arrays.asList(0, 0, 1), selected);
        // After the click, the listener has swapped the container's only child to the second tab's
        // view.
        assertSame(second, container.getChildAt(0));
        // getCurrentTab follows the clicked tab, whose tag is "second".
        assertEquals("second", tabLayout.getCurrentTab().getTag());
    }
}
