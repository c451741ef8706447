/*
 * Tab bar for a ViewPager. setViewPager links it to the pager, after which the adapter's page
 * titles become TextView tabs in a horizontal LinearLayout inside this scroll view. A page change
 * calls select, which restyles the tabs and scrolls to the chosen one, and a change in the
 * adapter's data rebuilds all tabs. selectedPosition is the shared state read by the styling, the
 * scrolling and the underline in onDraw. setViewPager must be called before the adapter changes or
 * a tab is tapped, because both paths use the stored pager.
 */
package de.fenrevia.pp_newsapp.presentation.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;

/**
 * Scrollable row of tabs for a ViewPager, one tab per page title. A tap reports the tab to the
 * OnTabClickedListener before the pager moves, so the listener can tell a tap on the current tab.
 */
public class PagerHorizontalTabStrip extends HorizontalScrollView {

    public interface OnTabClickedListener {
        void onTabItemClicked(int position);
    }

    public final LinearLayout tabsContainer;
    /**
     * Shared by the underline and the dividers; its colour is set before each of them is drawn.
     */
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPager viewPager;
    public OnTabClickedListener tabClickListener;
    /**
     * Index of the tab drawn as selected; it follows the pager's current item.
     */
    public int selectedPosition = 0;

    public boolean selectionToCenter = false;
    public boolean drawDivider = true;
    public boolean drawUnderline = true;
    /**
     * Value in dp, converted to pixels each time padding is applied.
     */
    public int tabPaddingLeftRight = 12;
    /**
     * Value in sp.
     */
    public int textSize = 14;

    /**
     * Unselected text colour, also used for the dividers; alpha 0x99 is 153 of 255, which gives
     * black at about 60 percent opacity.
     */
    public int textColor = 0x99000000;
    public int selectedTextColor = Color.BLACK;
    public int indicatorColor = Color.BLACK;

    /**
     * Rebuilds the tabs whenever the adapter reports changed data.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerHorizontalTabStrip(Context context) {
        this(context, null);
    }

    public PagerHorizontalTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab container to at least the strip's width when the tabs are narrower
        // than the strip.
        setFillViewport(true);
        // A ViewGroup skips its own onDraw by default; clearing this flag lets onDraw paint the
        // underline and dividers.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelectionToCenter(boolean selectionToCenter) {
        // Takes effect at the next scroll to a tab.
        this.selectionToCenter = selectionToCenter;
    }

    public void drawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
        invalidate();
    }

    public void drawUnderline(boolean drawUnderline) {
        this.drawUnderline = drawUnderline;
        invalidate();
    }

    /**
     * Horizontal padding of each tab, in dp.
     */
    public void setTabPaddingLeftRight(int tabPaddingLeftRight) {
        this.tabPaddingLeftRight = tabPaddingLeftRight;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Existing tabs are updated at once; new tabs get the value in createTab.
            setTabPadding(tabsContainer.getChildAt(i));
        }
    }

    /**
     * Tab text size in sp; a style with its own font size wins.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setTabClickListener(OnTabClickedListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Page changes, whether from a swipe or from a tab tap, come back here through select.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // The observer is registered on the adapter present at this call.
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Builds the initial tabs right away.
        notifyDataSetChanged();
    }

    /**
     * Colours of the tab bar from the style sheet: "resortPager.tabBarBkg", the text styles
     * "resortPager.tabTitle" and "resortPager.tabTitleSelected" and the underline colour
     * "resortPager.tabIndicatorColor".
     */
    public void setStyles() {
        StyleManager styleManager = App.styleManager;
        styleManager.setBackground(this, "resortPager.tabBarBkg");
        // If the style sheet has no such colour, the previous indicator colour stays.
        Integer color = styleManager.color("resortPager.tabIndicatorColor");
        if (color != null) {
            indicatorColor = color;
        }
        updateTabStyles();
    }

    /**
     * Rebuilds the tabs from the pager adapter's page titles.
     */
    public void notifyDataSetChanged() {
        // Tabs are cleared before the adapter check, so a pager without an adapter ends with no
        // tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab, so each tab's index still matches its page.
            tabsContainer.addView(createTab(i, title != null ? title : ""));
        }
        // Reading the pager's current item keeps the selection in step after a rebuild.
        selectedPosition = viewPager.getCurrentItem();
        updateTabStyles();
        // Posted rather than run now, because the new tabs have not been laid out yet and report
        // zero positions.
        post(() -> scrollToTab(selectedPosition));
    }

    public final TextView createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        setTabPadding(tab);
        tab.setOnClickListener(v -> {
            // A tap on the tab already selected does not change the page, so this callback is the
            // only signal for it.
            if (tabClickListener != null) {
                tabClickListener.onTabItemClicked(position);
            }
            viewPager.setCurrentItem(position);
        });
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return tab;
    }

    public final void setTabPadding(View tab) {
        // Example: 12 dp at density 2.0 gives 24 px on each side; the cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
    }

    public final void select(int position) {
        selectedPosition = position;
        updateTabStyles();
        scrollToTab(position);
    }

    public final void updateTabStyles() {
        StyleManager styleManager = App.styleManager;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Every tab is restyled, not only the old and the new selection.
            boolean selected = i == selectedPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(selected);
            // Applied after the defaults above, so the style's values win over them.
            styleManager.applyStyle(tab, selected ? "resortPager.tabTitleSelected" : "resortPager.tabTitle");
        }
        // Redraws so that the underline moves to the new selection.
        invalidate();
    }

    /**
     * Brings the tab into view: centred when selectionToCenter is set, otherwise at the left edge.
     */
    public final void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Example with centring: a tab at left 300 and width 100 in a strip 400 wide gives 300 +
        // 50 - 200 = 150.
        int scrollX = tab.getLeft();
        if (selectionToCenter) {
            scrollX = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
        }
        // A negative target for a tab near the start is clamped to 0.
        smoothScrollTo(Math.max(scrollX, 0), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = tabsContainer.getChildCount();
        if (childCount == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // This onDraw draws in content coordinates, so child positions can be used directly and
        // the lines scroll with the tabs.
        int height = getHeight();

        if (drawUnderline) {
            View tab = tabsContainer.getChildAt(selectedPosition);
            if (tab != null) {
                linePaint.setColor(indicatorColor);
                // Example: at density 2.0 the underline is 4 px high, along the bottom edge of the
                // selected tab.
                canvas.drawRect(tab.getLeft(), height - 2 * density, tab.getRight(), height, linePaint);
            }
        }

        if (drawDivider) {
            linePaint.setColor(textColor);
            // One divider follows each tab except the last; it is one dp wide and covers the
            // middle half of the height.
            for (int i = 0; i < childCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + density, height * 3 / 4f, linePaint);
            }
        }
    }
}
