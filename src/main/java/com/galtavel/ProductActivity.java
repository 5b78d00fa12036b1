/*
 * Shows the product layout and has no other behaviour.
 */
package com.galtavel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ProductActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the layout; no views in it get listeners here.
        setContentView(R.layout.activity_product);
    }
}
