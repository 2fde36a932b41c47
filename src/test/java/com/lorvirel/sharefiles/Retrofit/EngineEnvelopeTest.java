package com.lorvirel.sharefiles.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ecrypt.MCrypt;
import app.rest.request.DataRequest;
import app.rest.response.DataResponse;

import com.google.gson.Gson;
import com.lorvirel.sharefiles.beans.MyLinksRequest;
import com.lorvirel.sharefiles.beans.MyLinksResponse;

import java.io.File;
import java.nio.file.Files;

import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import server.BackendServer;

/** J30 (MCrypt): the app's encrypted envelope, built as MyLinksActivity builds it, is what the server reads and answers. */
@RunWith(RobolectricTestRunner.class)
public class EngineEnvelopeTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        File dir = Files.createTempDirectory("engine-envelope").toFile();
        backend = BackendServer.start(dir, Integer.getInteger("backend.port"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void myLinksEnvelopeRoundTripsThroughTheServer() throws Exception {
        Gson gson = new Gson();
        String json = gson.toJson(new MyLinksRequest(RuntimeEnvironment.getApplication(), "user-é1"));
        assertEquals(json, new String(new MCrypt().decrypt(MCrypt.bytesToHex(new MCrypt().encrypt(json))), "UTF-8"));

        DataRequest body = new DataRequest();
        body.data = MCrypt.bytesToHex(new MCrypt().encrypt(json));
        assertTrue(body.data.matches("([0-9a-f]{32})+"));
        Response<ResponseBody> response = ApiClient.INSTANCE.getClient().create(ApiInterface.class).getMyLinks(body).execute();
        assertEquals(200, response.code());

        DataResponse reply = gson.fromJson(response.body().string(), DataResponse.class);
        MyLinksResponse links = gson.fromJson(new String(new MCrypt().decrypt(reply.data)), MyLinksResponse.class);
        assertEquals("0", links.getSuccess());
        assertEquals("0 links", links.getMessage());

    }
}
