package de.fenrevia.pp_newsapp.presentation.page.livedata;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Listens to MainFragment's DrawerLayout and hands its open and close events to the drawer: true
 * when the drawer has opened, false when it has closed.
 */
public class DrawerLayoutViewModel extends ViewModel implements DrawerLayout.DrawerListener {

    public final MutableLiveData<Boolean> drawerAction = new MutableLiveData<>();

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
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
