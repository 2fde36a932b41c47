// Stand-in for the engine library's app.campaign.CampaignHandler (the campaign service is not in the
// tree): the shared handler AdPromptActivity holds. It runs no campaign.
package app.campaign;

public class CampaignHandler {

    private static CampaignHandler instance;

    public static synchronized CampaignHandler getInstance() {
        if (instance == null) {
            instance = new CampaignHandler();
        }
        return instance;
    }
}
