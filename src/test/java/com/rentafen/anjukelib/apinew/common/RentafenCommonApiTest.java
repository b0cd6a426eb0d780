/*
 * Initializes PhoneInfo for the test application with "a-haozu", then asks RentafenCommonApi,
 * built with a key and secret, to shorten a long listing URL. The result must report success,
 * showing its message on failure, and must carry a short URL that differs from the input.
 */
package com.rentafen.anjukelib.apinew.common;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.apinew.common.entity.ShortUrl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The common API's signed POST (short URL) against the backend replacement.
 */
public class RentafenCommonApiTest extends JobTestBase {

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
