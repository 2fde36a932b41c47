// Stand-in for the engine library's app.enginev4.AdsEnum: tags naming the ad kind a result is about.
package app.enginev4;

public enum AdsEnum {
    ADS_ADMOB,
    FULL_ADS_ADMOB,
    FULL_OPEN_ADS_ADMOB,
    ADS_REWARDED_ADMOB
}
