/*
 * Routes back presses, startup intents, pushes and deeplinks to fragment screens, and offers
 * helpers that open screens into R.id.main_container. onBackPressed picks its action from the type
 * of the top fragment: it either handles the press itself, finishes the activity, or lets the
 * system pop. maybeOpenPushOrDeepLink reads the launch intent and the application-wide pending
 * push, then defers the real navigation to observers of MainViewModel.onAppReady, which call
 * handleDeeplink or onReadyToHandlePush. Most helpers add a fragment with a back stack entry named
 * after its tag, so a later back press or popBackStack by that name removes it again.
 */
package de.fenrevia.pp_newsapp.presentation.lib.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.NotificationType;
import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.deeplinking.DeeplinkData;
import de.fenrevia.pp_newsapp.deeplinking.DeeplinkHandler;
import de.fenrevia.pp_newsapp.deeplinking.DeeplinkType;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontManagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.pp_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.login.LoginFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.myprofile.loggedin.MyProfileLoggedInFragment;
import de.fenrevia.pp_newsapp.presentation.page.myprofile.notloggedin.MyProfileNotLoggedInFragment;
import de.fenrevia.pp_newsapp.presentation.page.noconnection.NoConnectionFragment;
import de.fenrevia.pp_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.pp_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.purchases.detailedinfo.DetailedInfoFragment;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxFragment;
import de.fenrevia.pp_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.search.SearchResultFragment;
import de.fenrevia.pp_newsapp.presentation.page.splash.SplashFragment;
import de.fenrevia.pp_newsapp.presentation.page.updateapp.UpdateAppFragment;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.Util;

import timber.log.Timber;

