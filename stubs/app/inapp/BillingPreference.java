// Stand-in for the engine library's app.inapp.BillingPreference (Play Billing is not served): the stored
// purchase flags of the five in-app products. Nothing in the app buys anything, so all read "not
// purchased"; setPurchased exists only so a test can record a purchase.
package app.inapp;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingPreference {

    private final SharedPreferences preferences;

    public BillingPreference(Context context) {
        preferences = context.getSharedPreferences("engine_billing", Context.MODE_PRIVATE);
    }

    /** Records product 1..5 as purchased or not (for tests; the app never calls it). */
    public void setPurchased(int product, boolean purchased) {
        preferences.edit().putBoolean("purchased_" + product, purchased).commit();
    }

    public boolean isFirstPurchased() {
        return preferences.getBoolean("purchased_1", false);
    }

    public boolean isSecondPurchased() {
        return preferences.getBoolean("purchased_2", false);
    }

    public boolean isThirdPurchased() {
        return preferences.getBoolean("purchased_3", false);
    }

    public boolean isFourthPurchased() {
        return preferences.getBoolean("purchased_4", false);
    }

    public boolean isFifthPurchased() {
        return preferences.getBoolean("purchased_5", false);
    }
}
