/*
 * Opens StartActivity straight away and finishes, without setting any layout of its own.
 */
package com.bridania.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EulaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go straight to the start screen
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }
}
