/*
 * Sends the user straight to an e-mail chooser with the support recipient and subject already
 * filled in. It then finishes, so no screen of its own stays on the back stack.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Support: opens an e-mail to the support address and closes.
 */
public class Contato extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@pixelnestmobile.example"});
		email.putExtra(Intent.EXTRA_SUBJECT, "Photo Editor support");
		startActivity(Intent.createChooser(email, "Email:"));
		finish();
	}
}
