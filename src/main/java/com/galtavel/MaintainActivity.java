/*
 * Shows the maintenance layout and nothing else; tapping the back image finishes the activity,
 * returning to the screen that started it, with no data loaded or saved.
 */
package com.galtavel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MaintainActivity extends AppCompatActivity {
    ImageView mobBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain);
        mobBack = (ImageView)findViewById(R.id.mobBack);
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
