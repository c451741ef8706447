/*
 * Shows a paywall with an article teaser, two option buttons and a purchase button, filled from a
 * PaywallViewModel built by PaywallTestphasePresenter. onCreate builds the presenter from the
 * fragment arguments, and onCreateView inflates the layout and binds the widgets. onStart attaches
 * the presenter, which starts the fetch, and shows the progress overlay. When the presenter calls
 * draw, the overlay is swapped for the teaser and content areas and every widget is filled. Button
 * clicks are forwarded to the presenter as Clickable values only between onResume and onPause, and
 * onStop detaches the presenter.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTeaserTimerView;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphasePresenter;
import de.fenrevia.pp_newsapp.util.ImageHelper;
import de.fenrevia.pp_newsapp.util.LayoutUtils;

public class PaywallTeaserTimerData extends BaseFragment implements PaywallTeaserTimerView, View.OnClickListener {

    /**
     * Created in onCreate and used by the later lifecycle callbacks; attach in onStart and detach
     * in onStop mark the span in which it can call back into draw.
     */
    public PaywallTestphasePresenter presenter;
    //region bind views
    public RelativeLayout paywallTeaserArea;
    public RelativeLayout paywallContentArea;
    public ImageView articleTeaserImage;
    public TextView articleTeaserTopic;
    public TextView articleTeaserTitle;
    public TextView plusPaywallOptions;
    public TextView plusPaywallOptionATitle;
    public TextView plusPaywallOptionADescription;
    public TextView plusPaywallOptionBTitle;
    public TextView plusPaywallOptionBDescription;
    public Button plusPaywallButtonOptionA;
    public Button plusPaywallButtonOptionB;
    public Button plusPaywallButtonPurchase;
    public RelativeLayout progressLayout;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments under the same keys that PaywallTestphaseFragment.newInstance writes;
        // a missing string key gives null, and a missing position gives 0.
        this.presenter = new PaywallTestphasePresenter(
                App.getComponent().getThreadingModule(),
                App.getComponent().getDataModule().getFirebaseRepository(),
                this.getArguments().getString("teaser_id"),
                this.getArguments().getString("teaser_image"),
                this.getArguments().getString("teaser_topic"),
                this.getArguments().getString("teaser_title"),
                this.getArguments().getInt("teaser_article_position"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paywall, container, false);
        this.bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        this.paywallTeaserArea = (RelativeLayout) view.findViewById(R.id.paywall_teaser_area);
        this.paywallContentArea = (RelativeLayout) view.findViewById(R.id.paywall_content_area);
        this.articleTeaserImage = (ImageView) view.findViewById(R.id.paywall_article_image);
        this.articleTeaserTopic = (TextView) view.findViewById(R.id.paywall_article_topic);
        this.articleTeaserTitle = (TextView) view.findViewById(R.id.paywall_article_title);
        this.plusPaywallOptions = (TextView) view.findViewById(R.id.paywall_options);
        this.plusPaywallOptionATitle = (TextView) view.findViewById(R.id.paywall_option_a_title);
        this.plusPaywallOptionADescription = (TextView) view.findViewById(R.id.paywall_option_a_description);
        this.plusPaywallOptionBTitle = (TextView) view.findViewById(R.id.paywall_option_b_title);
        this.plusPaywallOptionBDescription = (TextView) view.findViewById(R.id.paywall_option_b_description);
        this.plusPaywallButtonOptionA = (Button) view.findViewById(R.id.paywall_option_a_button);
        this.plusPaywallButtonOptionB = (Button) view.findViewById(R.id.paywall_option_b_button);
        this.plusPaywallButtonPurchase = (Button) view.findViewById(R.id.paywall_button_purchase);
        this.progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // The progress bar is looked up inside progressLayout, so it has to be a descendant of
        // that layout for the lookup and the tinting to work.
        LayoutUtils.setProgressColor((ProgressBar) progressLayout.findViewById(R.id.progressbar), R.color.colorPrimary);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.attach(this);
        // The overlay stays visible until draw hides it, so it remains on screen as long as no
        // model has arrived.
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners exist only while the fragment is resumed. Because onStart runs before onResume
        // and onStop runs after onPause, the presenter holds this view whenever a click can reach
        // it.
        this.plusPaywallButtonOptionA.setOnClickListener(this);
        this.plusPaywallButtonOptionB.setOnClickListener(this);
        this.plusPaywallButtonPurchase.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        this.plusPaywallButtonOptionA.setOnClickListener(null);
        this.plusPaywallButtonOptionB.setOnClickListener(null);
        this.plusPaywallButtonPurchase.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.presenter.detach();
        super.onStop();
    }

    /**
     * Draw is called from the presenter
     *
     * @param paywallViewModel holds the data
     */
    @Override
    public void draw(PaywallViewModel paywallViewModel) {
        // Swaps the progress overlay for the teaser and content areas, then fills each widget from
        // the model. The presenter builds the texts from remote config and takes the teaser fields
        // from the fragment arguments.
        this.hideProgress();
        this.showAllElementsAtOnce();
        ImageHelper.setImage(articleTeaserImage, paywallViewModel.teaserArticleImage);
        articleTeaserTitle.setText(paywallViewModel.teaserArticleTitle);
        articleTeaserTopic.setText(paywallViewModel.teaserArticleTopic);
        plusPaywallOptions.setText(paywallViewModel.textPlusPaywallOptions);
        plusPaywallOptionATitle.setText(paywallViewModel.textPlusPaywallOptionATitle);
        plusPaywallOptionADescription.setText(paywallViewModel.textPlusPaywallOptionADescription);
        plusPaywallOptionBTitle.setText(paywallViewModel.textPlusPaywallOptionBTitle);
        plusPaywallOptionBDescription.setText(paywallViewModel.textPlusPaywallOptionBDescription);
        plusPaywallButtonOptionA.setText(paywallViewModel.textPlusPaywallButtonOptionA);
        plusPaywallButtonOptionB.setText(paywallViewModel.textPlusPaywallButtonOptionB);
        plusPaywallButtonPurchase.setText(paywallViewModel.textPlusPaywallButtonPurchase);
    }

    /**
     * Capture the clicks and forward them to the presenter.
     */
    @Override
    public void onClick(View view) {
        // The view's tag is passed along unchanged; the presenter reacts only to the id
        // R.id.paywall_option.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    public final void showProgress() {
        this.progressLayout.setVisibility(View.VISIBLE);
    }

    public final void showAllElementsAtOnce() {
        this.paywallTeaserArea.setVisibility(View.VISIBLE);
        this.paywallContentArea.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        // GONE rather than INVISIBLE, so the overlay also gives up its layout space.
        this.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void openPurchaseFragment() {

    }
}
