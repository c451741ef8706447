/*
 * Purchase screen: a list of billing products plus a footer of up to three linked sentences.
 * onCreate builds the presenter only for a MainActivity host, using its billing client. The later
 * lifecycle calls use it without a null check, so the fragment relies on that host. onViewCreated
 * styles the views and attaches the presenter. draw creates the list adapter once, then fills the
 * title, items and footer. The close area, item buttons and footer links all end up in onClick. It
 * wraps the view id and tag in a Clickable for the presenter, and the presenter acts through
 * close, launchPurchaseProcess, displayDetailedInfoText and openLink.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.ui.CustomTypefaceSpan;
import de.fenrevia.pp_newsapp.presentation.model.purchase.PurchaseViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.purchases.detailedinfo.DetailedInfoFragment;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TextViewUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import timber.log.Timber;

public class PurchaseFragment extends BaseFragment implements PurchaseView, View.OnClickListener {

    public View rootView;
    /**
     * Footers 1, 3 and 4 receive the first, second and third link match of the footer string, in
     * that order.
     */
    public TextView purchasesTitle, purchasesFooter1, purchasesFooter3, purchasesFooter4;
    /**
     * setUpFooterElement makes this visible only when the footer has a third match.
     */
    public LinearLayout purchasesFooter4Container;
    public RelativeLayout closeArea;
    public PurchaseAdapter adapter;
    public RecyclerView purchaseItems;

    public PurchasePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            presenter = new PurchasePresenter(
                    App.getComponent().getThreadingModule(),
                    ((MainActivity) getActivity()).getBillingClient()
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchases, container, false);
        purchaseItems = rootView.findViewById(R.id.purchases_recycler_view);
        purchasesTitle = rootView.findViewById(R.id.purchases_title);
        purchasesFooter1 = rootView.findViewById(R.id.purchases_footer1);
        purchasesFooter3 = rootView.findViewById(R.id.purchases_footer3);
        purchasesFooter4 = rootView.findViewById(R.id.purchases_footer4);
        purchasesFooter4Container = rootView.findViewById(R.id.purchases_footer4_container);
        closeArea = rootView.findViewById(R.id.purchase_item_close_area);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styling and attaching happen after the view lookups in onCreateView, so anything the
        // presenter draws on attach finds its views.
        setStylesAndAttachPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("PurchaseFragment");
        // The close area listens only while resumed and is cleared again in onPause.
        closeArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        closeArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void displayDetailedInfoText(String name, String description, String linkUrl) {
        // The detail view is added as a child fragment over purchase_fragment_main_container and
        // put on the child back stack under its TAG, so it can be popped from there.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        DetailedInfoFragment childFragment = DetailedInfoFragment.newInstance(name, description, linkUrl);
        fragmentTransaction.add(R.id.purchase_fragment_main_container,
                childFragment,
                DetailedInfoFragment.TAG);
        fragmentTransaction.addToBackStack(DetailedInfoFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Closes the fragment by navigating back.
     */
    @Override
    public void close() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void draw(PurchaseViewModel purchaseViewModel) {
        // The layout manager and adapter are created on the first draw only; later draws reuse the
        // same adapter.
        if (purchaseItems.getAdapter() == null) {
            initList();
        }

        drawItems(purchaseViewModel);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // After the base refresh, the screen navigates back through the host activity, and only
        // while attached.
        if (getActivity() != null) {
            naActivity().goBack();
        }
    }

    @Override
    public void launchPurchaseProcess(PurchaseItem purchaseItem) {
        // Starts the purchase with the current activity, then closes this screen at once without
        // waiting for its outcome.
        presenter.purchaseProduct(getActivity(), purchaseItem);
        close();
    }

    @Override
    public void openLink(String url) {
        // A null URL is ignored; otherwise any app registered for ACTION_VIEW on that URI is asked
        // to open it.
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag carries the PurchaseItem for row buttons, or the link URL for footer labels.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    public final void drawItems(PurchaseViewModel vm) {
        purchasesTitle.setText(vm.title);
        adapter.reload();
        // The cast requires vm.purchaseItems to be an ArrayList at runtime.
        adapter.setData((ArrayList<PurchaseItem>) vm.purchaseItems);
        setUpFooterElement(vm.footer);
    }

    // Parses up to three "text [link](url)" parts of the footer into the three footer labels.
    public final void setUpFooterElement(final String footer) {
        // Group 1 is the text before a '[', group 2 is the text inside the brackets, and group 3
        // is the text inside the parentheses that follow. For example, "Read [Terms](t1) and
        // [Privacy](p1)" gives "Read ", "Terms", "t1" on the first find and " and ", "Privacy",
        // "p1" on the second.
        Pattern p = Pattern.compile("([^\\[]*)\\[([^]]*)][^(]*\\(([^)]*)\\)");
        Matcher m = p.matcher(footer);

        // first matching
        if (m.find()) {
            String finalLinkUrl = m.group(3);
            String finalLink = m.group(2);
            String preLink = m.group(1);
            // None of the three groups is optional, so these checks pass whenever find succeeded,
            // though a group may be empty.
            if (preLink != null && finalLink != null && finalLinkUrl != null) {
                // Storing the URL as the label's tag before calling onClick lets the presenter see
                // both the footer's id and the URL to open.
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(finalLink, view -> {
                    purchasesFooter1.setTag(finalLinkUrl);
                    onClick(purchasesFooter1);
                });

                // Shows the leading text unstyled followed by the styled link label; makeLinks
                // then attaches the click handler to the label text.
                purchasesFooter1.setText(getLinkStyle(purchasesFooter1, preLink, finalLink));
                TextViewUtils.Companion.makeLinks(purchasesFooter1, linkPair);
            }
        }

        // second matching
        if (m.find()) {
            String finalLinkUrl = m.group(3);
            String finalLink = m.group(2);
            String preLink = m.group(1);
            if (preLink != null && finalLink != null && finalLinkUrl != null) {
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(finalLink, v -> {
                    purchasesFooter3.setTag(finalLinkUrl);
                    onClick(purchasesFooter3);
                    Timber.d("Link clicked %s", finalLink);
                });

                purchasesFooter3.setText(getLinkStyle(purchasesFooter3, preLink, finalLink));
                TextViewUtils.Companion.makeLinks(purchasesFooter3, linkPair);
            }
        }

        // third matching
        if (m.find()) {
            // Footers 1 and 3 have no such visibility step; only the fourth label lives in a
            // container that is switched on here.
            purchasesFooter4Container.setVisibility(View.VISIBLE);
            String finalLinkUrl = m.group(3);
            String finalLink = m.group(2);
            String preLink = m.group(1);
            if (preLink != null && finalLink != null && finalLinkUrl != null) {
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(finalLink, view -> {
                    purchasesFooter4.setTag(finalLinkUrl);
                    onClick(purchasesFooter4);
                    Timber.d("Link clicked %s", finalLink);
                });

                purchasesFooter4.setText(getLinkStyle(purchasesFooter4, preLink, finalLink));
                TextViewUtils.Companion.makeLinks(purchasesFooter4, linkPair);

                // Text after the third link's closing ')' is not matched by the pattern, so it is
                // appended here. For example, "... [Privacy](p1) thanks." appends " thanks.".
                // indexOf measures from the first place the URL plus ')' appears in the whole
                // footer.
                String checkString = finalLinkUrl + ")";
                if (footer.contains(checkString)) {
                    if (!footer.endsWith(checkString)) {
                        String lastPart = footer.substring(footer.indexOf(checkString) + checkString.length());
                        if (!lastPart.isEmpty()) {
                            // Copies the label's current text, including its link spans, so the
                            // plain tail can be appended without losing them.
                            SpannableString spannedString = new SpannableString(purchasesFooter4.getText());

                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                            ssb.append(spannedString);
                            ssb.setSpan(spannedString, 0, ssb.length(), 33);
                            ssb.append(lastPart);
                            purchasesFooter4.setText(ssb, TextView.BufferType.SPANNABLE);
                        }

                    }
                }
            }
        }

    }

    /**
     * Only the link label gets a CustomTypefaceSpan carrying the footer link font and color; the
     * leading text keeps the label's own style. For example, preLink "Read " and finalLink "Terms"
     * puts the span over all five characters of "Terms". TextUtils.concat keeps both parts' spans.
     */
    public final CharSequence getLinkStyle(TextView label, String preLink, String finalLink) {
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(preLink);
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(finalLink);
        int length2 = finalLink.length();

        final StyleManager sm = App.styleManager;
        Integer footerLinkColor = sm.color("purchase.footerLinkColor");
        Typeface footerLinkFont = LayoutUtils.getTypeface(sm.font("purchase.footerLinkFont"), getActivity());
        CustomTypefaceSpan footerLinkFontStyle = new CustomTypefaceSpan("", footerLinkFont, Float.NaN);
        footerLinkFontStyle.textColor = footerLinkColor;
        ssb2.setSpan(footerLinkFontStyle, 0, length2, 33);

        return TextUtils.concat(ssb1, ssb2);
    }

    public final void initList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        purchaseItems.setLayoutManager(mLayoutManager);
        // The fragment itself is the item listener, so row button taps arrive in onClick like
        // every other click.
        adapter = new PurchaseAdapter(this);
        purchaseItems.setAdapter(adapter);
    }

    public final void setStylesAndAttachPresenter() {
        final StyleManager sm = App.styleManager;
        sm.applyStyle(purchasesTitle, "purchase.title");
        Integer curtainCol1 = sm.color("purchase.curtainCol1");
        Integer curtainCol2 = sm.color("purchase.curtainCol2");
        // The gradient is applied only when both colors are defined, so a style with just one
        // color leaves the layout's background unchanged.
        if ((curtainCol1 != null) && (curtainCol2 != null)) {
            LayoutUtils.setGradientBackground(rootView, curtainCol1, curtainCol2);
        }
        sm.applyStyle(purchasesFooter1, "purchase.footer");
        sm.applyStyle(purchasesFooter3, "purchase.footer");
        sm.applyStyle(purchasesFooter4, "purchase.footer");
        // Attaching comes last so every style is in place before the presenter can draw.
        presenter.attach(this);
    }

}
