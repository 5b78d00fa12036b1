/*
 * Shows the receipt for a completed payment. On creation the screen binds its text views, then
 * starts a background task that requests order details for the order id held in UserSingleton. The
 * task runs the HTTP GET off the main thread in doInBackground and stores the parsed body in the
 * activity field fetchJson. onPostExecute, back on the main thread, reads that field and fills the
 * views. The order id and backend base URL must be set in the singleton before this screen starts,
 * because the request URL is built from them.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SuccessActivity extends AppCompatActivity {
    TextView bid, bname, bdate, bno, bamout, bperiod, customerName, dueDate, tamount, lblMobile, transId;
    Button btnClose;
    UserSingleton objUser;
    /**
     * Written by the background task and read after it finishes; it stays null when the request
     * fails or the reply is not 200.
     */
    JSONObject fetchJson = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payment Successful");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

        objUser = UserSingleton.getInstance();
        bname = (TextView) findViewById(R.id.bname);
        customerName = (TextView) findViewById(R.id.cname);
        lblMobile = (TextView) findViewById(R.id.mobile);
        bdate = (TextView) findViewById(R.id.bdate);
        bperiod = (TextView) findViewById(R.id.bperiod);
        dueDate = (TextView) findViewById(R.id.due_date);
        bno = (TextView) findViewById(R.id.bno);
        bamout = (TextView) findViewById(R.id.bamount);
        tamount = (TextView) findViewById(R.id.tamount);
        bid = (TextView) findViewById(R.id.bid);
        transId = (TextView) findViewById(R.id.transId);


        btnClose = (Button) findViewById(R.id.btnClose);

        // Close returns to the previous screen and ends this one.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        // Started last so every view is bound before onPostExecute writes to it.
        FetchInfo ft = new FetchInfo();
        ft.execute();
    }

    class FetchInfo extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SuccessActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Fetching District");
            dialog.show();
            // The user cannot dismiss the dialog; only onPostExecute closes it.
            dialog.setCancelable(false);
            Log.d("status", "before execute ");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient client = new DefaultHttpClient();
                // With a base URL ending in main/ and order id 42, this gives base +
                // Apirecharge/getOrderinfo/42. The base must end with a slash for the path to
                // join.
                String url = objUser.getCurl() + "Apirecharge/getOrderinfo/" + objUser.getOrderid();
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                // Only a 200 reply is parsed; any other status leaves fetchJson null.
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String json = EntityUtils.toString(response.getEntity());
                    Log.d("Operator", json);
                    fetchJson = new JSONObject(json);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            try {
                // When fetchJson is null or has no status key, this throws and the catch below
                // leaves the views unchanged; a status other than 1 also leaves them untouched.
                if(fetchJson.getInt("status") == 1)
                {
                    JSONObject detail = fetchJson.getJSONObject("data");
                    // Each getString throws if its key is absent, which stops filling at that
                    // field, so the views after it stay unset.
                    bid.setText(detail.getString("operator"));
                    // This label is fixed text, not taken from the reply.
                    bname.setText("OTME");
                    customerName.setText(detail.getString("biller_name"));
                    bdate.setText(detail.getString("bill_date"));
                    bperiod.setText(detail.getString("bill_period"));
                    dueDate.setText(detail.getString("due_date"));
                    bno.setText(detail.getString("cust_bill_no"));
                    bamout.setText(detail.getString("amount"));
                    tamount.setText(detail.getString("pay_amount"));
                    lblMobile.setText(detail.getString("mobile"));
                    transId.setText(detail.getString("transaction_id"));
                }
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }
}
