/*
 * Lets the user turn tracking systems on or off, either as a plain settings page with a close
 * button or as an onboarding step with save and enable-all buttons. onCreateView reads the
 * onboarding flags from the arguments, wires the buttons and creates the adapter with this
 * fragment as its switch listener. onViewCreated fills the title, the description and the linked
 * footer. onStart attaches the presenter, which loads the rows and hands them back through
 * setData. Each switch change reaches onCheckedChanged, which stores it through the presenter
 * using the id held in the switch tag. onClick handles both the footer link and the close button.
 */
package de.fenrevia.pp_newsapp.presentation.page.tracking;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.ui.CustomTypefaceSpan;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.BaseFlavorConfiguration;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TextViewUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import timber.log.Timber;

public class TrackingFragment
        extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener,
        TrackingView,
        View.OnClickListener {

    /**
     * Created in onCreate, attached in onStart and detached in onStop, so it pushes rows only
     * while the fragment is started.
     */
    public TrackingPresenter presenter;
    public TrackingAdapter adapter;

    public TextView more_infos1;
    public TextView description;
    public TextView title;
    public View closeButton;
    public FrameLayout trackingContainer;
    public View rootView;

    /**
     * Full onboarding: saving initialises tracking and returns to MainFragment.
     */
    public boolean isOnboarding = false;
    /**
     * Tracking-only onboarding: saving just goes back.
     */
    public boolean isOnboardingTrackingOnly = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TrackingPresenter(App.getComponent().getDataModule().getTrackingRepository());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A content view is reported every time the view is built, not once per fragment instance.
        App.getComponent().getDataModule().getTrackingRepository().trackContentView("Tracking Seite");

        rootView = inflater.inflate(R.layout.fragment_tracking,container,false);
        trackingContainer = rootView.findViewById(R.id.tracking_container);
        title = rootView.findViewById(R.id.title);
        closeButton = rootView.findViewById(R.id.closeButton);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclelist);
        more_infos1 = rootView.findViewById(R.id.more_infos1);
        description =rootView.findViewById(R.id.description);
        Button btnSave = rootView.findViewById(R.id.btnSave);
        Button btnAddAllAndSave = rootView.findViewById(R.id.btnAddAllAndSave);
        View vTopBar = rootView.findViewById(R.id.vTopBar);

        Bundle args = getArguments();
        // Both flags are false when no arguments are given, which selects the settings-page layout
        // in the else branch.
        isOnboarding = args != null && args.getBoolean("is_onboarding", false);
        isOnboardingTrackingOnly = args != null && args.getBoolean("is_onboarding_tracking_only", false);

        if (isOnboarding || isOnboardingTrackingOnly) {
            // Must run after the view lookups above, because applyStyles uses closeButton, title,
            // rootView, trackingContainer and description.
            applyStyles(btnSave, btnAddAllAndSave);

            FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();

            btnSave.setText(dataHolder.config.firebaseCleverPushSettings.cleverPushTermsSecondaryButtonTitle);
            btnAddAllAndSave.setText(dataHolder.config.firebaseCleverPushSettings.cleverPushTermsButtonTitle);

            btnSave.setOnClickListener(view -> onSaveSelected());
            btnAddAllAndSave.setOnClickListener(view -> {
                // Enables each of the presenter's fixed platform ids in turn, then reloads so the
                // switches show the new state.
                for (String trackingSystemId : presenter.getTrackingPlatforms()) {
                    presenter.setTrackingEnabled(trackingSystemId, true);
                }
                presenter.load();

                // Saving and leaving runs 500 ms later on this thread's message queue, after load
                // has already handed the refreshed list to the adapter.
                new Handler().postDelayed(this::onSaveSelected, 500);
            });

            StyleManager styleManager = App.styleManager;
            LayoutUtils.setGradientBackground(
                    vTopBar, styleManager.color("tracking.headerCol1"),
                    styleManager.color("tracking.headerCol2"));
        } else {
            btnSave.setVisibility(View.GONE);
            btnAddAllAndSave.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }

        title.setLineSpacing(4, 1);

        // This fragment is the adapter's switch listener, so every toggle ends in
        // onCheckedChanged.
        adapter = new TrackingAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);

        // With a REQUIRED consent policy, simply building this screen sets
        // key_cleverpush_consent_seen to true.
        if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy()
                == BaseFlavorConfiguration.CleverPushConsentPolicy.REQUIRED.getIntValue()) {
            App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously("key_cleverpush_consent_seen", true);
        }

        return rootView;
    }

    /**
     * Sets up the onboarding look. It shows both action buttons, hides the close button, and
     * styles the title, buttons, description and backgrounds. The title style differs between full
     * and tracking-only onboarding.
     */
    public final void applyStyles(Button btnSave, Button btnAddAllAndSave) {
        btnSave.setVisibility(View.VISIBLE);
        btnAddAllAndSave.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        StyleManager styleMgr = App.styleManager;
        styleMgr.applyStyle(btnSave, "tracking.secondaryButton");
        styleMgr.applyStyle(btnAddAllAndSave, "tracking.primaryButton");
        styleMgr.applyStyle(title, isOnboarding ? "tracking.titleStyleOnboarding" : "tracking.titleStyle");

        styleMgr.setBackground(rootView, "tracking.rootViewBkg");

        Integer bkgCol1 = styleMgr.color("tracking.bkg1");
        Integer bkgCol2 = styleMgr.color("tracking.bkg2");
        LayoutUtils.setGradientBackground(
                trackingContainer, bkgCol1, bkgCol2);
        styleMgr.applyStyle(description, "tracking.description");
    }

    /**
     * Does nothing when neither onboarding flag is set. Tracking is initialised here only when the
     * flavor does not use the GDPR consent manager. Any exception from initialisation or
     * navigation is printed and not rethrown.
     */
    public final void onSaveSelected() {
        try {
            if (isOnboarding) {
                if (!FlavorConfigurator.Companion.configuration().useGdprConsentManager()) {
                    App.getApplication().initTracking();
                }
                naActivity().popToFragment(MainFragment.class.getName());
            } else if (isOnboardingTrackingOnly) {
                naActivity().goBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the footer text with textPart1 in the text font and textPart2 in the link font,
     * underlined. textPart2 is also colored when a link color is configured. If reading either
     * font name or loading its asset throws, both fonts fall back to the bundled Open Sans regular
     * and bold. It also applies the details text style to textView, but leaves setting the text to
     * the caller.
     */
    public final CharSequence getLinkStyle(TextView textView, String textPart1, String textPart2) {

        Typeface typeface1 = null;
        Typeface typeface2 = null;
        try {
            StyleManager styleMgr = App.styleManager;
            String fontName1 = styleMgr.font("tracking.linkFont");
            String fontName2 = styleMgr.font("tracking.textFont");
            // typeface1 comes from the text font and typeface2 from the link font, which is the
            // reverse of the fontName order.
            typeface1 = Typeface.createFromAsset(requireContext().getAssets(), "fonts/" + fontName2 + ".ttf");
            typeface2 = Typeface.createFromAsset(requireContext().getAssets(), "fonts/" + fontName1 + ".ttf");
        } catch (Exception e) {
            typeface1 = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_regular.ttf");
            typeface2 = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_bold.ttf");
        }

        int part1Len = textPart1.length();
        int part2Len = textPart2.length();

        SpannableStringBuilder spannableStringBuilderPart1 = new SpannableStringBuilder(textPart1);
        SpannableStringBuilder spannableStringBuilderPart2 = new SpannableStringBuilder(textPart2);

        CustomTypefaceSpan typefaceSpan1 = new CustomTypefaceSpan("", typeface1, 1f / 12f);
        CustomTypefaceSpan typefaceSpan2 = new CustomTypefaceSpan("", typeface2, 1f / 12f);

        spannableStringBuilderPart1.setSpan(typefaceSpan1, 0, part1Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilderPart2.setSpan(typefaceSpan2, 0, part2Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilderPart2.setSpan(new UnderlineSpan(), 0, part2Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleManager styleMgr = App.styleManager;

        styleMgr.applyStyle(textView, "tracking.detailsText");

        Integer color = styleMgr.color("tracking.linkColor");
        // Without a configured link color no color span is added, and the link part uses whatever
        // text color the TextView has.
        if (color != null) {
            spannableStringBuilderPart2.setSpan(new ForegroundColorSpan(color), 0, part2Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        CharSequence text = TextUtils.concat(spannableStringBuilderPart1, spannableStringBuilderPart2);

        return text;
    }

    /**
     * Target of the footer link. setUpViews parses it and onClick reads it.
     */
    public String link;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view field used by setUpViews is already set.
        setUpViews();
    }

    public final void setUpViews() {
        ConfigurationManager.TrackingConfig config = ConfigurationManager.createTrackingConfig();
        title.setText(config.getTextTrackingTitle());
        description.setText(config.getTextTrackingDesciption());

        // parse footer text
        String footer = config.getTextTrackingFooter();

        // Matches "intro [label](target)". Group 1 is the text before the first '[' and group 2
        // the text inside the brackets. Any characters up to '(' are skipped, and group 3 is the
        // text inside the parentheses. For "Read more [here](x)" this gives "Read more ", "here"
        // and "x". Only the first match is used, and a footer without this shape leaves
        // more_infos1 untouched.
        Pattern pat1 = Pattern.compile("([^\\[]*)\\[([^\\]]*)\\][^(]*\\(([^)]*)\\)");

        Matcher m1 = pat1.matcher(footer);
        if (m1.find()) {
            String linkText = m1.group(2);
            final String infoText = m1.group(1);
            link = m1.group(3);

            if (infoText != null && linkText != null) {
                // The click handler puts the link into the view tag and reuses onClick, which
                // branches on the more_infos1 id.
                final Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(linkText, view ->
                {
                    // handling on clicking on the link
                    more_infos1.setTag(link);
                    onClick(more_infos1);
                    Timber.d("Link clicked %s", link);
                });
                more_infos1.setText(getLinkStyle(more_infos1, infoText, linkText));
                // makeLinks runs after the styled text has been set, so it works on that text.
                TextViewUtils.Companion.makeLinks(more_infos1, linkPair);
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Attaching triggers load, which fills the adapter created in onCreateView.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("TrackingFragment");
        // The close button responds only between onResume and onPause.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        closeButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the tracking system id set by the adapter's handleToggle. Null or empty ids
        // are skipped.
        String id = (String) buttonView.getTag();
        if (id != null && !id.isEmpty()) {
            presenter.setTrackingEnabled(id, isChecked);
        }
    }

    @Override
    public void setData(List<Object> data) {
        adapter.setData(data);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.more_infos1) {
            if (link != null) {
                // The flavor decides between an in-app WebsiteFragment, given title and url
                // arguments, and an external ACTION_VIEW intent.
                if (FlavorConfigurator.Companion.configuration().openPrivacyLinkInternally()) {
                    Bundle args = new Bundle();
                    args.putString("title", "Datenschutz");
                    args.putString("url", link);
                    Fragment frag = new WebsiteFragment();
                    frag.setArguments(args);
                    naActivity().openFragmentBottomInBottomOut(frag);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        } else {
            naActivity().goBack();
        }
    }
}
