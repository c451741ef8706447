package de.fenrevia.pp_newsapp.util;

import androidx.lifecycle.MutableLiveData;

/**
 * MutableLiveData that remembers whether a value was ever set or posted.
 */
public class TrackableMutableLiveData<T> extends MutableLiveData<T> {

    public boolean posted = false;

    @Override
    public void postValue(T value) {
        // Set at the call, before the value reaches observers on the main thread.
        posted = true;
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        // Set before super, so an observer that setValue calls synchronously already sees
        // hasBeenPosted() as true.
        posted = true;
        super.setValue(value);
    }

    public boolean hasBeenPosted() {
        return posted;
    }
}
