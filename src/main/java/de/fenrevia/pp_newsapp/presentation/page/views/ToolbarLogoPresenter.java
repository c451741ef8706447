package de.fenrevia.pp_newsapp.presentation.page.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;

/**
 * A click on the toolbar logo asks for the current ressort to be reloaded; every state other than
 * "DONE" means a refresh is running.
 */
public class ToolbarLogoPresenter implements View.OnClickListener {

    public final FragmentActivity fragmentActivity;

    public ToolbarLogoPresenter(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void onClick(View v) {
        // Scoped to the activity, so all its fragments see the request. postValue delivers later
        // on the main thread; quick clicks before that give one REFRESH.
        new ViewModelProvider(fragmentActivity).get(MainViewModel.class).refreshPageActionLiveData.postValue("REFRESH");
    }
}
