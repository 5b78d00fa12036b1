/*
 * Loads one order's details from the server and fills the labels of the detail screen. onCreate
 * binds the views and header, then starts FetchInfo. Its doInBackground sends a GET for the order
 * id that the previous screen left in UserSingleton and keeps the parsed reply in fetchJson.
 * onPostExecute runs on the main thread and, when the reply's status is 1, copies the fields of
 * its data object into the TextViews.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OrderviewActivity extends AppCompatActivity {
    TextView bname,customerName, lblMobile,bdate,bperiod,dueDate,bno,bamout,tamount,bid,transId,profileName;
    /**
     * Written only by FetchInfo.doInBackground and read in onPostExecute; stays null if the
     * request fails or the HTTP status is not 200.
     */
    JSONObject fetchJson=null;
    UserSingleton objUser;
    ImageView mobBack;
    CircularImageView changeProfle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderview);
        objUser=UserSingleton.getInstance();
        mobBack=findViewById(R.id.mobBack);
        bname=(TextView)findViewById(R.id.bname);
        customerName=(TextView) findViewById(R.id.cname);
        lblMobile=(TextView)findViewById(R.id.mobile);
        bdate=(TextView)findViewById(R.id.bdate);
        bperiod=(TextView)findViewById(R.id.bperiod);
        dueDate=(TextView)findViewById(R.id.due_date);
        bno=(TextView)findViewById(R.id.bno);
        bamout=(TextView)findViewById(R.id.bamount);
        tamount=(TextView)findViewById(R.id.tamount);
        bid=(TextView)findViewById(R.id.bid);
        transId=(TextView)findViewById(R.id.transId);
        profileName=(TextView)findViewById(R.id.profileName);
        changeProfle=(CircularImageView) findViewById(R.id.changeProfle);
        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profileName.setText(objUser.getUname());
            // Picasso loads the profile image asynchronously from the URL stored in the singleton.
            Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);

        // Started last so every label is bound before onPostExecute writes to it.
        FetchInfo task=new FetchInfo();
        task.execute();
    }

    class FetchInfo extends AsyncTask<String, Integer, String>
    {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            dialog = new ProgressDialog(OrderviewActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Fetching District");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status","before execute ");


        }
        @Override
        protected String doInBackground(String... values)
        {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The order id comes from the singleton, set by OrderlistActivity on a row tap or
                // by PrepaidPayment after it creates an order.
                String url = objUser.getCurl()+"Apirecharge/getOrderinfo/"+objUser.getOrderid();
                HttpGet httpget = new HttpGet(url);

                HttpResponse response = httpclient.execute(httpget);
                final int statuscode = response.getStatusLine().getStatusCode();
                if( statuscode == HttpStatus.SC_OK )
                {
                    String serverResponse = EntityUtils.toString(response.getEntity());
                    Log.d("Operator",serverResponse);
                    // Only parsed here; reading fields is left to onPostExecute because views may
                    // only be touched on the main thread.
                    fetchJson=new JSONObject(serverResponse);



                }
            }catch(Exception ex){
                // Errors are only printed, and fetchJson keeps its earlier value, which is null on
                // the first run.
                System.out.println(ex);
            }
            return null;
        }
        @Override
        protected void onPostExecute( String result )
        {
            // The dialog closes before parsing, so it is dismissed even when the reply cannot be
            // used.
            dialog.cancel();
            try{
                // If fetchJson is null this call throws and the catch below prints it, leaving
                // every label unchanged; a status other than 1 also leaves them as laid out.
                if(fetchJson.getInt("status")==1){
                    JSONObject jObj=fetchJson.getJSONObject("data");
                    // Each getString throws on a missing key, so one absent field stops the labels
                    // after it from being set.
                    bid.setText(jObj.getString("operator"));
                    bname.setText(jObj.getString("name"));
                    customerName.setText(jObj.getString("biller_name"));
                    bdate.setText(jObj.getString("bill_date"));
                    bperiod.setText(jObj.getString("bill_period"));
                    dueDate.setText(jObj.getString("due_date"));
                    bno.setText(jObj.getString("cust_bill_no"));
                    bamout.setText(jObj.getString("amount"));
                    tamount.setText(jObj.getString("pay_amount"));
                    lblMobile.setText(jObj.getString("mobile"));
                    transId.setText(jObj.getString("transaction_id"));

                }
            }catch(Exception ex){
                System.out.println(ex);
            }

        }

    }
}