/**
 * Suppresses the lint check that expects every Activity class to be declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends NABaseActivity {
	/**
	 * Static, so a single handler parses both launch-intent deeplinks and push URLs that use the
	 * deeplink schema, for every instance of this activity.
	 */
	public static final DeeplinkHandler deeplinkHelper = new DeeplinkHandler();

	/**
	 * Each branch either consumes the press (splash, onboarding configuration, pager or article
	 * that handle it themselves), finishes the activity, or falls through to super, which pops the
	 * fragment back stack.
	 */
	@Override
	public void onBackPressed() {
		// Inherited helper. Every decision below depends on the class of this fragment, so
		// subclasses of a checked type take that type's branch.
		Fragment topFragment = getTopFragment();

		try
		{
			if (topFragment instanceof SplashFragment)
			{
				// back is ignored on the splash screen
			}
			else if (topFragment instanceof PurchaseFragment)
			{
				// The detailed info screen lives in PurchaseFragment's child manager under its
				// tag. If it is present, back closes only that overlay and the purchase screen
				// stays.
				Fragment detailedInfoFragment = topFragment.getChildFragmentManager().findFragmentByTag(DetailedInfoFragment.TAG);
				if (detailedInfoFragment instanceof DetailedInfoFragment)
					((DetailedInfoFragment) detailedInfoFragment).close();
				else
					super.onBackPressed();
			}
			else if (topFragment instanceof MainFragment)
			{
				FragmentManager childFragmentManager = topFragment.getChildFragmentManager();
				MainFragment mainFragment = (MainFragment) topFragment;
				// Uses the last fragment in the child manager's list as the visible child. An
				// empty list throws here, the catch below logs it, and the press has no effect.
				Fragment childFragmentAtTop = childFragmentManager.getFragments().get(childFragmentManager.getFragments().size() - 1);
				// The drawer is checked first, so an open drawer is closed even when the child
				// screen would otherwise finish the activity.
				if (mainFragment.isDrawerOpened()) {
					mainFragment.closeDrawer();
				} else if (childFragmentAtTop instanceof RessortPagerFragment || childFragmentAtTop instanceof MyProfileLoggedInFragment) {
					// The ressort pager and the logged-in profile count as root screens of the
					// main fragment, so back leaves the activity instead of popping.
					finish();
				} else if (childFragmentAtTop instanceof WebsiteFragment && ((WebsiteFragment) childFragmentAtTop).webViewCanGoBack()) {
					// the website fragment stays open while its web view can go back
				} else {
					((BaseFragment) childFragmentAtTop).closeFragment();
				}
			}
			else if (topFragment instanceof NoConnectionFragment)
			{
				// The caller is taken from the arguments that openNoConnectionFragment puts into
				// the fragment.
				String caller = ((NoConnectionFragment) topFragment).getCaller();

				if (caller != null && !caller.isEmpty())
				{
					// This is the same caller value for which openNoConnectionFragment sets
					// should_restart_app. That screen finishes the activity on back, while any
					// other caller, and a null or empty one, pops normally.
					if (caller.equals("kicker"))
					{
						finish();
					}
					else
						super.onBackPressed();
				}
				else
					super.onBackPressed();
			}
			else if (topFragment instanceof UpdateAppFragment)
			{
				// Back on the update screen finishes the activity instead of returning to the
				// content underneath.
				finish();
			}
			else if (topFragment instanceof TestPhaseAlertFragment)
			{
				super.onBackPressed();
			}
			else if (topFragment instanceof ConfigurationRessortFragment)
			{
				// Back is swallowed while the configuration screen is part of onboarding, so the
				// user can only leave it through the screen itself.
				if (!((ConfigurationRessortFragment) topFragment).isPartOfOnboarding())
					super.onBackPressed();
			}
			else if (topFragment instanceof WebsiteFragment)
			{
				// When the web page was opened with an argument URL that starts with this fixed
				// prefix, back returns to the login fragment, dropping every screen above it.
				// Missing arguments throw, which the catch logs.
				if (((WebsiteFragment) topFragment).getArguments().getString("url").startsWith("https://sso.publisher.example/registrieren/erfolgreich"))
				{
					popToFragment(LoginFragment.class.getName());
				}
				else
					super.onBackPressed();
			}
			else if (topFragment instanceof ArticlePagerFragment)
			{
				//Let the android system handle the back navigation only when the pager asks for it
				if (((ArticlePagerFragment) topFragment).shouldHandleBackNavigationNatively())
					super.onBackPressed();
			}
			else if (topFragment instanceof ArticleFragment) {
				//Only fall back to the system when the article cannot go back itself
				if (!((ArticleFragment) topFragment).goBackIfPossible())
					super.onBackPressed();
			}
			else
				super.onBackPressed();

		}
		catch (Exception ex)
		{
			// Any failure while routing is only logged, so a throwing branch turns the back press
			// into a no-op.
			Timber.e(ex);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Runs before the orientation and status bar changes so the activity is fully created when
		// they apply.
		super.onCreate(savedInstanceState);

		//Phones only in portrait mode
		if(!Util.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Applied on every creation, so recreated activities keep the color.
		LayoutUtils.setStatusBarColor(this);
	}

	/**
	 * Uses the inherited default openFragment transition, unlike the modal helpers below.
	 */
	public void openMainFragment() {
		Fragment mainFragment = new MainFragment();
		openFragment(mainFragment);
	}

	/**
	 * Opens the article picked from search results as a modal, passing the ressort it belongs to.
	 */
	public void openSearchArticleFragment(String ressortID, ArticleCard articleCard) {
		Fragment articleFragment = ArticleFragment.newInstance(articleCard, ressortID);
		openFragmentBottomInBottomOut(articleFragment);
	}

	/**
	 * Synchronized so two calls on the same activity cannot both read and clear the pending push.
	 * It returns true when the intent carried an app deeplink or a widget or inbox article, or
	 * when a push URL uses the deeplink schema. A pending push with a normal URL is still opened
	 * once the app is ready, but the result is false.
	 */
	public synchronized boolean maybeOpenPushOrDeepLink()
	{
		// Application-wide slot for the last received push. It is cleared below so the push opens
		// only once.
		PushNotificationData pendingPushData = App.getApplication().pendingNotificationData;

		Bundle extras = null;
		boolean isDeepLink = false;
		Intent startIntent = null;

		// Scoped to this activity, so repeated calls here get the same MainViewModel and its
		// onAppReady LiveData.
		MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);

		String appDeepLinkSchema = FlavorConfigurator.Companion.configuration().deeplinkSchema();

		startIntent = getIntent();
		String deepLinkString = "";

		// Intent data is checked before the intent action. The token-transfer schema takes
		// precedence over the deeplink schema when both prefixes match.
		if (startIntent != null && startIntent.getData() != null) {
			deepLinkString = startIntent.getDataString();
			String appPurchaseTokenTransferSchema = FlavorConfigurator.Companion.configuration().purchaseTokenTransferDeeplinkSchema();

			if (deepLinkString != null &&
				!deepLinkString.isEmpty() &&
				FlavorConfigurator.Companion.configuration().supportsPurchaseTokenTransferFromAnotherApp() &&
				deepLinkString.startsWith(appPurchaseTokenTransferSchema))
			{
				//Transfer Subscription Token from another app
				new SubscriptionSync().startTransferFlow(deepLinkString.replace(appPurchaseTokenTransferSchema, ""));
			}
			else if (deepLinkString != null && !deepLinkString.isEmpty() && deepLinkString.startsWith(appDeepLinkSchema)) {
				isDeepLink = true;

				// A null result schedules nothing, yet isDeepLink stays true, so the caller still
				// sees the intent as handled.
				DeeplinkData deeplinkData = deeplinkHelper.getDeeplinkData(deepLinkString, FlavorConfigurator.Companion.configuration().deeplinkSchema());

				if (deeplinkData != null) {
					// The callback ignores isReady, so the deeplink is handled on every change of
					// onAppReady while this activity is observed.
					Observer<Boolean> callback = new Observer<Boolean>() {
						@Override
						public void onChanged(Boolean isReady) {
							handleDeeplink(viewModel, deeplinkData, false);
						}
					};
					// The observer is bound to this activity's lifecycle and is removed when the
					// activity is destroyed. Each call of this method adds another observer.
					viewModel.onAppReady.observe(BaseActivity.this, callback);
				}
			}
		}

		// Widget and push inbox launches carry an action string. Clearing the action after use
		// keeps a later call with the same intent object from opening the article again.
		if(startIntent != null && startIntent.getAction() != null){
			if (startIntent.getAction().equals("openArticle")) {
				ArticleCard articleCard = startIntent.getParcelableExtra("articleCard");
                if (articleCard != null) {
					String ressortId = startIntent.getStringExtra("ressortId");
					// Besides building the bundle, this also clears the intent's data, so the
					// deeplink check above will not match it again.
					extras = setExtrasForWidget(startIntent, articleCard, ressortId);
					startIntent.setAction(null);
					isDeepLink = true;
                }
			} else if (startIntent.getAction().equals("openPushInboxArticle")) {
				ArticleCard articleCard = startIntent.getParcelableExtra("articleCard");
				if (articleCard != null) {
					extras = setExtrasForPushInboxItem(startIntent, articleCard);
					startIntent.setAction(null);
					isDeepLink = true;
				}
			} else if (startIntent.getAction().equals("openAllHeadlinesTeasers")) {
				// The ressort id arrives in the id extra. Without it the action is left untouched
				// and nothing is tracked.
				String ressortId = startIntent.getStringExtra("id");

				if (ressortId != null && !ressortId.isEmpty()) {
					try {
                        final String finalRessortId = ressortId;
                        Observer<Boolean> callback = new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean isReady) {
                                // Unlike the deeplink observer, this one waits for a true
                                // readiness value before scrolling.
                                if(isReady) {

                                    Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
                                    if (mainFragment != null) {
                                        // Both lookups go by tag. If the main screen or its
                                        // ressort pager is not attached yet, nothing happens for
                                        // this readiness change.
                                        RessortPagerFragment fragment = (RessortPagerFragment) mainFragment.getChildFragmentManager().findFragmentByTag(RessortPagerFragment.TAG);
                                        if (fragment != null) {
                                            // The position is range-checked against the pager. For
                                            // example, with 5 ressorts a position of 5, or -1 for
                                            // an unknown id, scrolls to ressort 0.
                                            int ressortPositionInPager = fragment.getPositionInPagerByRessortId(finalRessortId);

                                            if (ressortPositionInPager > -1 && ressortPositionInPager < fragment.getRessortsCount())
                                                fragment.scrollToRessort(ressortPositionInPager);
                                            else
                                                fragment.scrollToRessort(0);
                                        }
                                    }
                                }
                            }
                        };
                        viewModel.onAppReady.observe(this, callback);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Tracking runs at once with the raw id and does not wait for the app to
					// become ready.
					App.getComponent().getDataModule().getTrackingRepository().trackHeadlineWidgetAction(TrackingRepository.HeadlineWidgetTrackEvent.ALL_HEADLINES_CLICK, ressortId, null, null);
					startIntent.setAction(null);
				}
			}
		}

		// Widget or inbox extras are the starting candidate. A pending push assigned next replaces
		// them when both exist.
		Bundle bundleToHandle = null;
		if (extras != null) {
			bundleToHandle = extras;
		}

		if (pendingPushData != null) {
			bundleToHandle = new Bundle();
			bundleToHandle.putParcelable("pushNotificationData", pendingPushData);

			// Cleared at once so the same push is not handled again by a later call.
			App.getApplication().pendingNotificationData = null;
		}

		// nothing to open as an article
        if (bundleToHandle == null) {
			// No article to open, so only whether a deeplink or action was recognized is reported.
			return isDeepLink;
		}

		String pushUrl = "";

		try {
			// Any failure, such as a bundle without push data, is logged and leaves pushUrl at its
			// initial value.
			pushUrl = ((PushNotificationData) bundleToHandle.getParcelable("pushNotificationData")).getPushUrl();
		} catch (Exception e) {
			Timber.e("Cannot distinguish pushed url. Skipping deeplink check.");
		}

		//Push urls using the app's deeplink schema are handled as deeplinks
		if (pushUrl.startsWith(appDeepLinkSchema)) {
			// Push URLs in the app schema go through the same parser and handleDeeplink as launch
			// deeplinks. closeCurrentFragment is false, so no screen is popped first.
			DeeplinkData deeplinkData = deeplinkHelper.getDeeplinkData(pushUrl, FlavorConfigurator.Companion.configuration().deeplinkSchema());
			viewModel.onAppReady.observe(BaseActivity.this, isReady -> handleDeeplink(viewModel, deeplinkData, false));
			App.getApplication().pendingNotificationData = null;
			// Returns before the article observer is registered, so a deeplink push never also
			// opens an article screen.
			return true;
		}

		//Otherwise open the article once the app is ready
		final Bundle finalBundleToHandle = bundleToHandle;
		final Intent finalStartIntent = startIntent;
		// Opens the article only after the app reports ready and while the activity still has an
		// intent.
		viewModel.onAppReady.observe(this, isReady -> {
			if (isReady && getIntent() != null) {
				onReadyToHandlePush(finalBundleToHandle);
				if (finalStartIntent != null && finalStartIntent.getExtras() != null) {
					finalStartIntent.getExtras().clear();
				}
			}
		});

		// Reflects only intent-based sources. The push-only path reaches here with false.
		return isDeepLink;
	}

	/**
	 * Dispatches on the deeplink type. Types not listed do nothing, and exceptions are logged.
	 * closeCurrentFragment matters only in the bookmark paywall branches, where the current screen
	 * is popped before the paywall opens.
	 */
	public void handleDeeplink(MainViewModel viewModel, DeeplinkData data, boolean closeCurrentFragment)
	{
		try
		{
			if (data.getType() == DeeplinkType.Home)
			{
				// Home is mapped to a back press, so it goes through the top-fragment routing of
				// onBackPressed.
				onBackPressed();
			}
			else if (data.getType() == DeeplinkType.OpenArticle)
			{
				// The deeplink's data string fills two of the card's fields and the rest are
				// empty. The card is then wrapped as push data of type DEEPLINK.
				ArticleCard articleCard = new ArticleCard("", "", data.getData(), false, data.getData(), "", "");
				Fragment fragment = ArticleFragment.newInstanceForPush(new PushNotificationData(articleCard, NotificationType.DEEPLINK, ""));

				openFragmentBottomInBottomOut(fragment);
			}
			else if (data.getType() == DeeplinkType.OpenLogin)
			{
				openFragmentBottomInBottomOut(new LoginFragment());
			}
			else if (data.getType() == DeeplinkType.OpenRegistration)
			{
				// The registration screen is given a callback that does nothing on completion.
				Fragment fragment = WebsiteFragment.newInstanceForRegistration(() -> {

				});
				openFragmentBottomInBottomOut(fragment);
			}
			else if (data.getType() == DeeplinkType.OpenResort)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("openedSeparately", true);
				bundle.putString("id", data.getData());
				bundle.putString("url", "showNavBar");

				// No fragment is opened here. The bundle is posted to the view model's LiveData
				// for its observers, and postValue also works off the main thread.
				viewModel.openSingleRessortLiveData.postValue(bundle);
			}
			else if (data.getType() == DeeplinkType.OpenResortDropdown)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", data.getData());

				Fragment fragment = new ConfigurationRessortFragment();
				fragment.setArguments(bundle);

				openFragmentBottomInBottomOut(fragment);
			}
			else if (data.getType() == DeeplinkType.OpenPushInbox)
			{
				Fragment fragment = new PushInboxFragment();

				openFragmentBottomInBottomOut(fragment);
			}
			else if (data.getType() == DeeplinkType.OpenBookmarks)
			{
				// Without bookmark settings in the remote config, the deeplink is dropped
				// silently.
				FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;

				if (bookmarkSettings == null)
					return;

				if (bookmarkSettings.isPremiumFeature())
				{
					User user =  App.getComponent().getDataModule().getUserRepository().getCurrentUser();
					// Access is granted to a subscribed user, to a user with trial days left, or
					// when ConfigurationManager reports an active subscription. For example, a
					// user with 3 trial days opens bookmarks, while one with 0 days and no
					// subscription falls to the trial paywall.
					if ((user != null && (user.isSubscribed() || user.getDaysUntilTrialEnd() > 0)) | ConfigurationManager.getInstance().isUserActiveSubscription())
					{
						openFragmentBottomInBottomOut(new BookmarksFragment());
					}
					//The trial period is over
					else if(user != null && user.getDaysUntilTrialEnd() <= 0)
					{
						// Pops the current screen first when asked, so the paywall replaces it
						// instead of stacking on it.
						if(closeCurrentFragment)
							goBackImmediate();

						Timber.d("User trial perios is finished.");

						Bundle args = new Bundle();
						// Marks that this paywall was shown because of bookmarks.
						args.putBoolean("paywall_shown_for_bookmark", true);
						Fragment paywallFragment = new PaywallTestphaseFragment();
						paywallFragment.setArguments(args);
						openFragmentBottomInBottomOut(paywallFragment);
					}
					//User is not logged in
					else
					{
						if(closeCurrentFragment)
							goBackImmediate();

						// A null user ends up here and gets the bookmark paywall built from the
						// remote settings.
						openFragmentBottomInBottomOut(getPaywallFragmentBookmarks(false));
					}
				}
				else
				{
					// If bookmarks are not a premium feature, every user gets them.
					openFragmentBottomInBottomOut(new BookmarksFragment());
				}
			}
			else if (data.getType() == DeeplinkType.OpenFontSize)
			{
				// The modal variant of the font screen, built with the no-argument constructor,
				// unlike the bottom-navigation path.
				openFragmentBottomInBottomOut(new ArticleFontManagerFragment());
			}
			else if (data.getType() == DeeplinkType.OpenRegionSelection)
			{
				// Handled the same way as the ressort dropdown: the deeplink data becomes the
				// configuration screen's title argument.
				Bundle bundle = new Bundle();
				bundle.putString("title", data.getData());

				Fragment fragment = new ConfigurationRessortFragment();
				fragment.setArguments(bundle);

				openFragmentBottomInBottomOut(fragment);
			}
			else if (data.getType() == DeeplinkType.OpenPushSettings)
			{
				openFragmentBottomInBottomOut(new NotificationFragment());
			}
			else if (data.getType() == DeeplinkType.OpenPurchases)
			{
				openFragmentBottomInBottomOut(new PurchaseFragment());
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}

	}

	/**
	 * Tags the article as a widget launch and keeps the ressort id, so the article screen knows
	 * its ressort.
	 */
	public final Bundle setExtrasForWidget(Intent intent, ArticleCard articleCard, String ressortId)
    {
		Bundle extras = setPushNotificationParcelableExtra(intent, new PushNotificationData(articleCard, NotificationType.WIDGET, ressortId));
		return extras;
    }

	/**
	 * Push inbox items carry no ressort, so an empty id is passed.
	 */
	public final Bundle setExtrasForPushInboxItem(Intent startIntent, ArticleCard articleCard)
	{
		Bundle extras = setPushNotificationParcelableExtra(startIntent, new PushNotificationData(articleCard, NotificationType.PUSH_INBOX, ""));
		return extras;
	}

	/**
	 * Stores the data under the key that maybeOpenPushOrDeepLink reads back. It also clears the
	 * intent's data so the same intent is not parsed as a deeplink again.
	 */
	@NonNull
	public final Bundle setPushNotificationParcelableExtra(Intent intent, Parcelable pushNotificationData)
	{
		Bundle extras = new Bundle();
		extras.putParcelable("pushNotificationData", pushNotificationData);
		intent.setData(null);
		return extras;
	}

	public final void onReadyToHandlePush(Bundle notificationExtras) {
		// The fragment is built from the bundle, and its arguments are then set to that same
		// bundle, replacing any arguments newInstanceForPush may have set.
		Fragment articleFragment = ArticleFragment.newInstanceForPush(notificationExtras);
		articleFragment.setArguments(notificationExtras);
		openFragmentBottomInBottomOut(articleFragment);
	}

	/**
	 * The caller's bundle is changed in place by the added flag. The screen is added over the
	 * current content, so what lies underneath stays alive, and back pops it through its tag-named
	 * entry.
	 */
	public void openSearchRessortFragmentFromMainFragment(FragmentManager fragmentManager, Bundle args) {
		Timber.d("openSearchRessortFragmentFromMainFragment called.");
		args.putBoolean("ressortOpenedFromMainFragment", true);
		Fragment searchResultFragment = SearchResultFragment.newInstance(args);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.main_container, searchResultFragment, SearchResultFragment.TAG)
			.addToBackStack(SearchResultFragment.TAG)
			.commit();
	}

	public void openSingleRessortFragmentFromMainFragment(FragmentManager fragmentManager, Bundle args) {
		Timber.d("openSingleRessortFragmentFromMainFragment called.");
		args.putBoolean("ressortOpenedFromMainFragment", true);
		Fragment singleRessortFragment = SingleRessortFragment.newInstance(args);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.main_container, singleRessortFragment, SingleRessortFragment.TAG)
			.addToBackStack(SingleRessortFragment.TAG)
			.commit();
	}


	/**
	 * Uses replace, unlike its siblings, so fragments currently in the container are removed when
	 * the ressort pager is shown.
	 */
	public void openRessortFragmentFromMainFragment(FragmentManager fragmentManager) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment ressortPagerFragment = RessortPagerFragment.newInstance();
		ft.replace(R.id.main_container, ressortPagerFragment, RessortPagerFragment.TAG)
			.addToBackStack(RessortPagerFragment.TAG)
			.commit();
	}

	/**
	 * Opens the configuration screen with the onboarding selection title, using a different
	 * transition than the other modals. Failures are only printed.
	 */
	public void openConfiguration() {
		try {
			Bundle args = new Bundle();
			args.putString("title", "PaperOnboardingSelection");
			Fragment fragment = new ConfigurationRessortFragment();
			fragment.setArguments(args);
			openFragmentBottomTopInBottomOut(fragment);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Only the two listed caller values open a screen, and any other value does nothing. A null
	 * caller throws, because Java's switch on a String rejects null.
	 */
	public void openNoConnectionFragment(String caller)
	{
		Fragment fragment;
		switch (caller)
		{
			case "kicker":

				Bundle args = new Bundle();
				// Together with the caller argument, this makes back on the screen finish the
				// activity (see onBackPressed).
				args.putBoolean("should_restart_app", true);
				args.putString("caller", caller);

				fragment = new NoConnectionFragment();
				fragment.setArguments(args);
				openFragmentBottomInBottomOut(fragment);

				break;

			case "main_fragment":
				args = new Bundle();
				args.putString("caller", caller);

				fragment = new NoConnectionFragment();
				fragment.setArguments(args);
				openFragmentBottomInBottomOut(fragment);

				break;
		}
	}

	/**
	 * Reopens the main screen as a modal once the connection screen is done.
	 */
	public void openMainFragmentFromNoConnectionFragment()
	{
		Fragment fragment = new MainFragment();

		openFragmentBottomInBottomOut(fragment);
	}

	/**
	 * Drops the application component so it is rebuilt, then starts MainActivity with flags that
	 * clear the current task and start a fresh one.
	 */
	public void restartApp()
	{
		App.removeApplicationComponentForAppRestart();
		Intent restartIntent = new Intent(this, MainActivity.class);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		finish();
		startActivity(restartIntent);
	}

	/**
	 * Shows any URL in the modal web screen. The url argument is also what onBackPressed checks
	 * for the login redirect.
	 */
	public void openLinkInModal(String url)
	{
		Fragment websiteFragment = new WebsiteFragment();

		Bundle args = new Bundle();
		args.putString("url", url);
		websiteFragment.setArguments(args);

		openFragmentBottomInBottomOut(websiteFragment);
	}

	/**
	 * Adds the logged-in profile under its tag. onBackPressed treats this screen as a root and
	 * finishes the activity from it.
	 */
	public void openMyProfileLoggedInFragment(FragmentManager fragmentManager, String accountID, boolean isSubscribed) {
		var ft = fragmentManager.beginTransaction();
		var fragment = MyProfileLoggedInFragment.newInstance(accountID, isSubscribed);
		ft.add(R.id.main_container, fragment, MyProfileLoggedInFragment.TAG)
			.addToBackStack(MyProfileLoggedInFragment.TAG)
			.commit();
	}

	/**
	 * The same literal serves as fragment tag and back stack name, so a popBackStack with that
	 * name removes it.
	 */
	public void openArticleFontSizeChangeScreen(FragmentManager fragmentManager){
		fragmentManager.beginTransaction()
			.add(R.id.main_container, new ArticleFontManagerFragment(true), "ArticleFontManageFragment")
			.addToBackStack("ArticleFontManageFragment")
			.commit();
	}

	/**
	 * If a configuration screen with this tag is already in the manager, it pops back to that
	 * entry instead of adding a second one. Flag 0 keeps the entry itself and removes only the
	 * screens above it.
	 */
	public void openRegionChange(FragmentManager fragmentManager){
		Bundle data = new Bundle();
		data.putString("title", "PaperSelection");
		data.putBoolean("OpenedFromBottomNavigation", true);

		ConfigurationRessortFragment fragment = (ConfigurationRessortFragment) fragmentManager.findFragmentByTag("ConfigurationRessortFragment");
		if (fragment == null) {
			ConfigurationRessortFragment configurationRessortFragment = new ConfigurationRessortFragment();
			configurationRessortFragment.setArguments(data);
			fragmentManager.beginTransaction()
				.add(R.id.main_container, configurationRessortFragment, "ConfigurationRessortFragment")
				.addToBackStack("ConfigurationRessortFragment")
				.commit();
		} else {
			fragmentManager.popBackStack("ConfigurationRessortFragment", 0);
		}
	}

	/**
	 * Uses the page title as both tag and back stack name. An existing page with that title is
	 * refreshed and brought back by popping the screens above it. OPENED_FROM_BOTTOM is always set
	 * to true, while the legacy paywall flag follows the parameter.
	 */
	public void openWebFragment(String url, String fragmentTitle, FragmentManager fragmentManager, boolean openedFromBottomNav) {
		WebsiteFragment websiteFragment = (WebsiteFragment) fragmentManager.findFragmentByTag(fragmentTitle);
		if(websiteFragment == null){
			Bundle data = new Bundle();
			data.putString("title", fragmentTitle);
			data.putString("url", url);
			data.putBoolean("show_paywall_legacy_mode", openedFromBottomNav);
			data.putBoolean("OPENED_FROM_BOTTOM", true);
			Fragment fragment = new WebsiteFragment();
			fragment.setArguments(data);
			fragmentManager.beginTransaction().add(R.id.main_container, fragment, fragmentTitle)
				.addToBackStack(fragmentTitle)
				.commit();
		} else {
			websiteFragment.refresh();
			fragmentManager.popBackStack(fragmentTitle, 0);
		}
	}

	/**
	 * True only without a valid license and without an active subscription. For example, a null
	 * user with no active subscription gives true, and a subscribed user gives false.
	 */
	public boolean shouldShowPaywall()
	{
		User user =  App.getComponent().getDataModule().getUserRepository().getCurrentUser();
		boolean loggedInUserHasNotValidLicense = (user == null || (!user.isSubscribed() && user.getDaysUntilTrialEnd() <= 0));

		return loggedInUserHasNotValidLicense && !ConfigurationManager.getInstance().isUserActiveSubscription();
	}

	/**
	 * The paywall check applies only to bottom-navigation opens, and other callers get bookmarks
	 * directly. Both paywall variants share the PaywallFragment tag and back stack name.
	 */
	public void openBookmarkFragment(FragmentManager fragmentManager, boolean openedFromBottomNav){

		if (openedFromBottomNav && shouldShowPaywall()) {
			Fragment fragment;
			if (Util.isUserLoggedIn()){
				fragment = new PaywallTestphaseFragment();
				fragment.setArguments(new Bundle());
				fragmentManager
					.beginTransaction()
					.add(R.id.main_container, fragment, "PaywallFragment")
					.addToBackStack("PaywallFragment")
					.commit();
			} else {

				Fragment currentFragment = getPaywallFragmentBookmarks(true);
				fragmentManager
					.beginTransaction()
					.add(R.id.main_container, currentFragment, "PaywallFragment")
					.addToBackStack("PaywallFragment")
					.commit();
			}
		} else {
			fragmentManager
				.beginTransaction()
				.add(R.id.main_container, new BookmarksFragment(true), "BookmarksFragment")
				.addToBackStack("BookmarksFragment")
				.commit();
		}
	}

	/**
	 * Reads the remote bookmark settings without a null check. handleDeeplink checks for null
	 * before calling this, while openBookmarkFragment does not. The paywall teaser shows the
	 * configured info text at position 0.
	 */
	public static PaywallFragment getPaywallFragmentBookmarks(boolean openedFromBottomNav) {
		FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;

		Bundle paywallFragmentDataBundle = new Bundle();
		paywallFragmentDataBundle.putString("teaser_title", bookmarkSettings.getPaywallInfoText());
		paywallFragmentDataBundle.putInt("teaser_article_position", 0);
		paywallFragmentDataBundle.putBoolean("is_from_bookmarks", true);
		paywallFragmentDataBundle.putBoolean("is_from_bottom_nav", openedFromBottomNav);
		paywallFragmentDataBundle.putString("bookmarks_menu_title", "Merkliste");

		var fragment = new PaywallFragment();
		fragment.setArguments(paywallFragmentDataBundle);
		return fragment;
	}

	/**
	 * Adds the not-logged-in profile over the current content, with a back stack entry under its
	 * tag.
	 */
	public void openMyProfileFragmentFromMainFragment(FragmentManager fragmentManager) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment myProfileNotLoggedInFragment = MyProfileNotLoggedInFragment.newInstance();
		ft.add(R.id.main_container, myProfileNotLoggedInFragment, MyProfileNotLoggedInFragment.TAG)
			.addToBackStack(MyProfileNotLoggedInFragment.TAG)
			.commit();
	}

	/**
	 * Addresses are split on semicolons, so a string with two semicolon-separated addresses gives
	 * two recipients. With an empty or null address the intent is built but never started. If no
	 * app can handle mailto, a toast is shown.
	 */
	public void openEmailClient(String addressToSendTo, String subject, String messageText){
		Intent sendToIntent = new Intent(Intent.ACTION_SENDTO);
		sendToIntent.setData(Uri.parse("mailto:"));
		if (!TextUtils.isEmpty(addressToSendTo)) {
			sendToIntent.putExtra(Intent.EXTRA_EMAIL, addressToSendTo.split(";"));
		}
		sendToIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if(messageText != null){
			sendToIntent.putExtra(Intent.EXTRA_TEXT, messageText);
		}
		if (!TextUtils.isEmpty(addressToSendTo)) {
			if (sendToIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(sendToIntent);
			} else {
				Toast.makeText(this, "No email client found.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
