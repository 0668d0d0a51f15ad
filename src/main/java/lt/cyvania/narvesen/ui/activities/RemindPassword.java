/*
 * Asks the server to reset the password for an entered email. A click checks that the whole string
 * matches the email pattern and shows a toast if it does not. Otherwise it shows the progress
 * dialog and sends api.passwordReset. A response hides the dialog, shows the server's text and
 * closes the screen. An error is passed to ApiError and leaves the form open for another try.
 */
package lt.cyvania.narvesen.ui.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.api.ApiError;

public class RemindPassword extends BaseActivity {
    
    private Button btnRemind;
    private EditText editTextEmail;
    /**
     * The pending reset request, kept so that onPause can cancel it.
     */
    private Request<?> request;
    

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
    protected int getContentView() {
        return R.layout.activity_remind_password;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnRemind = (Button) findViewById(R.id.button_remind);
        editTextEmail = (EditText) findViewById(R.id.editText_email);
        
        btnRemind.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                remindPassword();
            }
        });
    }

    private void remindPassword() {
        String email = editTextEmail.getText().toString();
      
        // Leading or trailing spaces make the match fail, because Pattern.matches requires the
        // whole string to match.
        if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email)) {
            Toast.makeText(this, getString(R.string.error_bad_email), Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();

            request = api.passwordReset(email, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    // The server's response text is shown as it arrives.
                    Toast.makeText(RemindPassword.this, response, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    ApiError.onError(RemindPassword.this, error);
                }
            });
        }
    }
    
    @Override
  protected void onPause() {
      super.onPause();
      // A cancelled Volley request delivers no callback, so finish is not reached after the screen
      // pauses, and its dialog is taken down here; the user can ask again on return.
      if(request!=null)
          request.cancel();
      hideProgressDialog();
  }

    @Override
    protected String getScreenName() {
        return "" + getResources().getString(R.string.screen_remind_password);
    }
}
