package com.pelmerio.globallib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.R;

import java.util.ArrayList;

/**
 * Scrollable strip of tab titles. Added tabs show up after notifyDataSetChanged() or
 * setViewPager(). With a ViewPager, the pager shows the tabs' contents and the strip follows it.
 * Without one, only the strip is shown and the tabs' content views are never attached anywhere:
 * the listener's onPageSelected is where the caller puts the selected tab's content.
 */
public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int currentPosition = 0;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With few tabs the strip is stretched to the full width and the tabs share the extra
        // space; with many, it scrolls.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    public Tab getTabAt(int position) {
        return tabs.get(position);
    }

    public Tab getCurrentTab() {
        return tabs.get(currentPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * The pager gets an adapter over the tabs added so far. When they hold Fragments, these are
     * hosted through the support FragmentManager of the activity this view belongs to, so that
     * activity must be a FragmentActivity (AppCompatActivity is one) and the pager must have an
     * ID. Otherwise the content Views themselves become the pages.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (!tabs.isEmpty() && tabs.get(0).content instanceof Fragment) {
            viewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(),
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public int getCount() {
                    return tabs.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return (Fragment) tabs.get(position).content;
                }
            });
        } else {
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return tabs.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View content = (View) tabs.get(position).content;
                    container.addView(content);
                    return content;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        currentPosition = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the strip from the tabs and tells the pager, if any, that the tabs changed.
     */
    public void notifyDataSetChanged() {
        strip.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setText(tabs.get(i).title);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                }
            });
            strip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        markCurrentTab();
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Always reaches the listener's onPageSelected, also for the position already shown, so
     * callers can use it to reload the current tab. With a pager, a new position is reported by
     * the pager as it moves.
     */
    public void setCurrentPosition(int position) {
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        } else {
            selectTab(position);
        }
    }

    private void selectTab(int position) {
        currentPosition = position;
        markCurrentTab();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Highlights the current tab and scrolls the strip to it once it is laid out.
     */
    private void markCurrentTab() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setBackgroundResource(i == currentPosition ? R.drawable.datetime_picker_tab_active : R.drawable.datetime_picker_tab);
        }
        final View tabView = strip.getChildAt(currentPosition);
        if (tabView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tabView.getLeft(), 0);
                }
            });
        }
    }

    /**
     * content is a View, or a Fragment when the tab layout is given a ViewPager.
     */
    public static class Tab {
        private final String title;
        public final Object content;
        private Object tag;

        public Tab(String title, View content) {
            this.title = title;
            this.content = content;
        }

        public Tab(String title, Fragment content) {
            this.title = title;
            this.content = content;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }
    }
}
