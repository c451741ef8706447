package de.fenrevia.pp_newsapp.presentation.page.livedata;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Listens to MainFragment's DrawerLayout and hands its open and close events to the drawer: true
 * when the drawer has opened, false when it has closed; its slide goes to MainViewModel.
 */
public class DrawerLayoutViewModel extends ViewModel implements DrawerLayout.DrawerListener {

    public final MutableLiveData<Boolean> drawerAction = new MutableLiveData<>();

    /**
     * The drawer view's context must be a ViewModelStoreOwner, or the cast throws; setValue needs
     * the main thread.
     */
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // The drawer follows the slide through MainViewModel (close icon, tracking when fully open).
        new ViewModelProvider((ViewModelStoreOwner) drawerView.getContext()).get(MainViewModel.class)
                .drawerSlideActionLiveData.setValue(slideOffset);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // With postValue, only the latest of several quick posts reaches observers.
        drawerAction.postValue(true);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        drawerAction.postValue(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
