package lt.cyvania.narvesen.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import lt.cyvania.narvesen.R;

/**
 * The first-run stickers hint, over the list; a tap anywhere closes it.
 */
public class HintActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);
		findViewById(R.id.textView_hint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});
	}
}
