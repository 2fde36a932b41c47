/*
 * Keeps a process-wide MoreFeature list behind an eager INSTANCE. setFeatureList replaces the
 * reference itself, and since no getter exists, readers use the public field directly.
 */
package app.server.v2;

import java.util.ArrayList;

public class MoreFeatureResponseHandler {
    public static final MoreFeatureResponseHandler INSTANCE = new MoreFeatureResponseHandler();

    public static MoreFeatureResponseHandler getInstance() {
        return INSTANCE;
    }

    public ArrayList<MoreFeature> featureList = new ArrayList<>();

    public void setFeatureList(ArrayList<MoreFeature> featureList) {
        this.featureList = featureList;
    }


}
