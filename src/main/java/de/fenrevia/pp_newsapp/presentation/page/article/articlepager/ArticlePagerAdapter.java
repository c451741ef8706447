/*
 * Supplies the article pager with one fragment per ResortPager entry, building an article page, a
 * push-article page or a paywall page depending on which data the entry carries. The presenter's
 * login, subscription, app-subscription and spinner flags are read when each article fragment is
 * built. setData replaces the whole list and triggers a refresh. getItemPosition returns
 * POSITION_NONE, so every existing page is treated as changed after a refresh.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlepager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.fenrevia.pp_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;

import java.util.List;

public class ArticlePagerAdapter extends FragmentPagerAdapter {
    /**
     * Its user-state flags are copied into each ArticleFragment, so they must be set before pages
     * are built.
     */
    public final ArticlePagerPresenter presenter;
    /**
     * Null until setData is called; getItem, getItemId and getCount dereference it directly and
     * throw until then.
     */
    public List<ResortPager> data;

    public void setData(List<ResortPager> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing, both when data is still null and when pos is out of range.
     */
    public ResortPager getRessortPager(int pos) {
        try {
            return data.get(pos);
        } catch (Exception ex) {
            return null;
        }
    }

    public ArticlePagerAdapter(FragmentManager fm, ArticlePagerPresenter presenter) {
        // With this behaviour only the visible page's fragment reaches the resumed state;
        // neighbouring pages stay started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.presenter = presenter;
    }

    @Override
    public Fragment getItem(int position) {
        ResortPager resortPager = data.get(position);
        Fragment f;
        // Article data takes precedence over push data; an entry carrying neither is shown as a
        // paywall.
        if (resortPager.resortPagerData != null) {
            f = ArticleFragment.newInstance(
                    resortPager.resortPagerData.articleCard,
                    resortPager.resortPagerData.resortId,
                    resortPager.resortPagerData.resortTitle,
                    position + 1,
                    presenter.isUserLoggedIn,
                    presenter.isUserSubscribed,
                    presenter.userHasAppAbo,
                    presenter.isSpinnerActive
            );
        } else if (resortPager.resortPagerPushData != null) {
            f = ArticleFragment.newInstanceForPush(resortPager.resortPagerPushData.getNotificationData());
        } else {
            // Only a logged-in user whose trial has expired gets the test-phase paywall; a null
            // paywallData also falls through to the standard paywall.
            if (resortPager.paywallData != null
                    && resortPager.paywallData.isLoggedIn
                    && resortPager.paywallData.isTrailExpired) {
                f = PaywallTestphaseFragment.newInstance(
                        resortPager.paywallData,
                        resortPager.pushNotificationData,
                        position + 1,
                        false
                );
            } else {
                f = PaywallFragment.newInstance(
                        resortPager.paywallData,
                        resortPager.pushNotificationData,
                        position + 1,
                        false
                );
            }
        }
        return f;
    }

    public String getArticleTitle(int position) {
        try {
            // A null list or out-of-range position is logged and yields null.
            return data.get(position).getArticleTitle();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public ArticleCard getArticleCard(int position) {
        try {
            return data.get(position).getArticleCard();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hash code, so FragmentPagerAdapter tags fragments by entry rather
        // than by position.
        return data.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
