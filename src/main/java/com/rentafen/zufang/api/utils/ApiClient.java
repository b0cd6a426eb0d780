/*
 * Keeps one shared Retrofit proxy per service interface in static fields; the init methods build
 * them and the getters return them, null until initialized.
 */
package com.rentafen.zufang.api.utils;

import com.rentafen.zufang.api.http.Config;
import com.rentafen.zufang.api.http.DataConverter;
import com.rentafen.zufang.api.http.RestBuilder;
import com.rentafen.zufang.api.services.RestZufangV1;
import com.rentafen.zufang.api.services.V5Services;

public class ApiClient {
	private static V5Services v5Services;
	private static RestZufangV1 restZufangV1;

	/**
	 * Returns null until initRestRentafenV5 has run.
	 */
	public static V5Services getRestRentafenApiV5() {
		return v5Services;
	}

	public static void initRestRentafenV5(String apikey, String privateKey,
			String rentafenHost, String rentafenVersion, boolean reInit) {
		// reInit forces a rebuild even when a proxy already exists, for example to apply a new
		// host or keys.
		if (v5Services == null || reInit) {
			synchronized (ApiClient.class) {
				v5Services = RestBuilder.build(new Config(privateKey, apikey,
						new DataConverter(), rentafenHost, rentafenVersion, false),
						V5Services.class);
			}
		}
	}

	/**
	 * Takes no settings and, unlike the V5 init, never rebuilds an existing proxy.
	 */
	public static void initRestZufangV1() {
		if (restZufangV1 == null) {
			synchronized (ApiClient.class) {
				restZufangV1 = RestBuilder.buildForZufang(false,
						RestZufangV1.class);
			}
		}
	}

	public static RestZufangV1 getRestZufangV1() {
		return restZufangV1;
	}
}
