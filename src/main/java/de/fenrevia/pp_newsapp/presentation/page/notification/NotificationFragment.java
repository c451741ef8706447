/*
 * Shows the push-channel selection screen and forwards its events to a NotificationPresenter
 * created in onCreateView. Attaching the presenter in onStart makes it set up the buttons through
 * initUI and deliver the channel list through draw. draw builds the RecyclerView adapter once and
 * rebinds it on later calls, and onStop detaches the presenter again. Button clicks are wired only
 * between onResume and onPause and go to the presenter, which calls back into doConfirmBtnClick so
 * that confirming first passes the Android 13 notification-permission flow. close and confirm both
 * end in doConfirm, which returns to the main fragment during onboarding or goes back otherwise.
 */
package de.fenrevia.pp_newsapp.presentation.page.notification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.base.NABaseActivity;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.pp_newsapp.util.BaseFlavorConfiguration;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.PushUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

public class NotificationFragment extends BaseFragment implements NotificationView, View.OnClickListener {

	public View rootView, closeButton;
	public Button skipArea;
	public Button confirmArea;
	public TextView description, tvPushNotificationsDisabledTitle, tvPushNotificationsDisabledSubtitle;
	public RecyclerView recyclerView;

	public NotificationAdapter adapter;

	public NotificationPresenter presenter;
	public ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = layoutInflater.inflate(R.layout.fragment_notification, container, false);
		this.skipArea = (Button) this.rootView.findViewById(R.id.config_cancel);
		this.confirmArea = (Button) this.rootView.findViewById(R.id.config_confirm);
		this.description = (TextView) this.rootView.findViewById(R.id.description);
		this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.configuration_list);
		this.closeButton = this.rootView.findViewById(R.id.closeButton);

		tvPushNotificationsDisabledTitle = rootView.findViewById(R.id.tvPushNotificationsDisabledTitle);
		tvPushNotificationsDisabledSubtitle = rootView.findViewById(R.id.tvPushNotificationsDisabledSubtitle);

		this.progressBar = rootView.findViewById(R.id.progressbar);
		LayoutUtils.setProgressColor(this.progressBar);
		// The bar starts out hidden; the colour is applied first so it is already set whenever the
		// bar is made visible.
		hideProgresBar();

		// Scoped to the activity, so the subscribed-channel count the presenter posts into it is
		// seen by other screens of the same activity.
		PushInboxViewModel pushInboxViewModel = new ViewModelProvider(requireActivity()).get(PushInboxViewModel.class);
		DataModule dataModule = App.getComponent().getDataModule();
		// A new presenter is made on each view creation. Onboarding mode depends only on whether
		// the PaperOnboardingSelection key is present, not on its value.
		presenter = new NotificationPresenter(dataModule,
				dataModule.getSharedPreferencesModule(),
				getArguments() != null && getArguments().containsKey("PaperOnboardingSelection"),
				pushInboxViewModel);

		// Runs here because AndroidX only accepts registerForActivityResult before the fragment is
		// started.
		registerActivityResultLauncher();

		return rootView;
	}

	/**
	 * Stays null below Android 13, or if no context was available at registration;
	 * maybeRequestPushPermissions never uses it on those versions.
	 */
	public ActivityResultLauncher<String> requestPermissionLauncher;
	/**
	 * Kept in a field so that the asynchronous permission result can still run it; each call to
	 * maybeRequestPushPermissions replaces it.
	 */
	public Runnable successCallback;

	public final void registerActivityResultLauncher() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (getContext() != null) {
				requestPermissionLauncher = registerForActivityResult(
						new ActivityResultContracts.RequestPermission(), isGranted -> {
							// A denial runs nothing, so the confirm action the callback carries
							// does not go ahead.
							if (isGranted) {
								if (successCallback != null) {
									successCallback.run();
								}
							}
						});
			}
		}
	}

	/**
	 * Runs the callback at once if notifications are already allowed or the OS needs no runtime
	 * permission. Otherwise it either shows the system permission dialog, with the callback run
	 * from the launcher result, or opens the app's settings screen without running the callback.
	 */
	public final void maybeRequestPushPermissions(Runnable successCallback) {
		this.successCallback = successCallback;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getContext() != null) {
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				if (this.successCallback != null) {
					this.successCallback.run();
				}
			} else if (!presenter.getHasAskedNotificationPermissions()
					&& !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
				// This branch is taken only when this presenter has not asked yet and the system
				// reports no rationale. The flag is set only after a real launch, so a later tap
				// falls through to the settings branch.
				if (requestPermissionLauncher != null) {
					requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
					presenter.setHasAskedNotificationPermissions(true);
				}
			} else if (getActivity() != null) {
				// Permission can no longer be requested in-app: open the app's system settings
				Intent appSettingsIntent = new Intent();
				appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				appSettingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
				getActivity().startActivity(appSettingsIntent);
			}
		} else {
			// Below Android 13, posting notifications needs no runtime permission, so confirming
			// proceeds directly.
			if (this.successCallback != null) {
				this.successCallback.run();
			}
		}
	}

	public void onStart() {
		super.onStart();
		this.presenter.attach(this);
	}

	public void onResume() {
		super.onResume();
		TrackingUtils.trackScreenView("NotificationFragment");
		// These listeners are removed again in onPause, so clicks reach the presenter only while
		// the screen is resumed.
		this.skipArea.setOnClickListener(this);
		this.confirmArea.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		// Running this on every resume refreshes the banner after the user comes back from the
		// system notification settings.
		setupNotificationsAvailabilityMessaging();
	}

	public final void hideProgresBar() {
		this.progressBar.setVisibility(View.GONE);
	}

	/**
	 * The banner is used only when remote config supplies both a non-empty title and a non-empty
	 * subtitle. In that case it either hides the banner and shows the list (notifications on), or
	 * shows the banner and hides the list (notifications off).
	 */
	public final void setupNotificationsAvailabilityMessaging() {
		try {
			FirebaseConfigCleverPush firebaseCleverPushSettings = App.getFirebaseDataHolder().config.firebaseCleverPushSettings;
			if (firebaseCleverPushSettings != null) {
				if (firebaseCleverPushSettings.pushDisabledTitle != null &&
						!firebaseCleverPushSettings.pushDisabledTitle.isEmpty() &&
						firebaseCleverPushSettings.pushDisabledSubtitle != null &&
						!firebaseCleverPushSettings.pushDisabledSubtitle.isEmpty()) {

					tvPushNotificationsDisabledTitle.setText(firebaseCleverPushSettings.pushDisabledTitle);
					tvPushNotificationsDisabledSubtitle.setText(firebaseCleverPushSettings.pushDisabledSubtitle);

					boolean pushNotificationsEnabled = areNotificationsEnabled();

					// When notifications are on, the labels are hidden and their text and click
					// listener are cleared, so no stale link remains.
					int visibility = pushNotificationsEnabled ? View.GONE : View.VISIBLE;
					if (pushNotificationsEnabled) {
						tvPushNotificationsDisabledTitle.setText("");
						tvPushNotificationsDisabledSubtitle.setText("");
						tvPushNotificationsDisabledSubtitle.setOnClickListener(null);
						recyclerView.setVisibility(View.VISIBLE);
					} else {
						recyclerView.setVisibility(View.GONE);
						// The subtitle works as a link to this app's notification settings.
						// FLAG_ACTIVITY_NEW_TASK is set because the intent targets a system
						// settings screen.
						tvPushNotificationsDisabledSubtitle.setOnClickListener(v -> {
							Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra(Settings.EXTRA_APP_PACKAGE, App.getApplication().getPackageName());
							startActivity(intent);
						});
					}

					tvPushNotificationsDisabledTitle.setVisibility(visibility);
					tvPushNotificationsDisabledSubtitle.setVisibility(visibility);
					// A re-measure is requested on the parent because the labels switch between
					// GONE and VISIBLE.
					tvPushNotificationsDisabledTitle.getParent().requestLayout();

					return;
				}
			}
			// Without usable config both labels are hidden, and the list visibility is left as it
			// was.
			tvPushNotificationsDisabledTitle.setVisibility(View.GONE);
			tvPushNotificationsDisabledSubtitle.setVisibility(View.GONE);
		} catch (Exception e) {
			// Any exception, for example from a missing config object, is only printed; views
			// already changed keep their state.
			e.printStackTrace();
		}
	}

	/**
	 * Without an attached activity this returns false, so the banner treats notifications as
	 * disabled.
	 */
	public boolean areNotificationsEnabled() {
		if (getActivity() == null) {
			return false;
		}

		return PushUtils.areNotificationsEnabledInOS(getActivity());
	}

	public void onPause() {
		this.skipArea.setOnClickListener(null);
		this.confirmArea.setOnClickListener(null);
		this.closeButton.setOnClickListener(null);
		super.onPause();
	}

	/**
	 * Pairs with attach in onStart, so each start/stop cycle attaches the presenter once and
	 * detaches it once.
	 */
	public void onStop() {
		this.presenter.detach();
		super.onStop();
	}

	/**
	 * The adapter is created on the first draw only; the later draws triggered by each onStart
	 * restyle the views and pass new data to the same adapter.
	 */
	public void draw(NotificationViewModel notificationViewModel) {
		this.description.setText(notificationViewModel.title);
		if (this.recyclerView.getAdapter() == null) {
			initList();
		}
		setStyles();
		setData(notificationViewModel);
	}

	public final void setStyles() {
		StyleManager companion = App.styleManager;
		companion.applyStyle(this.description, "notification.description");
		companion.applyStyle(this.confirmArea, "notification.confirmArea");
		companion.applyStyle(this.skipArea, "notification.skipArea");

		companion.applyStyle(this.tvPushNotificationsDisabledTitle, "notification.pushDisabledTitle");
		companion.applyStyle(this.tvPushNotificationsDisabledSubtitle, "notification.pushDisabledSubTitle");

		companion.setBackground(this.rootView, "notification.masterViewBkg");
	}

	@Override
	public void close() {
		doConfirm();
	}

	@Override
	public void confirm() {
		doConfirm();
	}

	/**
	 * In onboarding, the back stack is popped to MainFragment and onAppReady is posted through the
	 * activity-scoped MainViewModel; postValue also accepts calls from a background thread.
	 * Outside onboarding, only a tracking event is sent and the activity goes back.
	 */
	public final void doConfirm() {
		if (presenter.isOnboarding()) {
			App.getComponent().getDataModule().getTrackingRepository().trackEvent("onboarding_push_completed", new Bundle());
			NABaseActivity naActivity = naActivity();
			naActivity.popToFragment(MainFragment.class.getName());
			new ViewModelProvider(naActivity).get(MainViewModel.class).onAppReady.postValue(true);
		} else {
			App.getComponent().getDataModule().getTrackingRepository().trackEvent("push_auswahl", new Bundle());
			naActivity().goBack();
		}
	}

	@Override
	public void onDataModuleInitialized(boolean success) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onDataModuleInitializedEvent(success, presenter.isOnboarding());
		}
	}

	@Override
	public void initUI(boolean isOnboarding) {
		// In onboarding, the close button is set to INVISIBLE so it keeps its space but takes no
		// clicks. The confirm label names continuing only when the flavor's consent policy is
		// REQUIRED.
		String btnTitle;
		String cancelBtnTitle;
		this.closeButton.setVisibility(View.GONE);
		if (isOnboarding) {
			if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == BaseFlavorConfiguration.CleverPushConsentPolicy.REQUIRED.getIntValue()) {
				btnTitle = getResources().getString(R.string.allow_push_text_onboarding_and_continue);
			} else {
				btnTitle = getResources().getString(R.string.allow_push_text_onboarding);
			}

			cancelBtnTitle = getResources().getString(R.string.cancel_push_text);
			this.confirmArea.setText(btnTitle);
			this.skipArea.setText(cancelBtnTitle);
			this.closeButton.setVisibility(View.INVISIBLE);
			return;
		}

		btnTitle = getResources().getString(R.string.allow_push_text);
		// Outside onboarding, a resource flag decides whether the skip button is visible or only
		// keeps its space.
		boolean shouldShowSkipArea = getResources().getBoolean(R.bool.supportsCancelButtonOnPushScreen);
		this.confirmArea.setText(btnTitle);
		this.skipArea.setVisibility(shouldShowSkipArea ? View.VISIBLE : View.INVISIBLE);
		this.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void itemAtPositionChanged(int index, boolean isChecked) {
		this.adapter.refreshItemAt(index, isChecked);
	}

	@Override
	public void doConfirmBtnClick(Runnable executeCallback) {
		// This is how the presenter's confirm path goes through the permission flow; the
		// presenter's continuation runs only once permission is granted or not needed.
		maybeRequestPushPermissions(executeCallback);
	}

	@Override
	public void onClick(View view) {
		// The view id selects the action in the presenter; the tag travels along unused by the
		// presenter's own routing.
		this.presenter.onClick(new Clickable(view.getId(), view.getTag()));
	}

	public final void initList() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		this.recyclerView.setLayoutManager(linearLayoutManager);
		// The presenter is passed to the adapter so that row switch changes reach its
		// onCheckedChanged.
		NotificationAdapter notificationAdapter = new NotificationAdapter(this.presenter, getContext());
		this.adapter = notificationAdapter;
		this.recyclerView.setAdapter(notificationAdapter);
	}

	public final void setData(NotificationViewModel notificationViewModel) {
		this.adapter.setData(notificationViewModel, this.presenter);
	}
}
