/*
 * Runs the prepaid recharge checkout for the plan stored in UserSingleton. Tapping pay starts
 * makeOrder, which posts the order to the server; on status 1 its onPostExecute saves
 * recharge_order_id and opens Razorpay Checkout through setUpPayment. Checkout answers through
 * onPaymentSuccess or onPaymentError. On success the payment id is stored and makeConfirm posts it
 * with the order id; on status 1 it opens PrepaidSuccess and closes this screen. Both tasks share
 * fetchJson, orderId and paymentId, so these steps must run in this order.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidPayment extends AppCompatActivity implements PaymentResultListener {
    TextView txtAmount,txtVal,preDesc,preNo,preLoc,coupon;
    EditText preCoupon;
    Button btnPay;
    /**
     * amount is in the currency's smallest unit for Checkout, while payAmount and discount are
     * whole units sent to the server.
     */
    int amount,payAmount=0,discount=0,cflag=0;
    /**
     * Holds the reply of whichever task ran last; makeOrder and makeConfirm both write it.
     */
    JSONObject fetchJson;
    CircularImageView changeProfle;
    UserSingleton objUser;
    TextView profileName;
    /**
     * orderId is set by makeOrder and paymentId by onPaymentSuccess, and makeConfirm sends both.
     */
    String paymentId="", orderId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_payment);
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
        preCoupon=(EditText)findViewById(R.id.txtCoupon);
        btnPay=(Button)findViewById(R.id.prePaynow);
        preLoc.setText(objUser.getmOperator()+" - "+objUser.getmLocation());
        preNo.setText(objUser.getMobile()+" - Prepaid");
        preDesc.setText(objUser.getpDesc());
        txtVal.setText(objUser.getpVal());
        txtAmount.setText(Html.fromHtml("&#8377;"+objUser.getpAmount()));
        final ImageView mobBack=findViewById(R.id.mobBack);
        // Checkout takes the amount in paise, so a plan amount of "199" becomes 19900; parseInt
        // throws if the stored amount is not a whole number.
        amount=(Integer.parseInt(objUser.getpAmount())*100);
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tap creates a new order on the server, and payment opens only after the server
        // accepts that order.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            makeOrder task=new makeOrder();
            task.execute();
            }
        });
        Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);
    }

    /**
     * Called from makeOrder.onPostExecute on the main thread, once orderId is known.
     */
    private void setUpPayment(){
        Checkout checkout=new Checkout();
        // Checkout needs the key id, taken from the singleton, before open is called.
        checkout.setKeyID(objUser.getApiKey());
        JSONObject option=new JSONObject();
        try{
            option.put("name","VPay");
            option.put("description","Mobile Recharge");
            // Passes the drawable resource id as the image value.
            option.put("image",R.drawable.logo1);
            option.put("currency","INR");
            // Uses the paise amount computed in onCreate, not payAmount, so the charge is the full
            // plan price.
            option.put("amount",amount);

            JSONObject preFill=new JSONObject();
            preFill.put("email",objUser.getUemail());
            preFill.put("contact",objUser.getuMobile());
            option.put("prefill",preFill);

            // Checkout opens its own screen and reports back through this activity's
            // PaymentResultListener methods.
            checkout.open(this,option);
        }catch(JSONException ex)
        {
            // A JSON error only shows a toast; the order created by makeOrder remains on the
            // server with no payment.
            Toast.makeText(this,"Exception :"+ex.getMessage(),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Treats the action-bar up arrow like the back button.
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this,"Payment Success :"+s,Toast.LENGTH_SHORT).show();
        // Stored before the task starts because makeConfirm reads it on its worker thread.
        this.paymentId=s;
        makeConfirm task=new makeConfirm();
        task.execute();
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Only a toast is shown; no confirmation request is sent, so the server's order is not
        // updated.
        Toast.makeText(this,"Payment Failled :"+s,Toast.LENGTH_SHORT).show();

    }

    /**
     * Reports a successful payment for orderId back to the server.
     */
    class makeConfirm extends AsyncTask<String, Integer, String>
    {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            dialog = new ProgressDialog(PrepaidPayment.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Order Inprogress");
            dialog.show();
            dialog.setCancelable(false);


        }
        @Override
        protected String doInBackground(String... values)
        {
            // Cleared first so that, if this request fails, makeOrder's earlier reply, which also
            // had status 1, is not read as a confirmation.
            fetchJson=null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String url = objUser.getCurl()+"fetchplan/prepaidPaymentResponse";
                HttpPost httppost = new HttpPost(url);
                List<NameValuePair> param=new ArrayList<>();
                param.add(new BasicNameValuePair("recharge_order_id",orderId));
                param.add(new BasicNameValuePair("payment_id",paymentId));
                httppost.setEntity(new UrlEncodedFormEntity(param));
                HttpResponse response = httpclient.execute(httppost);
                final int statuscode = response.getStatusLine().getStatusCode();
                if( statuscode == HttpStatus.SC_OK )
                {
                    String serverResponse = EntityUtils.toString(response.getEntity());
                    Log.d("Order Insert",serverResponse);
                    fetchJson=new JSONObject(serverResponse);



                }
            }catch(Exception ex){
                System.out.println(ex);
            }
            return null;
        }
        @Override
        protected void onPostExecute( String result )
        {
            dialog.cancel();
            try{
                // The null check covers a failed request or a non-200 reply.
                if(fetchJson!=null && fetchJson.getInt("status")==1){

                    Intent intent=new Intent(PrepaidPayment.this,PrepaidSuccess.class);
                    startActivity(intent);
                    // Finishing removes the payment screen from the back stack, so back from the
                    // success screen does not return to it.
                    finish();
                }else{
                    // Shown when the payment went through but the server did not confirm, so the
                    // user still sees the payment id.
                    Toast.makeText(PrepaidPayment.this,"Payment "+paymentId+" received, but the order could not be updated",Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex){
                System.out.println(ex);
            }

        }

    }
    /**
     * Creates the recharge order on the server before any payment is taken.
     */
    class makeOrder extends AsyncTask<String, Integer, String>
    {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            dialog = new ProgressDialog(PrepaidPayment.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Creating Order");
            dialog.show();
            dialog.setCancelable(false);


        }
        @Override
        protected String doInBackground(String... values)
        {
            try {
                // Counted in whole units: with discount at its starting 0 and a plan amount of
                // 199, pay_amount is 199 - 0 = 199.
                payAmount=(Integer.parseInt(objUser.getpAmount())-discount);
                HttpClient httpclient = new DefaultHttpClient();
                String url = objUser.getCurl()+"fetchplan/makePrepaidRecharge";
                HttpPost httppost = new HttpPost(url);
                List<NameValuePair> param=new ArrayList<>();
                param.add(new BasicNameValuePair("user_id",objUser.getUid()));
                param.add(new BasicNameValuePair("rmobile",objUser.getMobile()));
                param.add(new BasicNameValuePair("bid",objUser.getBllerId()));

                // The code field is always sent empty.
                param.add(new BasicNameValuePair("code",""));
                param.add(new BasicNameValuePair("amount",objUser.getpAmount()));
                param.add(new BasicNameValuePair("discount",discount+""));
                param.add(new BasicNameValuePair("pay_amount",payAmount+""));
                httppost.setEntity(new UrlEncodedFormEntity(param));
                HttpResponse response = httpclient.execute(httppost);
                final int statuscode = response.getStatusLine().getStatusCode();
                if( statuscode == HttpStatus.SC_OK )
                {
                    String serverResponse = EntityUtils.toString(response.getEntity());
                    Log.d("Order Insert",serverResponse);
                    fetchJson=new JSONObject(serverResponse);



                }
            }catch(Exception ex){
                System.out.println(ex);
            }
            return null;
        }
        @Override
        protected void onPostExecute( String result )
        {
            dialog.cancel();
            try{
                // After a failed request fetchJson may be null; the call then throws, the catch
                // prints it, and Checkout is not opened.
                if(fetchJson.getInt("status")==1){
                    orderId=fetchJson.getString("recharge_order_id");
                    // Also stored in the singleton so later screens can load this order.
                    objUser.setOrderid(orderId);
                    setUpPayment();

                }
            }catch(Exception ex){
                System.out.println(ex);
            }

        }

    }
}
