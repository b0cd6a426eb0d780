/*
 * Pins down ApiUtil's signature rules with plain maps: getSigGet over parameters, path, key and
 * secret; getSigPost over two maps; and signParams on a full URL. Every check compares one
 * signature with another, so the tests fix which inputs matter and how they combine, not the
 * format of the signature itself.
 */
package com.rentafen.anjukelib.apinew.commutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The signature rules that the backend checks.
 */
public class ApiUtilTest {

    /**
     * Builds a map from alternating keys and values. LinkedHashMap keeps insertion order, so the
     * first test really hands getSigGet two different orders. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void signatureIgnoresParameterOrder() {
        assertEquals(ApiUtil.getSigGet(params("a", "1", "b", "2", "c", "3"), "/p", "k", "s"),
                ApiUtil.getSigGet(params("c", "3", "a", "1", "b", "2"), "/p", "k", "s"));
    }

    @Test
    public void signatureDependsOnKeyPathAndValues() {
        String sig = ApiUtil.getSigGet(params("a", "1"), "/p", "k", "s");
        // Each call changes exactly one input: the secret, the key, the path, then the value.
        assertNotEquals(sig, ApiUtil.getSigGet(params("a", "1"), "/p", "k", "other"));
        assertNotEquals(sig, ApiUtil.getSigGet(params("a", "1"), "/p", "other", "s"));
        assertNotEquals(sig, ApiUtil.getSigGet(params("a", "1"), "/q", "k", "s"));
        assertNotEquals(sig, ApiUtil.getSigGet(params("a", "2"), "/p", "k", "s"));
    }

    @Test
    public void postSignsBodyWithExtraParametersWinning() {
        // The maps {qtime 1} and {url u, qtime 0} sign like a GET of url u with qtime 1, so on a
        // shared name the first map's value wins.
        assertEquals(ApiUtil.getSigGet(params("url", "u", "qtime", "1"), "/p", "k", "s"),
                ApiUtil.getSigPost(params("qtime", "1"), params("url", "u", "qtime", "0"), "/p", "k", "s"));
    }

    @Test
    public void signedMethodCallSignsItsPathAndApiKey() {
        HashMap<String, String> signed = ApiUtil.signParams("http://127.0.0.1:1/haozu/rest/3.0/community.get",
                params("id", "1101"), "k", "s");
        assertEquals("k", signed.get("api_key"));
        // api_key is added to the parameters before signing, so the expected signature includes it
        // next to id. Only the URL's path enters the signature.
        assertEquals(ApiUtil.getSigGet(params("id", "1101", "api_key", "k"), "/haozu/rest/3.0/community.get", "k", "s"),
                signed.get("sig"));
    }
}
