/*
 * Holds LiveData channels shared by every component that obtains this ViewModel: one component
 * posts an action, such as a page refresh, a drawer state change or a ressort selection, and the
 * others observe it. UserRessortSelectionData carries the selected values of one ressort along
 * with the values removed from it. getPurchasesTitleName maps purchased product ids to display
 * titles taken from the Firebase config.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.Purchase;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;
import de.fenrevia.pp_newsapp.util.TrackableMutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MainViewModel extends ViewModel {

    public MutableLiveData<String> refreshPageActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> drawerOpenActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Float> drawerSlideActionLiveData = new MutableLiveData<>();
    public TrackableMutableLiveData<Boolean> onAppReady = new TrackableMutableLiveData<>();
    public MutableLiveData<String> userLoggedInViaBookMark = new MutableLiveData<>();
    /**
     * Starts as false; the other fields start with no value, so their observers receive nothing
     * until something is posted.
     */
    public MutableLiveData<Boolean> showAlert = new MutableLiveData<>(false);
    public MutableLiveData<UserRessortSelectionData> userRessortSelectionActionLiveData = new MutableLiveData<>();
    public MutableLiveData<String> reloadRessortActionLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> onLocalEditionChange = new MutableLiveData<>();

    // Requests to open a single ressort or a search
    public MutableLiveData<Bundle> openSingleRessortLiveData = new MutableLiveData<>();
    public MutableLiveData<Bundle> openSearchRessortLiveData = new MutableLiveData<>();
    /**
     * Typed Void, so it can only carry null; observers react only to the fact that a value was
     * set.
     */
    public MutableLiveData<Void> onFirebaseLinkLiveData = new MutableLiveData<>();

    @Override
    public void onCleared() {
        // Logs the instance when the ViewModel is cleared along with its owner.
        Timber.d("onCleared %s", this);
        super.onCleared();
    }

    public static class UserRessortSelectionData {
        public String ressortId;
        /**
         * Replaced rather than changed in place by addValue, removeValue and clearValues, so a
         * list passed to the constructor keeps its content.
         */
        public List<String> values;
        /**
         * Gathers every value passed to removeValue, including values that were never in the list.
         */
        public List<String> removedValues;
        public String name;
        public Object meta;

        public UserRessortSelectionData(String ressortId, List<String> values) {
            this.ressortId = ressortId;
            this.values = values;
            this.removedValues = new ArrayList<>();
        }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public Object getMeta() { return meta; }

        public void setMeta(Object meta) { this.meta = meta; }

        /**
         * Needs at least one value, because with an empty list values.get(0) throws
         * IndexOutOfBoundsException. With several values they are joined and the trailing comma is
         * cut off: ["a", "b"] builds "a,b," and returns "a,b".
         */
        public String getValue() {
            if (values.size() > 1) {
                StringBuilder builder = new StringBuilder();
                for (String value : values) {
                    builder.append(value).append(",");
                }
                String res = builder.toString();
                if (!res.isEmpty() && res.substring(res.length() - 1).equals(",")) {
                    return res.substring(0, res.length() - 1);
                }
                else return res;
            } else {
                return values.get(0);
            }
        }

        public String getRessortId() {
            return ressortId;
        }

        public int getValueCount() {
            return values.size();
        }

        public void addValue(String value) {
            // Copies before adding, so duplicates are kept and the earlier list is not touched.
            List<String> updatedValues = new ArrayList<>(values);
            updatedValues.add(value);
            values = updatedValues;
        }

        public void removeValue(String value) {
            List<String> updatedValues = new ArrayList<>(values);
            // List.remove drops only the first matching entry, and the value is recorded as
            // removed whether or not it was found.
            updatedValues.remove(value);

            removedValues.add(value);
            values = updatedValues;
        }

        public boolean includesValue(String value) {
            return values.contains(value);
        }

        public List<String> getRemovedValues() {
            return removedValues;
        }

        public void removeFromRemovedValues(String value) {
            removedValues.remove(value);
        }

        public void clearValues() {
            values = new ArrayList<>();
        }
    }

    public Map<String, String> getPurchasesTitleName(List<Purchase> purchases) {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        Map<String, String> purchaseMap = new HashMap<>();

        // A missing Firebase holder or a null purchase list yields an empty map.
        if (firebaseDataHolder != null && purchases != null) {
            List<FirebaseConfigPurchaseInfo> inAppPurchases = firebaseDataHolder.config.textInAppPurchaseInfoAndroid;
            for (Purchase purchase : purchases) {
                // Each product id of each purchase is compared with every configured purchaseId;
                // if several config entries share one id, the title of the last of them wins.
                for (FirebaseConfigPurchaseInfo purchaseInfo : inAppPurchases) {
                    for (String purchaseProductId : purchase.getProducts()) {
                        if (purchaseProductId.equals(purchaseInfo.purchaseId)) {
                            purchaseMap.put(purchaseProductId, purchaseInfo.titleForProfile);
                        }
                    }
                }
            }
        }

        return purchaseMap;
    }
}
