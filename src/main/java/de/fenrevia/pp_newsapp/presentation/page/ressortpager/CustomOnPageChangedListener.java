/*
 * Tracks ressort pages and switches page presenters as the user moves through the ressort
 * ViewPager. When a page is selected, every page's presenter is detached first. Then only the
 * selected page either attaches its presenter (first visit, or more than 15 minutes since the last
 * attach) or just re-registers its LiveData observers. The attach times per position are kept in a
 * map that the fragment can clear through resetAttachedFragmentsCacheAndSetSelected. Screen,
 * ressort and IVW tracking run alongside, and page tracking is delayed by two seconds.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressortpager;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CustomOnPageChangedListener implements ViewPager.OnPageChangeListener {

    public final RessortPagerFragment ressortPagerFragment;
    /**
     * The activity is held weakly so a pending delayed trackPage call does not keep it alive.
     */
    public final WeakReference<FragmentActivity> activityWeakReference;
    /**
     * Maps a pager position to the wall-clock time in milliseconds when that page's presenter was
     * last attached; positions missing here count as never attached.
     */
    public Map<Integer, Long> attachedFragments = new HashMap<>();

    public CustomOnPageChangedListener(RessortPagerFragment ressortPagerFragment, FragmentActivity activity) {
        this.ressortPagerFragment = ressortPagerFragment;
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nop
    }

    @Override
    public void onPageSelected(int position) {
        // track selected ressort (ivw) on start and up (after you finished swiping)
        TrackingUtils.trackScreenView("RessortFragment");
        attachFragmentAndLoad(position);
        // Each selection posts its own delayed call on the current thread's Handler, and none are
        // cancelled, so a quick run of selections tracks every one of those positions two seconds
        // later.
        new Handler().postDelayed(() -> {
            trackPage(position);
        }, 2000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // track swipe if you stopped swiping
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            // This counts every change into the settling state, which happens once per completed
            // scroll, so one swipe gives one event.
            Bundle params = new Bundle();
            params.putString("swipe", "ressortPager");
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("swipe", params);
        }
    }

    public final void trackPage(int position) {
        // activityWeakReference.get() returns null once the activity is collected; then nothing is
        // tracked.
        FragmentActivity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        // The provider is scoped to the activity, so this is the same RessortPagerViewModel
        // instance the fragment's presenter uses.
        RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(activity).get(RessortPagerViewModel.class);
        // Before the first menu draw the adapter is still null, and then nothing is tracked.
        if (ressortPagerFragment.viewPagerAdapter != null) {
            // track type ressort title
            if(ressortPagerFragment.viewPagerAdapter.getPageTitle(position) != null) {
                String title = ressortPagerFragment.viewPagerAdapter.getPageTitle(position).toString();
                App.getComponent().getDataModule().getTrackingRepository().trackRessort(title);
            }
            // track type ressort IVW
            String ressortId = ressortPagerFragment.viewPagerAdapter.getRessortId(position);

            String id = ressortPagerFragment.viewPagerAdapter.getRessortId(position);
            // The IVW name is looked up from the ressort id through the view model, not from the
            // page title.
            String ivwName = ressortPagerViewModel.getIvwId(ressortId);
            App.getComponent().getDataModule().getTrackingRepository().trackRessortIvw(ivwName);
            Bundle params = new Bundle();
            params.putString("title", id);
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("klick_auf_navigation", params);
        }
    }

    public final void attachFragmentAndLoad(int position) {
        // Detaching every page first means that afterwards at most the selected page has an
        // attached presenter.
        detachAllRessortPagerFragmentPresenters();
        // A position is re-attached when it was never attached or when shouldReattachRessort finds
        // its last attach 15 or more minutes old; otherwise only its observers are restored.
        if (!attachedFragments.containsKey(position) || shouldReattachRessort(position)) {
            RessortFragment ressortFragment = getFragmentAtPosition(position);
            if (ressortFragment != null) {
                ressortFragment.attachPresenter();
                // The timestamp is stored only when the fragment exists, so a page whose fragment
                // was not yet built is tried again on its next selection.
                attachedFragments.put(position, new Date().getTime());
            }
        } else {
            RessortFragment ressortFragment = getFragmentAtPosition(position);
            if (ressortFragment != null) {
                ressortFragment.initLiveDataObservers();
            }
        }
    }

    public final RessortFragment getFragmentAtPosition(int position) {
        // Positions at or past the adapter's count give null instead of reaching the adapter's
        // map.
        if (ressortPagerFragment.viewPagerAdapter != null && ressortPagerFragment.viewPagerAdapter.getCount() > position) {
            return ressortPagerFragment.viewPagerAdapter.getFragmentAtPosition(position);
        }
        return null;
    }

    public final void detachAllRessortPagerFragmentPresenters() {
        if (ressortPagerFragment.viewPagerAdapter != null) {
            for (int i = 0; i < ressortPagerFragment.viewPagerAdapter.getCount(); i++) {
                if (ressortPagerFragment.viewPagerAdapter.getFragmentAtPosition(i) != null) {
                    ressortPagerFragment.viewPagerAdapter.getFragmentAtPosition(i).detachPresenter();
                }
            }
        }
    }

    public final boolean shouldReattachRessort(int position) {
        if (attachedFragments.containsKey(position)) {
            // toMinutes truncates: 16 minutes after the attach gives 960000 ms, then 16, which
            // reattaches; 14 minutes 59 seconds gives 14, which does not.
            int diff = (int) TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - attachedFragments.get(position));
            return diff >= 15;
        } else
            return true;
    }

    public void resetAttachedFragmentsCacheAndSetSelected(int position) {
        // Dropping all timestamps makes every page count as never attached, so the onPageSelected
        // call below attaches the current page's presenter again.
        attachedFragments = new HashMap<>();
        // This goes through onPageSelected, so the screen view and the delayed page tracking fire
        // as well.
        onPageSelected(position);
    }
}
