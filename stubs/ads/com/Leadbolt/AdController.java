package com.Leadbolt;

import android.content.Context;

/**
 * Stand-in for the Leadbolt ad service, which is not rebuilt here: it loads no ads.
 */
public class AdController {

	public AdController(Context context, String sectionId) {
	}

	public void loadNotification() {
	}
}
