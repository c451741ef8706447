/*
 * Shows the paywall for an expired trial period, either with an article teaser or, when opened for
 * bookmarks, with a bookmark header in place of the teaser. newInstance packs the teaser data,
 * optional push data and a bookmark flag into arguments, and onCreate builds a
 * PaywallTestphasePresenter from them. onCreateView binds the widgets, fills the trial texts from
 * ConfigurationManager and arranges the layout according to the flags. The presenter, attached in
 * onStart, hands a model to draw, which fills only the teaser. A click on the option button goes
 * to the presenter, which calls back openPurchaseFragment.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall.testphase;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LogUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

/**
 * A paywall shown after the testphase (instead of the teaser) contains the paywall
 * with or without a teaser article.
 */
public class PaywallTestphaseFragment extends BaseFragment implements PaywallTeaserTimerView, View.OnClickListener {

    /**
     * Argument key for the bookmark flag. When it is true, setUpView shows the bookmark header
     * instead of the teaser, and draw leaves the teaser untouched.
     */
    public static final String PAYWALL_BOOKMARK_GONE = "paywall_shown_for_bookmark";
    public PaywallTestphasePresenter presenter;
    //region binded views
    public ImageView articleTeaserImage;
    public TextView articleTeaserTopic;
    public TextView articleTeaserTitle;
    public TextView paywallTitle;
    public TextView counterTextView;
    public TextView paywallOptionDescription;
    public RelativeLayout paywallTeaserArea;
    public RelativeLayout bookmarkHeaderContainer;
    public LinearLayout paywallContentArea;
    public TextView bookmarkHeaderText;
    public Button buttonPaywallOption;
    //endregion

