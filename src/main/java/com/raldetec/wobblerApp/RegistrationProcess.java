/*
 * Welcome screen after registration: it greets the user by the name extra and, when the button is
 * pressed, starts the tutorial and closes with a result code.
 */
package com.raldetec.wobblerApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RegistrationProcess extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_process);
		getActionBar().setSubtitle("Welcome");

		TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
		// welcome_user is a format string that takes the name as its one argument.
		txtWelcome.setText(getString(R.string.welcome_user, getIntent()
				.getStringExtra("name")));

		Button btnStart = (Button) findViewById(R.id.btnStartTutorial);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						TutorialActivity.class));
				// 44 tells VerifyMessage to finish as well
				setResult(44);
				// The result is set before finish because it is delivered to the caller when this
				// activity finishes.
				finish();
			}
		});
	}

}
