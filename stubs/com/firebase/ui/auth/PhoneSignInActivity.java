// Stand-in for FirebaseUI Auth's phone sign-in screens (sign-in is not served here): a number field
// and a button; the number typed is signed in through the FirebaseAuth stand-in. Back cancels.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText number = new EditText(this);
        number.setId(android.R.id.edit);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        number.setHint("+57 300 123 4567");
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText("Sign in");
        button.setOnClickListener(v -> {
            String phone = number.getText().toString().trim();
            if (phone.isEmpty()) {
                number.setError("Enter a phone number");
                return;
            }
            FirebaseAuth.getInstance().signInWithPhoneNumber(phone);
            setResult(RESULT_OK);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(number);
        layout.addView(button);
        setContentView(layout);
    }
}
