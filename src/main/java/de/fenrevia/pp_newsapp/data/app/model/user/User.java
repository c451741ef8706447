/*
 * Gson-mapped user profile whose trial end date arrives as a string of epoch seconds and is turned
 * into a count of remaining days.
 */
package de.fenrevia.pp_newsapp.data.app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class User {
    @Expose
    @SerializedName("userId")
    public String userId;

    @Expose
    @SerializedName("userLastName")
    public String userLastName;

    @Expose
    @SerializedName("userFirstName")
    public String userFirstName;

    @Expose
    @SerializedName("isSubscribed")
    public boolean isSubscribed;

    @Expose
    @SerializedName("testPeriodEndDate")
    private String testPeriodEndDate;

    @Expose
    @SerializedName("alertMessage")
    public String alertMessage;

    @Expose
    @SerializedName("bundleText")
    public String bundleText;


    /**
     * Subtracts the current epoch second from the parsed end date. TimeUnit truncates toward zero,
     * so 172799 seconds left gives 1 day and a past date gives a negative count. A non-numeric
     * date makes parseLong throw.
     */
    public int getDaysUntilTrialEnd() {
        long endDate = Long.parseLong(getTestPeriodEndDate());
        long nowDate = System.currentTimeMillis() / 1000;

        long differenceInSeconds = endDate - nowDate;

        // convert difference to days
        return (int) TimeUnit.DAYS.convert(differenceInSeconds, TimeUnit.SECONDS);
    }

    /**
     * Substitutes "0" for a null or empty date, so an absent date reads as epoch zero and yields a
     * large negative day count.
     */
    public String getTestPeriodEndDate() {
        if (testPeriodEndDate != null && !testPeriodEndDate.isEmpty()) {
            return testPeriodEndDate;
        } else {
            return "0";
        }
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }
}
