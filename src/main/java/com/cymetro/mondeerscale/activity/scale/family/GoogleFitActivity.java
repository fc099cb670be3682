/*
 * Switches Google Fit syncing on and off. The options ask for weight and body fat percentage data.
 * Turning the switch on requests those permissions for the last signed-in Google account if it
 * lacks them. In every case the button state and the SettingsStore flag flip at once, and turning
 * it off only clears the flag.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

public class GoogleFitActivity extends BaseActivity {

    private Button switchButton;

    /**
     * Built once in onCreate and reused for both the permission check and the request, so the two
     * always cover the same data types.
     */
    private FitnessOptions fitnessOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_fit);

        setTitle("Google Fit");

        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, 1)
                .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1)
                .build();

        switchButton = (Button) findViewById(R.id.btn_google_fit_switch);
        switchButton.setSelected(SettingsStore.getInstance().isGoogleFit());
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isGoogleFitOn = SettingsStore.getInstance().isGoogleFit();

                // Permissions are asked for when the switch is turned on.
                if (!isGoogleFitOn) {
                    // Check if the user has permissions to talk to the Fitness API
                    if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(GoogleFitActivity.this),
                            fitnessOptions)) {
                        // Request code 1 identifies this permission request in the result the
                        // platform returns to the activity.
                        GoogleSignIn.requestPermissions(
                                GoogleFitActivity.this,
                                1,
                                GoogleSignIn.getLastSignedInAccount(GoogleFitActivity.this),
                                fitnessOptions);
                    }
                }
                switchButton.setSelected(!isGoogleFitOn);
                SettingsStore.getInstance().setGoogleFit(!isGoogleFitOn);

            }
        });
    }
}
