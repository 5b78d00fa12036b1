/*
 * Shows the current user's name, mobile, email and photo, all taken from the shared UserSingleton,
 * and offers buttons that open ChangeActivity and AddressActivity. onCreate binds the views, wires
 * the three click listeners and then fills the fields, so everything shown reflects UserSingleton
 * as it was when the screen was created. The back image closes only this screen.
 */
package com.galtavel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity {

    UserSingleton objUser;
    TextView profileName, profileMobile, profileEmail;
    CircularImageView changeProfle;
    ImageView mobBack;
    Button profileChange, profileAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The same singleton instance that Login and the other screens write to, so a logged-in
        // user's details are already there.
        objUser = UserSingleton.getInstance();
        profileName = (TextView) findViewById(R.id.profileName);
        profileMobile = (TextView) findViewById(R.id.profileMobile);
        profileEmail = (TextView) findViewById(R.id.profileEmail);
        changeProfle = (CircularImageView) findViewById(R.id.changeProfle);
        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        profileChange = (Button) findViewById(R.id.profileChange);
        profileAddress = (Button) findViewById(R.id.profileAddress);
        mobBack = (ImageView) findViewById(R.id.mobBack);
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        profileChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangeActivity.class);
                // No result is expected back: the started screen is opened and this one stays
                // underneath.
                startActivity(intent);
            }
        });
        profileAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, AddressActivity.class);
                startActivity(intent);
            }
        });
        // The fields are filled here in onCreate only, not on resume, so a later change to
        // UserSingleton shows only after the screen is created again.
        profileName.setText(objUser.getUname());
        profileMobile.setText(objUser.getuMobile());
        profileEmail.setText(objUser.getUemail());
        // Picasso fetches the image from getImgUrl() in the background and sets it into the
        // circular view when it arrives; onCreate does not wait for it.
        Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);
    }
}
