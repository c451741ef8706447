/*
 * A ViewPager subclass with no behaviour of its own; its two constructors forward to ViewPager, so
 * it can be built in code or inflated from XML.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlepager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ArticlePagerViewGroup extends ViewPager {

    public ArticlePagerViewGroup(Context context) {
        super(context);
    }

    public ArticlePagerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
