/*
 * Shows the app's policy text, rendered from an HTML string resource; both the back arrow and a
 * close button finish the activity.
 */
package lt.cyvania.narvesen.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lt.cyvania.narvesen.R;

public class PolicyActivity extends BaseActivity {

    @Override
    protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight,
                                  TextView abNumber) {
        abLeft.setImageResource(R.drawable.ic_back_arrow);
        abLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policy = (TextView) findViewById(R.id.textView_policy);
        Button close = (Button) findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Html.fromHtml turns the markup in the string resource into styled text, so its tags
        // display as formatting rather than as literal markup.
        policy.setText(Html.fromHtml(getString(R.string.policy)));

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_policy;
    }

    @Override
    protected String getScreenName() {
        return "" + getResources().getString(R.string.screen_policy);
    }
}
