package com.rentafen.anjukelib.apinew.common;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.apinew.common.entity.ShortUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The common API's signed POST (short URL) against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RentafenCommonApiTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        System.setProperty("api.host", server.origin());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.host");
    }

    @Test
    public void getShortUrlShortensLongUrl() {
        PhoneInfo.initialize(RuntimeEnvironment.getApplication(), "a-haozu");
        String longUrl = "http://m.housing.example/rent/view/110001?from=msg";
        ShortUrl shortUrl = RentafenCommonApi.getInstance(RuntimeEnvironment.getApplication(), "YOUR_API_KEY",
                "YOUR_API_SECRET").getShortUrl(longUrl);

        assertTrue(shortUrl.getMessage(), shortUrl.isStatusOk());
        assertNotNull(shortUrl.getShort_url());
        assertNotEquals(longUrl, shortUrl.getShort_url());
    }
}
