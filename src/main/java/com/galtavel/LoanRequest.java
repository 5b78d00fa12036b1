/*
 * Shows the signed-in user's loan eligibility and current loan, and lets them submit a loan
 * request. onCreate fills the profile header from UserSingleton, sets the first layout state and
 * starts FetchInfo. FetchInfo reads the loan detail endpoint in the background and stores the
 * results in the activity's fields, and its onPostExecute then picks which loan panels to show.
 * The request button starts makeLoanRequest, which posts to the loan request endpoint and, on
 * success, swaps the button for a reply text. Both tasks write the same fetchJson field, and each
 * reports errors only by printing them.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoanRequest extends AppCompatActivity {
    UserSingleton objUser;
    TextView profileName, days, payDate, payAmount, loanResponseTxt;
    CircularImageView changeProfle;
    Button prePaynow;
    LinearLayout loanInfo1, loanInfo2, eligible;
    /**
     * lStatus takes the response's profile_status and loanStatus the loan's own status; both stay
     * 0 when no detail arrives, which leads to the layout with the pay row hidden.
     */
    int lStatus = 0, loanStatus = 0;
    /**
     * An empty loanAmount means no current loan was parsed, and FetchInfo's onPostExecute tests
     * for it to decide whether to fill the payment fields.
     */
    String loanDate = "", loanAmount = "";
    TableRow tblPay;
    /**
     * Both tasks replace this in their background step, so it holds whichever response was parsed
     * last.
     */
    JSONObject fetchJson;
    /**
     * pendingLoan comes from pending_num; above zero with no current loan, the screen treats a
     * request as already submitted.
     */
    int pendingLoan = 0, loanDays = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_request);
        objUser = UserSingleton.getInstance();
        profileName = (TextView) findViewById(R.id.profileName);
        days = (TextView) findViewById(R.id.days);
        changeProfle = (CircularImageView)findViewById(R.id.changeProfle);
        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        profileName.setText(objUser.getUname());
        tblPay = (TableRow)findViewById(R.id.tblRequest);
        loanInfo1 = (LinearLayout)findViewById(R.id.loanInfo1);
        loanInfo2 = (LinearLayout)findViewById(R.id.loanInfo2);
        eligible = (LinearLayout)findViewById(R.id.eligible);
        // Until FetchInfo finishes, the pay row stays hidden and the eligibility panel shown.
        tblPay.setVisibility(View.GONE);
        eligible.setVisibility(View.VISIBLE);
        payDate = (TextView)findViewById(R.id.payDate);
        payAmount = (TextView)findViewById(R.id.loanAmount);
        loanResponseTxt = (TextView)findViewById(R.id.prePaynowReply);
        prePaynow = (Button)findViewById(R.id.prePaynow);
        // Picasso loads the profile image from the singleton's URL asynchronously into the header
        // view.
        Picasso.with(LoanRequest.this).load(objUser.getImgUrl()).into(changeProfle);
        ImageView mobBack = (ImageView)findViewById(R.id.mobBack);
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prePaynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new makeLoanRequest().execute();
            }
        });

        // The fetch starts on every onCreate, so a recreated activity loads the details again.
        new FetchInfo().execute();
    }

    /**
     * Submits a loan request for the current user id and reports the outcome in a toast; the
     * progress dialog cannot be cancelled, so the user waits until onPostExecute closes it.
     */
    class makeLoanRequest extends AsyncTask<String,Integer,String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoanRequest.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Updating Order");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status","before execute ");
        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared first so that a failed or non-200 call leaves null, which onPostExecute
            // reports as a connection failure instead of reading the detail response left here by
            // FetchInfo.
            fetchJson = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // The customer id travels in the query string; the POST carries no body.
                String postUrl = objUser.getCurl() + "Mobileusers/loanRequest?customer_id=" + objUser.getUid();
                HttpPost post = new HttpPost(postUrl);
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String serverResponse = EntityUtils.toString(response.getEntity());
                    Log.d("Request", serverResponse);
                    fetchJson = new JSONObject(serverResponse);
                }
            } catch (Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            try {
                // Status 1 means accepted; any other status shows the server's message. If status
                // or message is missing, the JSONException is caught below and no toast appears.
                if (fetchJson != null && fetchJson.getInt("status") == 1) {
                    prePaynow.setVisibility(View.GONE);
                    loanResponseTxt.setVisibility(View.VISIBLE);
                    Toast.makeText(LoanRequest.this, "Loan request has been submitted successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoanRequest.this, fetchJson == null ? "Failled to connect with server" : fetchJson.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                System.out.println(e);
            }
        }
    }
    /**
     * Loads the user's profile status, current loan and pending request count, then sets the
     * panels. Parsing happens in doInBackground and writes only fields, so that all view changes
     * stay in onPostExecute on the main thread.
     */
    class FetchInfo extends AsyncTask<String,Integer,String>{
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoanRequest.this);
            dialog.setMessage("Checking, please wait");
            dialog.setTitle("Load Eligibility");
            dialog.show();
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                String getUrl = objUser.getCurl()+"Mobileusers/loanDetail?customer_id="+objUser.getUid();
                Log.d("Operator",getUrl);
                HttpResponse response = client.execute(new HttpGet(getUrl));
                if(response.getStatusLine().getStatusCode() == 200) {
                    String responseString = EntityUtils.toString(response.getEntity());
                    Log.d("Operator",responseString);
                    fetchJson = new JSONObject(responseString);
                    lStatus = fetchJson.getInt("profile_status");
                    // A message of "yes" means a loan object is present; otherwise only
                    // pending_num is read. A missing key throws and stops parsing, so later fields
                    // keep their earlier values.
                    if(fetchJson.getString("message").equals("yes")) {
                        JSONObject loanObj = fetchJson.getJSONObject("loan");
                        pendingLoan = fetchJson.getInt("pending_num");
                        loanStatus = loanObj.getInt("status");
                        loanAmount =  loanObj.getString("amount");
                        loanDate = loanObj.getString("payment_date");
                        loanDays = loanObj.getInt("days");
                    } else {
                        pendingLoan = fetchJson.getInt("pending_num");
                    }
                }

            } catch (Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            try {
                // Example: amount "5000", days 12 and a payment date fill the amount, "12 Days
                // left" and the date. With no amount but pending_num 2, the button is hidden as if
                // the request had just been sent.
                if(!loanAmount.equals("")) {
                    // Html.fromHtml renders the numeric character entity in front of the amount as
                    // its symbol.
                    payAmount.setText(Html.fromHtml("&#8377;"+loanAmount));
                    days.setText(loanDays+" Days left");
                    payDate.setText(loanDate);
                } else if(pendingLoan > 0) {
                    prePaynow.setVisibility(View.GONE);
                    loanResponseTxt.setVisibility(View.VISIBLE);
                    Toast.makeText(LoanRequest.this, "Loan request has been submitted successfully", Toast.LENGTH_LONG).show();
                }
                // profile_status 1 with loan status 1 shows only loanInfo2. profile_status 1 with
                // any other loan status shows the pay row, loanInfo1 and eligible. Any other
                // profile_status hides the pay row and shows loanInfo1 and eligible.
                if(lStatus == 1) {
                    switch (loanStatus) {
                        case 1:
                            tblPay.setVisibility(View.GONE);
                            eligible.setVisibility(View.GONE);
                            loanInfo2.setVisibility(View.VISIBLE);
                            loanInfo1.setVisibility(View.GONE);
                            break;
                        default:
                            tblPay.setVisibility(View.VISIBLE);
                            loanInfo2.setVisibility(View.GONE);
                            loanInfo1.setVisibility(View.VISIBLE);
                            eligible.setVisibility(View.VISIBLE);
                    }
                } else {
                    tblPay.setVisibility(View.GONE);
                    eligible.setVisibility(View.VISIBLE);
                    loanInfo2.setVisibility(View.GONE);
                    loanInfo1.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