    public static PaywallTestphaseFragment newInstance(PaywallTeaserData paywallTeaserData,
                                                       PushNotificationData pushNotificationData,
                                                       int articlePosition, boolean gotoBookmarks) {
        PaywallTestphaseFragment fragment = new PaywallTestphaseFragment();
        Bundle arguments = new Bundle();
        arguments.putString("teaser_id", paywallTeaserData.articleId);
        // Stored only when present; setUpView checks this key to decide whether to hide the topic.
        if (pushNotificationData != null) {
            arguments.putParcelable("push_notification_data", pushNotificationData);
        }
        // Image and title fall back to the push data. For example, if articleImage is null and
        // push data is present, the push icon URL is stored. If both are absent, the key is left
        // out, so the presenter receives null and setImage loads nothing.
        if (paywallTeaserData.articleImage != null) {
            arguments.putString("teaser_image", paywallTeaserData.articleImage);
        } else if (pushNotificationData != null){
            arguments.putString("teaser_image", pushNotificationData.getIconUrl());
        }
        if (paywallTeaserData.articleTitle != null) {
            arguments.putString("teaser_title", paywallTeaserData.articleTitle);
        } else if (pushNotificationData != null){
            arguments.putString("teaser_title", pushNotificationData.getPushArticleTitle());
        }
        arguments.putBoolean(PAYWALL_BOOKMARK_GONE, gotoBookmarks);
        // Topic and position are always written, even when the topic is null.
        arguments.putString("teaser_topic", paywallTeaserData.articleTopic);
        arguments.putInt("teaser_article_position", articlePosition);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ApplicationComponent component = App.getComponent();
        if (args != null) {
            this.presenter = new PaywallTestphasePresenter(
                    component.getThreadingModule(),
                    component.getDataModule().getFirebaseRepository(),
                    args.getString("teaser_id"),
                    args.getString("teaser_image"),
                    args.getString("teaser_topic"),
                    args.getString("teaser_title"),
                    args.getInt("teaser_article_position"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paywall_testinterval, container, false);
        bindViews(view);
        // bindViews has to run first because both later steps use the bound fields; setUpView also
        // needs the root view to find the back icon.
        fillWidgetsWithContent();
        setUpView(view);
        return view;
    }

    private void fillWidgetsWithContent() {
        // texts for the expired trial period
        ConfigurationManager.TrialPeriod trialPeriod = ConfigurationManager.createTrialPeriod();
        paywallTitle.setText(trialPeriod.getTextTrialPaywallExpired());
        // Unlike PaywallTeaserTimerData, these paywall texts come from the trial-period
        // configuration and not from the presenter's model, and the counter always shows 0.
        counterTextView.setText("0");
        paywallOptionDescription.setText(trialPeriod.getTextTrialPaywallOptions());
        buttonPaywallOption.setText(trialPeriod.getTextTrialPaywallButtonSelectAccess());
    }

    private void bindViews(View view) {
        articleTeaserImage = (ImageView) view.findViewById(R.id.paywall_article_image);
        articleTeaserTopic = (TextView) view.findViewById(R.id.paywall_article_topic);
        articleTeaserTitle = (TextView) view.findViewById(R.id.paywall_article_title);
        paywallTeaserArea = (RelativeLayout) view.findViewById(R.id.paywall_teaser_area);
        bookmarkHeaderContainer = (RelativeLayout) view.findViewById(R.id.bookmark_header_container);
        paywallContentArea = (LinearLayout) view.findViewById(R.id.paywall_content_area);
        bookmarkHeaderText = (TextView) view.findViewById(R.id.bookmark_header_text);
        paywallTitle = (TextView) view.findViewById(R.id.paywall_title);
        counterTextView = (TextView) view.findViewById(R.id.counterTextView);
        paywallOptionDescription = (TextView) view.findViewById(R.id.paywall_description);
        buttonPaywallOption = (Button) view.findViewById(R.id.paywall_option);
    }

    public final void setUpView(View view) {
        // Records whether the bookmark layout was applied. In every other case, including when
        // there are no arguments, the final block restores the default teaser layout.
        boolean isBookmarkView = false;
        if (getArguments() != null) {
            if (getArguments().getBoolean(PAYWALL_BOOKMARK_GONE)) {
                bookmarkHeaderContainer.setVisibility(View.VISIBLE);
                bookmarkHeaderContainer.setOnClickListener(v -> {

                });
                paywallTeaserArea.setVisibility(View.GONE);
                // The cast assumes paywallContentArea's parent is a RelativeLayout. The top margin
                // of 150 is in pixels, because setMargins takes pixel values.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paywallContentArea.getLayoutParams();
                params.setMargins(0, 150, 0, 0);
                paywallContentArea.setLayoutParams(params);
                String bookmarkHeaderTitle = App.getFirebaseDataHolder().config.settingsBookmarksTitle;
                // The layout's own text stays unless the config provides a non-null title.
                if (bookmarkHeaderTitle != null) {
                    bookmarkHeaderText.setText(bookmarkHeaderTitle);
                }
                // Depends on the build flavor: SRC_IN tints the back icon white, replacing its
                // colour while keeping its alpha.
                if (FlavorConfigurator.Companion.configuration().testPhaseBackButtonTintWhite()) {
                    ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
                    ivBack.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                }
                // Tapping the back icon in bookmark mode asks the hosting activity to go back.
                view.findViewById(R.id.ivBack).setOnClickListener(v -> naActivity().goBack());
                isBookmarkView = true;
            }
            // Teasers opened from a push notification hide the topic and add 20 pixels of top
            // padding to the title.
            if (getArguments().getParcelable("push_notification_data") != null) {
                articleTeaserTopic.setVisibility(View.GONE);
                articleTeaserTitle.setPadding(0, 20, 0, 0);
            }
        }
        if (isBookmarkView == false) {
            bookmarkHeaderContainer.setVisibility(View.GONE);
            paywallTeaserArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styles are applied here because onCreateView has already bound the fields this method
        // uses.
        setStyles();
    }

    public final void setStyles() {
        StyleManager styleManager = App.styleManager;
        styleManager.applyStyle(counterTextView, "paywallTest.counter");
        styleManager.applyStyle(articleTeaserTopic, "paywallTest.teaserTopic");
        styleManager.applyStyle(paywallTitle, "paywallTest.title");
        styleManager.applyStyle(paywallOptionDescription, "paywallTest.description");
        styleManager.applyStyle(articleTeaserTitle, "paywallTest.articleTeaserTitle");
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is tracked again.
        TrackingUtils.trackScreenView("PaywallTestphaseFragment");
        buttonPaywallOption.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        buttonPaywallOption.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(PaywallViewModel paywallViewModel) {
        // In bookmark mode the teaser area is hidden, so the model's teaser fields are skipped;
        // without arguments nothing is drawn.
        if (getArguments() != null) {
            if (!getArguments().getBoolean(PAYWALL_BOOKMARK_GONE)) {
                setImage(articleTeaserImage, paywallViewModel.teaserArticleImage);
                articleTeaserTitle.setText(paywallViewModel.teaserArticleTitle);
                articleTeaserTopic.setText(paywallViewModel.teaserArticleTopic);
            }
        }
    }

    /**
     * A null link leaves the image view unchanged. RGB_565 stores 2 bytes per pixel instead of the
     * 4 used by ARGB_8888 and drops alpha. Logging is switched on for the shared Picasso instance.
     * Any exception thrown while starting the load is logged by its message only.
     */
    public final void setImage(ImageView imageView, String link) {
        if (link != null) {
            try {
                final Picasso picasso = Picasso.get();
                picasso.setLoggingEnabled(true);
                picasso.load(link).config(Bitmap.Config.RGB_565).into(imageView);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

    @Override
    public void openPurchaseFragment() {
        // Called by the presenter after a click on the option button; the activity opens a new
        // PurchaseFragment with its bottom-in, bottom-out transition.
        naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
    }

    @Override
    public void onClick(View view) {
        // Forwards the click with the view's id and tag; the presenter decides from the id.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }
}
