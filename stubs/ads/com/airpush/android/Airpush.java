package com.airpush.android;

import android.content.Context;

/**
 * Stand-in for the Airpush ad service, which is not rebuilt here: it shows no ads.
 */
public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean test, boolean pushAds, boolean icon) {
	}
}
