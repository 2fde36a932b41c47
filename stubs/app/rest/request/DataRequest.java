// Stand-in for the engine library's app.rest.request.DataRequest: the JSON envelope {"data": "<hex of
// the MCrypt-encrypted request>"} posted to the share API.
package app.rest.request;

public class DataRequest {
    public String data;
}
