/*
 * Holds one process-wide list of Billing products behind an eagerly created INSTANCE.
 * setBillingList stores the caller's list reference itself, so later changes to that list show
 * here, and null is accepted and then returned by the getter.
 */
package app.server.v2;

import java.util.ArrayList;

public class BillingResponseHandler {
    public static final BillingResponseHandler INSTANCE = new BillingResponseHandler();

    public static BillingResponseHandler getInstance() {
        return INSTANCE;
    }

    public ArrayList<Billing> billingList = new ArrayList<>();

    public ArrayList<Billing> getBillingList() {
        return billingList;
    }

    public void setBillingList(ArrayList<Billing> billingList) {
        this.billingList = billingList;

    }


}
