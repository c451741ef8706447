/*
 * Shows the signed-in user's profile page: a headline with the user name, a subscription badge,
 * and a list of configured options. The fragment only builds views and carries out actions, while
 * MyProfileLoggedInPresenter decides what to show and what a tap means. On each start the
 * presenter is attached and calls showProfile, which fills the list. Each row carries its action,
 * data and title in its tag, and a tap hands the view's id and tag back to the presenter, which
 * then calls navigateToWebsite, sendEmail or dialPhoneNumber. The presenter is detached on stop.
 */
package de.fenrevia.pp_newsapp.presentation.page.myprofile.loggedin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinition;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.List;

public class MyProfileLoggedInFragment extends BaseFragment implements MyProfileLoggedInView, View.OnClickListener {

    public static final String TAG = "MyProfileLoggedInFragment";

    public MyProfileLoggedInPresenter presenter;

    public RecyclerView recyclerView;
    public TextView myProfileHeadline;
    public TextView myProfileBadge;
    public LinearLayout myProfileHeaderContainer;

    /**
     * Stores the user name and subscription flag as fragment arguments, which Android keeps when
     * it recreates the fragment, so onCreate can always read them back.
     */
    public static MyProfileLoggedInFragment newInstance(String userName, boolean userHasAbo) {
        Bundle args = new Bundle();
        args.putString("userName", userName);
        args.putBoolean("userHasAbo", userHasAbo);

        MyProfileLoggedInFragment fragment = new MyProfileLoggedInFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager confManager = ConfigurationManager.getInstance();
        // The presenter is built only when both the activity and the arguments are present. Its
        // MainViewModel is scoped to the activity, so it is the same instance other users of that
        // activity's ViewModelProvider get.
        if (getActivity() != null && getArguments() != null) {
            MainViewModel mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
            presenter = new MyProfileLoggedInPresenter(
                    mainViewModel,
                    getArguments().getString("userName"),
                    getArguments().getBoolean("userHasAbo"),
                    confManager.getUserInAppPurchaseTitles());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_myprofile_logged_in, container, false);

        recyclerView = v.findViewById(R.id.my_profile_recyclerview);
        myProfileHeadline = v.findViewById(R.id.my_profile_headline);
        myProfileBadge = v.findViewById(R.id.my_profile_badge);
        myProfileHeaderContainer = v.findViewById(R.id.my_profile_logged_in_container);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching makes the presenter load and call showProfile at once, so the views found in
        // onCreateView must already exist.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView(TAG);
    }

    @Override
    public void onStop() {
        // Detaching disposes the presenter's subscriptions, so a logout whose data clearing is
        // still running when the page stops never calls back.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void navigateToWebsite(String targetUrl, String headerTitle) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // The website page gets an empty title; only the URL taken from the option's data is
            // passed on.
            bundle.putString("title", "");
            bundle.putString("url", targetUrl);
            Fragment fragment = new WebsiteFragment();
            fragment.setArguments(bundle);

            naActivity().openFragmentBottomInBottomOut(fragment);
        }
    }

    @Override
    public void sendEmail(String recipient, String subject, String mailText) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openEmailClient(
                    recipient, subject, mailText
            );
        }
    }

    @Override
    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        // The string is parsed as a URI exactly as the presenter passes it from the option data.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        startActivity(intent);
    }

    @Override
    public void showProfile(String headline, String badge, List<FirebaseConfigUserAccountDefinition.Option> options) {
        myProfileHeadline.setText(headline);
        myProfileBadge.setText(badge);
        // A new layout manager and adapter are set on every call, so each restart rebuilds the
        // list from the latest options.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_my_profile_option, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The cast below relies on the root of list_my_profile_option being a TextView.
                FirebaseConfigUserAccountDefinition.Option option = options.get(position);
                ((TextView) holder.itemView).setText(option.title);
                // Packs action, data and title with the "--==--" separator, and the presenter
                // splits on it in the same order, so a value containing the separator would shift
                // the fields. For example, action "mail", data "mailto:recipient&Hi" and title
                // "Contact" give "mail--==--mailto:recipient&Hi--==--Contact".
                holder.itemView.setTag(option.action + "--==--" + option.data + "--==--" + option.title);
                // Every row shares the fragment as its listener, so onClick is the single entry
                // point for option taps.
                holder.itemView.setOnClickListener(MyProfileLoggedInFragment.this);
            }

            @Override
            public int getItemCount() {
                return options.size();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The presenter uses the id to recognise an option row, and the tag carries that row's
        // packed data.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }
}
