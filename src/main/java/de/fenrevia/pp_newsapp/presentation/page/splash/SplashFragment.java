/*
 * Splash screen shown at start. onCreate creates a SplashPresenter, and onStart attaches it to
 * fetch remote config, which comes back through draw as a SplashViewModel. draw shows an optional
 * sponsor ad, then asks the presenter to preload the ressort structure. When that finishes,
 * openNextFragment either opens the update screen or waits the splash duration and routes into the
 * consent/onboarding flow or straight to MainFragment. Tapping the ad area sends its tag, the
 * sponsor link, through the presenter back to openAd.
 */
package de.fenrevia.pp_newsapp.presentation.page.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.splash.SplashViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.updateapp.UpdateAppFragment;
import de.fenrevia.pp_newsapp.util.BaseFlavorConfiguration;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.ImageHelper;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import kotlin.Pair;

import timber.log.Timber;

public class SplashFragment extends BaseFragment implements SplashView, View.OnClickListener {

    public MainViewModel mainViewModel;
    public SplashPresenter presenter;

    public RelativeLayout progressLayout;
    public ProgressBar progressBar;

    public ImageView clickAreaAd;
    public ImageView splashLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both view models are activity-scoped, so their state is shared with the host activity's
        // other fragments; the presenter uses the pager model for preloading.
        RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class);
        this.mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        ApplicationComponent component = App.getComponent();
        DataModule dataModule = component.getDataModule();
        this.presenter = new SplashPresenter(component.getThreadingModule(), dataModule.getFirebaseRepository(), dataModule.getSharedPreferencesModule(), dataModule.getTrackingRepository(), ressortPagerViewModel);

        // Tracked once per fragment creation, separately from the screen view tracked in every
        // onResume.
        App.getComponent().getDataModule().getTrackingRepository().trackContentView("Ladebildschirm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        clickAreaAd = (ImageView) view.findViewById(R.id.click_area_ad);
        splashLogo = view.findViewById(R.id.splash_logo);
        // The progress color is applied again in showProgress.
        LayoutUtils.setProgressColor(progressBar);

        resizeLogoIfNeeded();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("SplashFragment");
        // The ad tap listener is active only between onResume and onPause.
        clickAreaAd.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        clickAreaAd.setOnClickListener(null);
    }


    @Override
    public void onStop() {
        // Detaching disposes a pending fetch. On the next onStart, attach calls load again, which
        // returns at once if config already arrived.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        LayoutUtils.setProgressColor(progressBar);
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        this.presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public void draw(SplashViewModel model, boolean showWelcomeScreen, boolean forceUpdate) {
        // The ad is shown only when there is an image. The tag is set only when a link exists, so
        // a tap without a link gives the presenter a null tag and nothing opens.
        if (model != null && model.splashSponsorImage != null) {
            loadAd(model);
        }
        // Navigation always waits for the structure preload, whether or not an ad was shown.
        presenter.preloadStructure(model, showWelcomeScreen, forceUpdate);
    }

    @Override
    public void openAd(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void openNextFragment(SplashViewModel model, boolean showWelcomeScreen, boolean forceUpdate) {

        // The presenter passes forceUpdate as true only when the welcome screen is not shown.
        if (forceUpdate) {
            openUpdateAppFragment(model, showWelcomeScreen);
        } else {
            // might show consent screen inside this method
            openResortPagerOrOnboarding(model, showWelcomeScreen);

        }
    }

    public void checkConsentManager(Runnable runnable) {
        // When the host is not MainActivity, the runnable is never run.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).checkConsentManager(runnable);
        }
    }

    public final void loadAd(SplashViewModel model) {
        String target = model.splashSponsorLink;
        if (target != null) {
            clickAreaAd.setTag(target);
        }
        ImageHelper.setImage(clickAreaAd, model.splashSponsorImage);
    }

    public final void onConsentScreenClosed(MainActivity mainActivity) {
        try {
            // Acts only while the activity is resumed. It clears the consent callback and starts
            // tracking, then posts openConfiguration to the UI handler so it runs after the
            // current callback. Any exception is logged.
            if (naActivity().isActivityResumed()) {
                mainActivity.cleanConsentCallback();
                App.getApplication().initTracking();
                BaseFragment.Companion.getUiHandler().post(() -> {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).openConfiguration();
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    public final void openResortPagerOrOnboarding(SplashViewModel model, boolean showWelcomeScreen) {
        // The presenter gives the duration in milliseconds, so a config value of 3 yields a 3000
        // ms delay. A null model or a zero duration falls back to 220 ms.
        int splashDuration = model != null && model.splashDuration != 0 ? model.splashDuration : 220;
        new Handler().postDelayed(() -> {
                    // The activity is read when the delayed task runs; if the fragment has been
                    // detached by then, nothing happens.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        hideProgress();

                        // The welcome path defers configuration and alerts until the consent
                        // screen calls back.
                        if (showWelcomeScreen) {
                            checkConsentManager(() -> {
                                onConsentScreenClosed(mainActivity);
                                triggerAlerts();
                            });
                        } else {

                            // Here consent only triggers alerts. Tracking, popping to MainFragment
                            // and signalling onAppReady run right away without waiting for it.
                            checkConsentManager(() -> {
                                triggerAlerts();
                            });

                            App.getApplication().initTracking();
                            naActivity().popToFragment(MainFragment.class.getName());
                            mainViewModel.onAppReady.postValue(true);

                            // The activity is read again after popToFragment. The test phase check
                            // runs only when no push message or deep link was opened.
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) {
                                if (!activity.maybeOpenPushOrDeepLink()) {
                                    mainActivity.checkIfShouldShowTestPhaseScreen();
                                }
                            } else {
                                mainActivity.checkIfShouldShowTestPhaseScreen();
                            }
                        }
                    }
                }
                , splashDuration);
    }

    public final void triggerAlerts() {
        try {
            // Posts true only when the current value is false. If showAlert holds no value yet,
            // unboxing the null throws and the exception is logged.
            if (!mainViewModel.showAlert.getValue()) {
                mainViewModel.showAlert.postValue(true);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public final void openUpdateAppFragment(SplashViewModel model, boolean showWelcomeScreen) {
        // the update screen is only opened while the splash screen is still on top
        if (naActivity().getTopFragment() instanceof SplashFragment) {
            naActivity().openFragmentBottomInBottomOut(new UpdateAppFragment());
        } else {
            openResortPagerOrOnboarding(model, showWelcomeScreen);
        }
    }

    public final void resizeLogoIfNeeded() {
        BaseFlavorConfiguration flavorConfig = FlavorConfigurator.Companion.configuration();
        // A null pair keeps the layout's size. Otherwise both values are in dp and converted to
        // pixels.
        Pair<Integer, Integer> newSizes = flavorConfig.splashScreenCustomLogoSize();
        if (newSizes != null) {
            ViewGroup.LayoutParams params = splashLogo.getLayoutParams();

            int width = newSizes.getFirst();
            int height = newSizes.getSecond();

            params.width = LayoutUtils.dpToPx(width);
            params.height = LayoutUtils.dpToPx(height);
            splashLogo.setLayoutParams(params);
        }
    }
}
