/*
 * Holds the push-channel selection logic behind NotificationView. attach builds a flat list from
 * the remote config's pushChannels, marks each channel subscribed, and hands the list to draw. The
 * subscribed state comes from the stored subscribed_push_channels set, or from the channel's
 * default flag during onboarding. Switch changes collect in pushChannelMap and are applied only by
 * executeQueue, which rewrites the stored set and sends it to CleverPush as the topic list.
 * Confirm passes the view's permission check and a CleverPush subscription; cancel during
 * onboarding opts out; each path then initializes the data module in onboarding or closes the
 * screen.
 */
package de.fenrevia.pp_newsapp.presentation.page.notification;

import android.widget.CompoundButton;

import androidx.collection.ArraySet;

import com.cleverpush.CleverPush;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPushChannel;
import de.fenrevia.pp_newsapp.data.app.model.notification.NotificationChannelCategory;
import de.fenrevia.pp_newsapp.data.app.model.notification.NotificationItem;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.pp_newsapp.push.model.NotificationChannel;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationPresenter implements CompoundButton.OnCheckedChangeListener {

	public final DataModule dataModule;
	public final SharedPreferencesModule sharedPreferencesModule;
	public final boolean isOnboarding;
	/**
	 * Pending toggles keyed by channel or category id. A repeated toggle overwrites the earlier
	 * value, and nothing is written to storage until executeQueue runs.
	 */
	public final Map<String, Boolean> pushChannelMap = new HashMap<>();
	public NotificationView view;
	public PushInboxViewModel pushInboxViewModel;
	public CompositeDisposable compositeDisposable;

	public NotificationPresenter(DataModule dataModule, SharedPreferencesModule sharedPreferencesModule, boolean isOnboarding, PushInboxViewModel pushInboxViewModel) {
		this.dataModule = dataModule;
		this.sharedPreferencesModule = sharedPreferencesModule;
		this.isOnboarding = isOnboarding;
		this.pushInboxViewModel = pushInboxViewModel;
	}

	public void setTopicSetting(String id, boolean isChecked) {
		this.pushChannelMap.put(id, isChecked);
	}

	// MVP Methoden:
	public void attach(NotificationView view) {
		this.view = view;
		// A fresh disposable container is made on each attach; detach disposes it, so detach must
		// not run before the first attach.
		this.compositeDisposable = new CompositeDisposable();
		view.initUI(isOnboarding);
		setFirebaseDataHolder(App.getFirebaseDataHolder());
	}

	public void detach() {
		this.compositeDisposable.dispose();
	}

	public void onClick(Clickable clickable) {
		int id = clickable.id;
		CleverPush cleverPush = CleverPush.getInstance(App.getApplication());

		SharedPreferencesModule sharedPreferencesModule = App.getComponent()
				.getDataModule()
				.getSharedPreferencesModule();

		if (id == R.id.config_confirm) {
			// Confirm is handed to the view first, so the opt-in below runs only after the
			// notification permission is granted or not needed.
			this.view.doConfirmBtnClick(() -> doConfirmBtnClick(id));
		} else {
			if (isOnboarding()) {
				// Any non-confirm click during onboarding counts as opting out. It clears pending
				// toggles and the subscription topics, passing unsubscribe as the completion
				// callback.
				sharedPreferencesModule.putBooleanSynchronously("cleverpush_subscribe_allowed", false);
				pushChannelMap.clear();
				cleverPush.setSubscriptionTopics(new String[0], cleverPush::unsubscribe);
				executeClick(id);
			} else {
				executeClick(id);
			}
		}
	}

	/**
	 * Records consent before subscribing. If CleverPush is not yet subscribed, executeClick is
	 * deferred to the app's cpSubscribeCallbacks list instead of running now.
	 */
	public void doConfirmBtnClick(int id) {
		CleverPush cleverPush = CleverPush.getInstance(App.getApplication());

		App.getComponent()
				.getDataModule()
				.getSharedPreferencesModule()
				.putBooleanSynchronously("cleverpush_subscribe_allowed", true);

		if (!cleverPush.isSubscribed()) {
			App.getApplication().cpSubscribeCallbacks.add(() -> executeClick(id));
			cleverPush.subscribe();
		} else {
			executeClick(id);
		}
	}

	/**
	 * Outside onboarding, only confirm saves the toggles; cancel and the close button leave the
	 * screen with the stored selection unchanged.
	 */
	public final void executeClick(int id) {
		if (id == R.id.config_confirm || id == R.id.config_cancel) {
			if (this.isOnboarding) {
				initDataModuleAndOpenRessortPager();
			} else {
				if (id == R.id.config_confirm) executeQueue();
				this.view.close();
			}
		} else if (id == R.id.closeButton) {
			this.view.close();
		}
	}

	/**
	 * The view always learns the init result. Toggles are saved and the screen confirmed only on
	 * success; a failure leaves the screen in place.
	 */
	public final void initDataModuleAndOpenRessortPager() {
		boolean success = this.dataModule.init();
		this.view.onDataModuleInitialized(success);
		if (success) {
			executeQueue();
			try {
				this.view.confirm();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The row's tag tells a channel switch from a category switch. A category's id is stored
		// in the same map, so executeQueue saves it like a channel.
		Object tag = buttonView.getTag();
		if (tag instanceof NotificationChannel) {
			NotificationChannel notificationChannel = (NotificationChannel) tag;
			this.pushChannelMap.put(notificationChannel.id, isChecked);
			this.view.itemAtPositionChanged(notificationChannel.getPosition(), isChecked);
		} else if (tag instanceof NotificationChannelCategory) {
			NotificationChannelCategory notificationChannelCategory = (NotificationChannelCategory) tag;
			this.pushChannelMap.put(notificationChannelCategory.getId(), isChecked);
			this.view.itemAtPositionChanged(notificationChannelCategory.getPosition(), isChecked);
		}
	}

	public void setFirebaseDataHolder(FirebaseDataHolder firebaseDataHolder) {
		NotificationViewModel notificationViewModel = setSubscribedChannelsAndStyles(getNotificationChannels(firebaseDataHolder), firebaseDataHolder.config);
		this.view.draw(notificationViewModel);
	}

	/**
	 * Flattens the config into list rows. For example, [A, B{b1, b2}, C] yields A, B header, b1,
	 * b2, C. A gets the first-item space (position 0), b2 gets the group divider as the last
	 * child, and C gets both spaces: first because B had children, last because it is at the last
	 * position.
	 */
	public final List<NotificationItem> getNotificationChannels(FirebaseDataHolder firebaseDataHolder) {
		NotificationItem notificationChannelCategory;
		List<NotificationItem> notificationChannels = new ArrayList<>();
		if (firebaseDataHolder.config.pushChannels == null || firebaseDataHolder.config.pushChannels.isEmpty()) {
			return notificationChannels;
		}
		NotificationItem notificationItem;
		for (int mainChannelPosition = 0; mainChannelPosition < firebaseDataHolder.config.pushChannels.size(); mainChannelPosition++) {
			FirebaseConfigPushChannel firebaseConfigPushChannel = firebaseDataHolder.config.pushChannels.get(mainChannelPosition);
			if (firebaseConfigPushChannel.children == null || firebaseConfigPushChannel.children.isEmpty()) {
				notificationChannelCategory = new NotificationItem(new NotificationChannel(firebaseConfigPushChannel.id, firebaseConfigPushChannel.name, firebaseConfigPushChannel.isDefault), null);
				boolean shouldSpaceFirstItem = false;
				if (mainChannelPosition != 0) {
					shouldSpaceFirstItem = firebaseDataHolder.config.pushChannels.get(mainChannelPosition - 1).children != null && !firebaseDataHolder.config.pushChannels.get(mainChannelPosition - 1).children.isEmpty();
				}
				if (shouldSpaceFirstItem) {
					notificationChannelCategory.setShouldShowSpaceOnFirstItem(true);
				}
				notificationChannels.add(notificationChannelCategory);
			} else {
				// A parent with children becomes a non-subscribable header row followed by one row
				// per child. The header, not a child, then receives the first/last spacing below.
				NotificationChannelCategory notificationChannelCategory2 = new NotificationChannelCategory(firebaseConfigPushChannel.id, firebaseConfigPushChannel.name, Boolean.FALSE);
				NotificationItem notificationItem2 = new NotificationItem(notificationChannelCategory2);
				notificationChannels.add(notificationItem2);
				for (FirebaseConfigPushChannel firebaseConfigPushChannelChild : firebaseConfigPushChannel.children) {
					notificationItem = new NotificationItem(new NotificationChannel(firebaseConfigPushChannelChild.id, firebaseConfigPushChannelChild.name, firebaseConfigPushChannelChild.isDefault), null);
					notificationChannels.add(notificationItem);
					notificationItem.setShouldShowGroupDivider(firebaseConfigPushChannel.children.contains(firebaseConfigPushChannelChild) && firebaseConfigPushChannel.children.indexOf(firebaseConfigPushChannelChild) == firebaseConfigPushChannel.children.size() - 1);
				}
				notificationChannelCategory = notificationItem2;
			}
			maybeShowSpaceOnFirstOrLastItem(notificationChannelCategory, mainChannelPosition, firebaseDataHolder.config.pushChannels.size() - 1);
		}
		return notificationChannels;
	}

	/**
	 * With a single top-level channel, position 0 is also the last position, but only the
	 * first-item space is set because the checks are exclusive.
	 */
	public final void maybeShowSpaceOnFirstOrLastItem(NotificationItem notificationItem, int position, int lastPosition) {
		if (position == 0) {
			notificationItem.setShouldShowSpaceOnFirstItem(true);
		} else if (position == lastPosition) {
			notificationItem.setShouldShowSpaceOnLastItem(true);
		}
	}

	public final NotificationViewModel setSubscribedChannelsAndStyles(List<NotificationItem> quiellen, FirebaseConfig firebaseConfig) {
		// A copy is read so that the loop below can save default channels without changing the set
		// it checks against.
		Set<String> stringSet = new ArraySet<>(this.sharedPreferencesModule.getSetSynchronously("subscribed_push_channels"));
		for (NotificationItem item : quiellen) {
			NotificationChannel quelle = item.notificationChannel;
			if (quelle != null) {
				// During onboarding, non-default channels are shown unchecked but are not removed
				// from storage.
				if (isOnboarding()) {
					if (quelle.isDefault) {
						// During onboarding, default channels are saved as subscribed
						saveOrRemoveSubscribedChannel(quelle.id, true);
						item.notificationChannel.setSubscribed(true);
					} else {
						quelle.setSubscribed(false);
					}
				} else {
					quelle.setSubscribed(stringSet.contains(quelle.id));
				}
			}
		}

		if (!isOnboarding()) {
			checkSubscribedChannelsAndMaybeRemoveBrokenId(stringSet);
		}

		return new NotificationViewModel(quiellen, firebaseConfig.textSelectPushChannel);
	}

	/**
	 * The loop runs over the local copy, so the removal written to preferences does not disturb
	 * the iteration.
	 */
	public final void checkSubscribedChannelsAndMaybeRemoveBrokenId(Set<String> stringSet) {
		if (FlavorConfigurator.Companion.configuration().removeBreakingNewsCpChannel()) {
			for (String subscribedChannelId : stringSet) {
				if (subscribedChannelId.equals("breaking_news")) {
					// Remove breaking news from subscribed channels in sharedPreferences
					saveOrRemoveSubscribedChannel(subscribedChannelId, false);
				}
			}
		}
	}

	/**
	 * Saves every toggled channel, then sets the CleverPush topics to all channels stored as
	 * subscribed, including those not toggled this session.
	 */
	public final void executeQueue() {
		// Toggle values are unboxed from the map, which only ever receives non-null values.
		List<String> arrayList = new ArrayList<>();
		for (String str : this.pushChannelMap.keySet()) {
			boolean checked = this.pushChannelMap.get(str);
			saveOrRemoveSubscribedChannel(str, checked);
		}
		// A skipped onboarding keeps no topics.
		if (this.sharedPreferencesModule.getBooleanSynchronously("cleverpush_subscribe_allowed", true)) {
			arrayList.addAll(this.sharedPreferencesModule.getSetSynchronously("subscribed_push_channels"));
		}
		String[] strings = new String[arrayList.size()];
		// CleverPush subscribe & unsubscribe:
		CleverPush.getInstance(App.getApplication()).setSubscriptionTopics(arrayList.toArray(strings));
	}

	/**
	 * Runs a read-modify-write on the stored set while holding this presenter's lock, so two
	 * overlapping updates from it cannot drop each other. For example, stored {a, b} with (c,
	 * true) becomes {a, b, c}, and 3 is posted as the subscribed count.
	 */
	public final void saveOrRemoveSubscribedChannel(String channelId, boolean isSubscribed) {
		synchronized (NotificationPresenter.this) {
			Set<String> stringSet = new ArraySet<>(this.sharedPreferencesModule.getSetSynchronously("subscribed_push_channels"));
			if (isSubscribed) {
				stringSet.add(channelId);
			} else {
				stringSet.remove(channelId);
			}
			this.sharedPreferencesModule.putSetSynchronously("subscribed_push_channels", stringSet);
			pushInboxViewModel.getSubscribedChannelsCount().postValue(stringSet.size());
		}
	}

	public boolean isOnboarding() {
		return this.isOnboarding;
	}

	/**
	 * Kept only in memory. Because a new presenter is made on each view creation, the fragment
	 * asks again after being recreated.
	 */
	public boolean hasAskedNotificationPermissions;

	public boolean getHasAskedNotificationPermissions() {
		return hasAskedNotificationPermissions;
	}

	public void setHasAskedNotificationPermissions(boolean hasAskedNotificationPermissions) {
		this.hasAskedNotificationPermissions = hasAskedNotificationPermissions;
	}
}
