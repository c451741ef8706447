/*
 * Presents the navigation drawer: it builds DrawerViewModel lists from the current Structure, the
 * Firebase-backed drawer configuration and the user state, then hands them to a DrawerView and
 * routes its clicks to screens and tracking. attach must come first, because it sets the view and
 * creates compositeDisposable; setup then reads the staging flag and calls setObservers, which
 * loads the configuration and draws once. Each later redraw, whether from setStructure, reload,
 * setUser or a click, goes through load or loadAndExpand. The two builders share getSettingsItems,
 * and both read the structure and drawerConfig fields.
 */
package de.fenrevia.pp_newsapp.presentation.page.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TabHost;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.ExtraMenuItemActionType;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.structure.MenuLink;
import de.fenrevia.pp_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.pp_newsapp.purchase.AlertBanner;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.PushUtils;
import de.fenrevia.pp_newsapp.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DrawerPresenter extends DisposableObserver<DrawerViewModel> implements TabHost.OnTabChangeListener {
  /**
   * Supplies the synchronous boolean and string reads used by setup and setUser.
   */
  public final SharedPreferencesModule sharedPreferencesModule;

  /**
   * Passed in from outside and registered with observeForever on drawerAction in setObservers.
   */
  public final Observer observer;
  public final DrawerLayoutViewModel drawerLayoutViewModel;
  public final TrackingRepository trackingRepository;

  /**
   * Null until attach and again after detach; most methods dereference it without a check.
   */
  public DrawerView view;
  /**
   * Replaced on every attach, so detach and clearSavedDataAndLoad need attach to have run first.
   */
  public CompositeDisposable compositeDisposable;
  /**
   * Store link of the current local edition; openEPaperApp derives the package name to launch from
   * it.
   */
  public String ePaperLink;
  /**
   * Bound to the main looper, so the delayed retries in setUser run on the UI thread.
   */
  public final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Decides whether the push inbox entry appears in the settings list.
   */
  public final PushInboxViewModel pushInboxViewModel;

  /**
   * Disposes any subscriptions left over from an earlier attach before new ones can be added.
   */
  public void attach(DrawerView view) {
    this.view = view;
    prepareDisposable();
  }

  /**
   * Tap counter for the version number: it starts at 1 and goes back to 1 on detach, on drawer
   * close and after the pin alert opens.
   */
  public int count = 1;

  public DrawerPresenter(Observer observer, DrawerLayoutViewModel drawerLayoutViewModel, TrackingRepository trackingRepository, SharedPreferencesModule sharedPreferencesModule, PushInboxViewModel pushInboxViewModel) {
    this.observer = observer;
    this.drawerLayoutViewModel = drawerLayoutViewModel;
    this.trackingRepository = trackingRepository;
    this.sharedPreferencesModule = sharedPreferencesModule;
    this.pushInboxViewModel = pushInboxViewModel;
  }

  /**
   * Must run after attach, because it calls the view directly and setObservers draws immediately.
   */
  public void setup() {
    boolean isStaging = sharedPreferencesModule.getBooleanSynchronously("isStaging");
    view.setStagingOrLive(isStaging);
    setObservers();
  }

  public final void prepareDisposable() {
    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }
    compositeDisposable = new CompositeDisposable();
  }

  /**
   * Resets the version tap counter so that a half-finished tap sequence does not carry over to the
   * next attach.
   */
  public void detach() {
    compositeDisposable.dispose();
    count = 1;
    view = null;
  }


  /**
   * Dispatches on the clicked view id; the NavDrawerItem comes from clickable.tag and is
   * null-checked before use.
   */
  public void onClick(Clickable clickable) {
    Bundle bundle;

    switch (clickable.id) {
      case R.id.drawer_close:
        count = 1;
        view.forwardDrawerCloseAction();
        break;
      case R.id.version_number:
        countUpOrOpenPinAlert();
        break;
      case R.id.searchbutton:
        view.openSearch("suche");
        break;
      case R.id.menu_account_item_layout:
        // Every account click is tracked and opens the login fragment; a logout event is sent as
        // well when the entry's title is "Abmelden", which getSettingsItems uses for a logged-in
        // user.
        trackingRepository.trackRessort("Anmelden");
        NavDrawerItem tag = (NavDrawerItem) clickable.tag;
        if(tag!=null && tag.settingsMenuItem!=null && tag.settingsMenuItem.title!=null)
        {
          if(tag.settingsMenuItem.title.equals("Abmelden"))
          {
            trackingRepository.trackEvent("logout", null);
          }

        }
        view.openLoginFragment(getCurrentUser());
        break;
      case R.id.menu_item_layout:
        NavDrawerItem menuItem = (NavDrawerItem) clickable.tag;
        // An entry with children is redrawn expanded through loadAndExpand instead of being
        // opened; clicking it again expands it again rather than collapsing it.
        if (menuItem != null && menuItem.structureRessort != null && menuItem.structureRessort.children != null && !menuItem.structureRessort.children.isEmpty()) {
          loadAndExpand(menuItem.structureRessort.id);
        } else if (menuItem != null && menuItem.structureRessort != null) {
          bundle = new Bundle();
          bundle.putString("title", menuItem.structureRessort.title);
          bundle.putString("id", menuItem.structureRessort.id);
          bundle.putBoolean("openedSeparately", true);
          openRessortOrSubressort(bundle);
        } else if (menuItem == null) {
          load();
        }
        break;
      case R.id.sub_menu_item_layout:
        NavDrawerItem subMenuItem = (NavDrawerItem) clickable.tag;
        if (subMenuItem != null && subMenuItem.structureRessortChild != null) {
          bundle = new Bundle();
          bundle.putString("title", subMenuItem.structureRessortChild.title);
          bundle.putString("id", subMenuItem.structureRessortChild.id);
          bundle.putBoolean("openedSeparately", true);
          openRessortOrSubressort(bundle);
        }
        break;
      case R.id.menu_meta_item_layout:
        NavDrawerItem menuMetaItem = (NavDrawerItem) clickable.tag;
        if (menuMetaItem != null && menuMetaItem.menuLink != null) {
          trackRessort(menuMetaItem.menuLink.title, menuMetaItem.menuLink.id);
          // The extra menu builders pass the item type as the first MenuLink argument, so the id
          // of such an entry is compared here against the ManageSubscription raw value.
          if (menuMetaItem.menuLink.id.equalsIgnoreCase(ExtraMenuItemActionType.ManageSubscription.getRaw())) {
            view.manageSubscriptions();
          } else
          if (menuMetaItem.menuLink.openInApp) {
            view.openInApp(menuMetaItem.menuLink.title, menuMetaItem.menuLink.url);
          } else {
            view.openInBrowser(menuMetaItem.menuLink.url);
          }
        }
        break;
      case R.id.menu_settings_item_layout:
        NavDrawerItem settingItem = (NavDrawerItem) clickable.tag;
        if (settingItem != null && settingItem.settingsMenuItem != null) {
          view.hideKeyBoardOnMenuItemClicked();
          trackRessort(settingItem.settingsMenuItem.title, "");
          // Relies on drawerConfig, which setObservers sets; the title is compared in this order
          // and the first match wins, so if two configured titles are equal, only the earlier
          // branch is ever reached.
          if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPushTitle())) {
            view.openNotificationFragment();
          }
          else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPushInboxTitle())) {
            view.openPushInboxFragment();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsEditionTitle())) {
            view.openTitleSelection();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPurchaseTitle())) {
              trackingRepository.trackEvent("weiterleitung_abo_shop", null);
              view.openPurchaseFragment();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsEpaperTitle())) {
            openEPaperApp();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsCookiesTitle())) {
            openConsentScreen();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPrivacyTitle())) {
            openTracking();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsChangeFontTitle())) {
            openArticleFontSizeChangeScreen();
          } else if (settingItem.settingsMenuItem.title.equals(drawerConfig.getSettingsBookmarksTitle())) {
            openBookmarksTitle(settingItem.settingsMenuItem.title);
          } else if (settingItem.settingsMenuItem.title.equals("Abo-Übertragung")
              && FlavorConfigurator.Companion.configuration().canTransferPurchaseTokenToAnotherApp()) {
            AlertBanner.triggerAppInstallOrDeeplink();
          }
        }
        break;
    }
  }

  @Override
  public void onComplete() {

  }

  /**
   * Empty: errors routed here, including those from clearSavedDataAndLoad, leave the drawer as it
   * is.
   */
  @Override
  public void onError(Throwable e) {
  }

  /**
   * The Observer callback draws whatever model it receives directly on the view.
   */
  public void onNext(DrawerViewModel viewModel) {
    view.draw(viewModel);
  }


  /**
   * Only the ressorts and settings tab titles are tracked, but the tab background is updated for
   * every id.
   */
  @Override
  public void onTabChanged(String id) {
    if (id.equals(view.getRessortsTabTitle()))
    {
      trackRessort("Menu_Ressorts", "");
    }
    else if (id.equals(view.getSettingsTabTitle()))
    {
      trackRessort("Menu_Einstellungen", "");
    }
    view.changeSelectedTabBackground(id);
  }

  /**
   * Set through setStructure; while it is null, only settings and extra items are built.
   */
  public Structure structure;
  /**
   * Null until setEpaperLinkAndDrawerConfig runs; getSettingsItems then returns an empty list.
   */
  public ConfigurationManager.DrawerConfig drawerConfig;

  /**
   * A NullPointerException raised while building or drawing, for example after detach has cleared
   * view, is printed and swallowed, so that pass draws nothing.
   */
  public final void load() {
    try {
      view.draw(getDrawerViewModel());
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public void setStructure(Structure structure) {
    this.structure = structure;
    load();
  }

  /**
   * Passing true rereads the ePaper link and rebuilds drawerConfig before redrawing; passing false
   * redraws with the cached config.
   */
  public void reload(boolean reloadFirebaseMenu) {
    if(reloadFirebaseMenu)
      setEpaperLinkAndDrawerConfig();
    load();
  }

  /**
   * The config has to be loaded before load, because getSettingsItems returns nothing while
   * drawerConfig is null.
   */
  public final void setObservers() {
    setEpaperLinkAndDrawerConfig();
    load();
    drawerLayoutViewModel.drawerAction.observeForever(observer);
  }

  /**
   * Keeps the previous link when no local edition is available, and unlike
   * setEpaperLinkAndDrawerConfig it leaves drawerConfig untouched.
   */
  public final void updateEpaperLink() {
    FirebaseConfigLocalEdition config = ConfigurationManager.getInstance().getCurrentLocalEdition();
    if (config != null) {
      ePaperLink = config.epaperLinkStoreAndroid;
    }
  }

  public final void setEpaperLinkAndDrawerConfig() {
    FirebaseConfigLocalEdition config = ConfigurationManager.getInstance().getCurrentLocalEdition();
    if (config != null) {
      ePaperLink = config.epaperLinkStoreAndroid;
    }
    drawerConfig = ConfigurationManager.createDrawerConfig();
  }



  /**
   * Uses the structure field, so the expanded list matches the one load would draw except for the
   * inserted children.
   */
  public final void loadAndExpand(String id) {
    view.draw(getExpandedDrawerViewModel(id, structure));
  }

  /**
   * Reads back the title and id that onClick put into the bundle, tracks them, and passes the same
   * bundle on unchanged.
   */
  public final void openRessortOrSubressort(Bundle args) {

    String title = args.getString("title");
    String id = args.getString("id");

    maybeTrackRessortIvw(id);
    trackRessort(title, id);
    view.openRessortOrSubressort(args);
  }

  /**
   * Builds the default collapsed lists. Ressorts and menu links go into items, while the links are
   * also appended after the settings entries, so they appear in both lists.
   */
  public final DrawerViewModel getDrawerViewModel() {
    String profil = "";
    ArrayList<NavDrawerItem> items = new ArrayList<>();
    ArrayList<NavDrawerItem> settingsItems = getSettingsItems();

    // Only the ressort at index 0 gets the top divider.
    if (structure != null && structure.menu != null && structure.menu.structureRessorts != null && !structure.menu.structureRessorts.isEmpty()) {
      for (StructureRessort structureRessort : structure.menu.structureRessorts) {
        NavDrawerItem navDrawerItem = new NavDrawerItem(structureRessort);
        if (structure.menu.structureRessorts.indexOf(structureRessort) == 0) {
          navDrawerItem.setShowFirstItemDivider(true);
        }
        items.add(navDrawerItem);
      }
    }
    // Given three links, index 0 gets the top divider, index 2 the bottom one and index 1 neither;
    // a single link gets only the top divider because of the else-if.
    if (structure != null && structure.menu != null && structure.menu.links != null && !structure.menu.links.isEmpty()) {
      for (MenuLink menuLink : structure.menu.links) {
        NavDrawerItem navDrawerItem = new NavDrawerItem(menuLink);
        if (structure.menu.links.indexOf(menuLink) == 0) {
          navDrawerItem.setShowFirstItemDivider(true);
        } else if (structure.menu.links.indexOf(menuLink) == structure.menu.links.size() - 1) {
          navDrawerItem.setShowLastItemDivider(true);
        }
        items.add(navDrawerItem);
        settingsItems.add(navDrawerItem);
      }
    }

    {
      // Extra menu items come from the Firebase config held by the App and are appended after the
      // links.
      var extraMenus = App.getFirebaseDataHolder().config.extraMenuItems;
      if(extraMenus!=null) {
        for (var menuItem : extraMenus) {

          // Items of any type other than ManageSubscription are skipped; that type is added only
          // when a user repository exists and a subscription is found.
          boolean show = false;


          //handling existing menuItems
          if(menuItem.getType()!=null && menuItem.getType().equals(ExtraMenuItemActionType.ManageSubscription.getRaw())) {
            DataModule dataModule = App.getComponent().getDataModule();
            if(dataModule==null)
              continue;
            UserRepository userRepository = dataModule.getUserRepository();
            if(userRepository==null)
              continue;
            User currentUser = userRepository.getCurrentUser();

            // Counts as subscribed when the user flag is set or when at least one trial day
            // remains, for example 3 days until trial end; otherwise the ConfigurationManager
            // check can still show the entry.
            boolean isInAppSub = (currentUser != null && (currentUser.isSubscribed || (currentUser.getDaysUntilTrialEnd() > 0)));
            boolean hasInAppOrMediaSub = ConfigurationManager.getInstance().isUserActiveSubscription();
            if (isInAppSub || hasInAppOrMediaSub)
              show = true;
          } else {
            continue;
          }
          if(show) {
            settingsItems.add(new NavDrawerItem(new MenuLink(menuItem.getType(),menuItem.getTitle(),"",false)));
          }
        }
      }}

    return new DrawerViewModel(profil, items, settingsItems, "");
  }

  /**
   * Builds the same lists as getDrawerViewModel, except that the ressort whose id matches is
   * marked as the child header and its children are inserted right after it.
   */
  public final DrawerViewModel getExpandedDrawerViewModel(String id, Structure structure) {
    String profil = "";
    ArrayList<NavDrawerItem> items = new ArrayList<>();
    ArrayList<NavDrawerItem> settingsItems = getSettingsItems();
    if (structure != null && structure.menu != null && structure.menu.structureRessorts != null && !structure.menu.structureRessorts.isEmpty()) {
      for (StructureRessort structureRessort : structure.menu.structureRessorts) {
        NavDrawerItem navDrawerItem = new NavDrawerItem(structureRessort);
        if (structure.menu.structureRessorts.indexOf(structureRessort) == 0) {
          navDrawerItem.setShowFirstItemDivider(true);
        }
        items.add(navDrawerItem);
        // The children list is iterated without a null check; onClick only expands entries whose
        // children are non-null and non-empty.
        if (structureRessort.id.equals(id)) {
          navDrawerItem.setChildHeader(true);
          for (StructureRessortChild structureRessortChild : structureRessort.children) {
            items.add(new NavDrawerItem(structureRessortChild));
          }
        }
      }
    }
    if (structure != null && structure.menu != null && structure.menu.links != null && !structure.menu.links.isEmpty()) {
      for (MenuLink menuLink : structure.menu.links) {
        NavDrawerItem navDrawerItem = new NavDrawerItem(menuLink);
        if (structure.menu.links.indexOf(menuLink) == 0) {
          navDrawerItem.setShowFirstItemDivider(true);
        } else if (structure.menu.links.indexOf(menuLink) == structure.menu.links.size() - 1) {
          navDrawerItem.setShowLastItemDivider(true);
        }
        items.add(navDrawerItem);
        settingsItems.add(navDrawerItem);
      }
    }
    {
      // Here every extra menu item is appended, with no type or subscription filter.
      var extraMenus = App.getFirebaseDataHolder().config.extraMenuItems;
      if(extraMenus!=null) {
        for (var menuItem : extraMenus) {
          settingsItems.add(new NavDrawerItem(new MenuLink(menuItem.getType(),menuItem.getTitle(),"",false)));
        }
      }}

    return new DrawerViewModel(profil, items, settingsItems, "");
  }


  /**
   * Only action id 3 opens the search; every other editor action is ignored.
   */
  public void onEditorAction(int actionId) {
    if (actionId == 3) {
      view.openSearch("suche");
    }
  }

  /**
   * COUNTER
   */

  public final void countUpOrOpenPinAlert() {
    // Starting from 1, nine taps raise count to 10; the tenth tap then finds count not below 10,
    // resets it to 1 and opens the pin alert.
    if (count < 10) {
      count++;
    } else {
      count = 1;
      view.openPinAlert();
    }
  }

  /**
   * Uses the application context, so no activity reference is needed to launch the other app.
   */
  public final void openEPaperApp() {
    Context context = App.getApplication().getApplicationContext();
    String packageName;

    // Fills the link lazily if setEpaperLinkAndDrawerConfig found no local edition earlier.
    if (ePaperLink == null) {
      updateEpaperLink();
    }
    // When no package name can be derived, nothing happens at all, not even the store fallback.
    packageName = Util.getPackageFromUrl(ePaperLink);

    if (packageName != null) {
      // Any exception from resolving or starting the launch intent falls back to opening the store
      // page for that package.
      try {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
      } catch (Exception e) {
        view.openGooglePlayStore(packageName);
      }
    }
  }


  /**
   * When the flavor uses the SourcePoint consent manager, the cookies entry opens the tracking
   * screen instead of the separate consent screen.
   */
  public final void openConsentScreen() {
    if(FlavorConfigurator.Companion.configuration().useSourcePointConsentManager()==true)
    {
      openTracking();
    } else {
      if (view != null)
        view.openConsentScreen();
    }
  }

  public final void openTracking() {
    if (view != null)
      view.openTracking();
  }

  public final void openArticleFontSizeChangeScreen() {
    if (view != null)
      view.openArticleFontSizeChangeScreen();
  }

  public final void openBookmarksTitle(String title) {
    if (view != null)
      view.openBookmarksScreen(title);
  }

  /**
   * The order of the checks fixes the order of the entries; the ePaper entry appears at most once,
   * either before the cookies entry or before the privacy entry, depending on the flavor flag.
   */
  public final ArrayList<NavDrawerItem> getSettingsItems() {
    ArrayList<NavDrawerItem> settingsItems = new ArrayList<>();

    // Without a config, the settings part contains only the links and extra items that the callers
    // append.
    if (drawerConfig == null){
      return settingsItems;
    }

    // A logged-out user gets the configured login title if it is non-empty; a logged-in user
    // always gets the fixed "Abmelden" entry.
    if (drawerConfig.isLoginEnabled()) {
      User currentUser = getCurrentUser();
      if (currentUser == null) {
        if (!drawerConfig.getSettingsLoginTitle().isEmpty()) {
          settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsLoginTitle())));
        }
      } else {
        settingsItems.add(new NavDrawerItem(new SettingsMenuItem("Abmelden")));
      }
    }
    if (drawerConfig.isPushNotificationsEnabled() && !drawerConfig.getSettingsPushTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPushTitle())));
    }
      // Needs an attached view for the OS notification check, plus at least one subscribed channel
      // and a non-empty title.
      if ((pushInboxViewModel.isPushInboxActive() && PushUtils.areNotificationsEnabledInOS(view.getCurrentActivity()))
              && pushInboxViewModel.getSubscribedNotificationChannelsCount() > 0
              && !drawerConfig.getSettingsPushInboxTitle().isEmpty()) {
        settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPushInboxTitle())));
      }
    // Bookmarks also require bookmark settings in the Firebase config that are present and
    // enabled.
    if (drawerConfig != null && drawerConfig.getSettingsBookmarksTitle()!=null && !drawerConfig.getSettingsBookmarksTitle().isEmpty()) {
      FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
      if(bookmarkSettings!=null && bookmarkSettings.getEnabled()) {
        settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsBookmarksTitle())));
      }
    }
    if (drawerConfig.isLocalEditionsEnabled() && !drawerConfig.getSettingsEditionTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEditionTitle())));
    }
    if (drawerConfig.isInAppPurchasesEnabled() && !drawerConfig.getSettingsPurchaseTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPurchaseTitle())));
    }
    // The same flavor flag is tested here with false and again below with true, so exactly one of
    // the two positions can add the entry.
    if (FlavorConfigurator.Companion.configuration().showEpaperAppLinkIntheMenuAbovePrivacyOption()==false
        && !drawerConfig.getSettingsEpaperTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEpaperTitle())));
    }
    if (drawerConfig.settingsCookiesEnabled()
        && !drawerConfig.getSettingsCookiesTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsCookiesTitle())));
    }

    if (drawerConfig.isArticleFontSizeChangeEnabled() && !drawerConfig.getSettingsChangeFontTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsChangeFontTitle())));
    }
    if (FlavorConfigurator.Companion.configuration().showEpaperAppLinkIntheMenuAbovePrivacyOption()==true
        && !drawerConfig.getSettingsEpaperTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEpaperTitle())));
    }
    if (drawerConfig.settingsPrivacyEnabled() && !drawerConfig.getSettingsPrivacyTitle().isEmpty()) {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPrivacyTitle())));
    }
    // The top divider is set before the transfer entry and the links are appended, so it always
    // lands on the first config-driven entry.
    if (settingsItems.size() > 0) {
      settingsItems.get(0).setShowFirstItemDivider(true);
    }
    // Added after the divider step, and only when the user has in-app purchases and the flavor
    // allows a transfer.
    if (ConfigurationManager.getInstance().getUserInAppPurchaseList()!=null
    && !ConfigurationManager.getInstance().getUserInAppPurchaseList().isEmpty()
    && FlavorConfigurator.Companion.configuration().canTransferPurchaseTokenToAnotherApp())
    {
      settingsItems.add(new NavDrawerItem(new SettingsMenuItem("Abo-Übertragung")));
    }
    return settingsItems;
  }

  /**
   * A missing component, data module or repository counts as not finished, which keeps setUser
   * retrying.
   */
  public boolean isCurrentUserLoadingFinished() {
    ApplicationComponent applicationComponent = App.getComponent();
    if (applicationComponent == null ) return false;
    DataModule dataModule = applicationComponent.getDataModule();
    if (dataModule == null) return false;
    UserRepository userRepository = dataModule.getUserRepository();
    if (userRepository == null) return false;
    return !userRepository.isLoadingCurrentUser();
  }

  /**
   * Returns null rather than throwing when any part of the dependency chain is missing.
   */
  public User getCurrentUser() {
    ApplicationComponent applicationComponent = App.getComponent();
    if (applicationComponent == null ) return null;
    DataModule dataModule = applicationComponent.getDataModule();
    if (dataModule == null) return null;
    UserRepository userRepository = dataModule.getUserRepository();
    if (userRepository == null) return null;
    return userRepository.getCurrentUser();
  }

  /**
   * Polls every 300 ms until a user exists, then redraws so the login entry becomes the "Abmelden"
   * entry.
   */
  public void setUser() {
    if (getCurrentUser() == null) {
      String lastBaseUrlSaved = sharedPreferencesModule.getStringSynchronously("lastBaseUrl","");
      // Retries while no base URL is saved yet or the user is still loading; if loading has
      // finished with a saved URL and still no user, polling stops without a redraw.
      if (lastBaseUrlSaved == null || lastBaseUrlSaved.isEmpty() || !isCurrentUserLoadingFinished()) {
        uiHandler.postDelayed(() -> {
          try {
            setUser();
          } catch (Exception e)
          {
            e.printStackTrace();
          }
        }, 300);
      }
    } else {
      load();
    }
  }

  public void clearSavedDataAndLoad() {
    // Clears the saved data on the io scheduler and redraws on the main thread; the subscription
    // is kept in compositeDisposable, so detach cancels a pending clear.
    compositeDisposable.add(
        App.getComponent().getDataModule()
            .getUserUseCase().clearAllSavedData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                () -> { load(); },
                this::onError
            ));
  }

  /*****Tracking*****/

  public void trackSearch(String searchterm) {
    // Sends the search term under the "suchbegriff" key of a "suche" event.
    Bundle bundle = new Bundle();
    bundle.putString("suchbegriff", searchterm);
    trackingRepository.trackEvent("suche", bundle);
  }

  public void trackDrawerOpened() {
    trackingRepository.trackEvent("öffnen_hh_menü", null);
  }

  /**
   * The RessortPagerViewModel is obtained through the current activity, so it is the instance
   * shared with that activity's other users.
   */
  public final void maybeTrackRessortIvw(String id) {
    RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(view.getCurrentActivity()).get(RessortPagerViewModel.class);
    String ivw = ressortPagerViewModel.getIvwId(id);
    // An id with no known IVW value is queued in the tracking repository rather than dropped.
    if (ivw == null) {
      trackingRepository.addIdToTrackingQueue(id);
    } else {
      trackingRepository.trackRessortIvw(ivw);
    }
  }

  public void trackBookMark(String id) {
    trackingRepository.trackBookMarkOpened(id, false);
  }

  /**
   * Always sends the menu click event and the ressort title; the id is used for an extra page view
   * only when it is non-empty.
   */
  public final void trackRessort(String title, String id) {
    Bundle bundle = new Bundle();
    bundle.putString("menüeintrag", title);
    trackingRepository.trackEvent("klick_auf_menüeintrag", bundle);
    trackingRepository.trackRessort(title);
    // Callers without a real id, such as settings entries and tab changes, pass an empty string,
    // so this step is skipped for them.
    if (!id.isEmpty()) {
      trackingRepository.trackPageViewForCleverpush(id);
    }
  }
}
