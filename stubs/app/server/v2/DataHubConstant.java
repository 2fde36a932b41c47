// Stand-in for the engine library's app.server.v2.DataHubConstant: the app id sent to the servers
// (the same value as com.lorvirel.sharefiles.Retrofit.ApiConstants).
package app.server.v2;

public class DataHubConstant {
    public static String APP_ID = "111222";
}
