// Stand-in for the engine library's app.rest.response.DataResponse: the JSON envelope {"data": "<hex of
// the MCrypt-encrypted reply>"} the share API answers with.
package app.rest.response;

public class DataResponse {
    public String data;
}
