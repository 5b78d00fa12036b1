/*
 * Shows a confirmation screen for the prepaid recharge just paid for. It repeats the operator,
 * location, mobile number, plan description, validity and amount that PrepaidPayment read from the
 * same UserSingleton fields. Apart from Picasso's profile-image load it sends no requests, and the
 * back arrow simply closes it.
 */
package com.galtavel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

public class PrepaidSuccess extends AppCompatActivity {
    TextView txtAmount,txtVal,preDesc,preNo,preLoc;
    CircularImageView changeProfle;
    UserSingleton objUser;
    TextView profileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_success);
        objUser=UserSingleton.getInstance();
        profileName=(TextView)findViewById(R.id.profileName);
        changeProfle=(CircularImageView) findViewById(R.id.changeProfle);
        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        profileName.setText(objUser.getUname());
        txtAmount=(TextView)findViewById(R.id.pamount);
        txtVal=(TextView)findViewById(R.id.pvalide);
        preDesc=(TextView)findViewById(R.id.pdesc);
        preNo=(TextView)findViewById(R.id.preMobile);
        preLoc=(TextView)findViewById(R.id.preLocation);
        // Same text format as the payment screen: operator and location joined by " - ", and the
        // number followed by " - Prepaid".
        preLoc.setText(objUser.getmOperator()+" - "+objUser.getmLocation());
        preNo.setText(objUser.getMobile()+" - Prepaid");
        preDesc.setText(objUser.getpDesc());
        txtVal.setText(objUser.getpVal());
        // The amount is prefixed with an HTML numeric entity and passed through Html.fromHtml so
        // the currency symbol renders in the TextView.
        txtAmount.setText(Html.fromHtml("&#8377;"+objUser.getpAmount()));
        ImageView mobBack=findViewById(R.id.mobBack);
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrepaidPayment finished itself before opening this screen, so closing here goes
                // back past the payment screen.
                finish();
            }
        });
        Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);
    }
}
