/*
 * Declares an empty class with no fields or methods.
 */
package app.campaign.utils;

public class CampaignUtils {

}
