/*
 * Runs a mobile recharge screen with two paths picked by a radio group. Prepaid: a plan lookup by
 * number caches operator, location and plan lists in the shared UserSingleton, then opens a plan
 * list or prepaid payment screen. Postpaid: FetchInfo loads the bill into the singleton and onto
 * the screen; Pay Now runs makeOrder, which opens checkout, and onPaymentSuccess runs makeConfirm
 * to report the payment. The four AsyncTask classes pass results through activity fields rather
 * than task return values, so each step depends on fields set by the one before it.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends AppCompatActivity implements PaymentResultListener {
    Button payNow; Button fetchInfo; EditText txtMobile; RadioGroup radioType;
    EditText txtAmount;UserSingleton objUser; TextView bname; TextView bdate; TextView bperiod;
    /**
     * Bill amount as the server returned it, unscaled; it is passed straight to checkout, while
     * the bill row shows it divided by 100.
     */
    TextView bno; TextView bamout; TextView bid; TextView tamount; int amount=0; TextView customerName;
    /**
     * Parsed server reply shared by FetchInfo, makeOrder and makeConfirm; each onPostExecute reads
     * it after its doInBackground writes it.
     */
    TableRow tableAmount; TableLayout tableInfo; TableRow tablePay; String mobile=""; JSONObject fetchJson=null;
    TextView dueDate; TextView lblMobile; String orderId; String paymentId; TableRow tableFetchButton; ImageView mobBack;
    /**
     * Picks what ExecutePrePlanFetch does once plans load: 0 opens PlanDetails, 1 opens
     * PrepaidPayment, 2 (focus loss) only refreshes the cached plan data.
     */
    JSONObject prePlanData; TextView txtVPlan; int prePlanStatus=0; int planRedirect=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        objUser=UserSingleton.getInstance();
        radioType=(RadioGroup)findViewById(R.id.mType);
        payNow=(Button)findViewById(R.id.payNow);
        fetchInfo=(Button)findViewById(R.id.fetchInfo);
        txtMobile=(EditText)findViewById(R.id.txtMobile);
        txtAmount=(EditText)findViewById(R.id.txtAmount);
        bname=(TextView)findViewById(R.id.bname);
        customerName=(TextView)findViewById(R.id.cname);
        lblMobile=(TextView)findViewById(R.id.mobile);
        bdate=(TextView)findViewById(R.id.bdate);
        bperiod=(TextView)findViewById(R.id.bperiod);
        dueDate=(TextView)findViewById(R.id.due_date);
        bno=(TextView)findViewById(R.id.bno);
        bamout=(TextView)findViewById(R.id.bamount);
        tamount=(TextView)findViewById(R.id.tamount);
        bid=(TextView)findViewById(R.id.bid);
        tableAmount=(TableRow)findViewById(R.id.tableAmount);
        tableFetchButton=(TableRow)findViewById(R.id.tableFetchButton);
        tableInfo=(TableLayout)findViewById(R.id.tableInfo);
        tablePay=(TableRow)findViewById(R.id.tablePay);
        mobBack=(ImageView)findViewById(R.id.mobBack);
        txtVPlan=(TextView)findViewById(R.id.vPlan);
        // The amount row starts visible before any type is picked, so the screen opens laid out
        // like the prepaid path.
        tableAmount.setVisibility(View.VISIBLE);
        // Loads checkout resources early so setUpPayment opens faster later.
        Checkout.preload(getApplicationContext());
        radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The listener gets the checked button's id, so the button is looked up to branch
                // on its label text.
                RadioButton selectedRadio=(RadioButton)findViewById(i);
                String sel=selectedRadio.getText().toString();
                if(sel.equals("Prepaid")){
                    tablePay.setVisibility(View.VISIBLE);
                    tableInfo.setVisibility(View.GONE);
                    tableAmount.setVisibility(View.VISIBLE);
                    tableFetchButton.setVisibility(View.GONE);
                }else{
                    // Postpaid hides amount entry and the pay row until FetchInfo has loaded a
                    // bill and shows them again.
                    tableAmount.setVisibility(View.GONE);
                    tableInfo.setVisibility(View.GONE);
                    tablePay.setVisibility(View.GONE);
                    tableFetchButton.setVisibility(View.VISIBLE);
                }
            }
        });
        payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Postpaid goes straight to order creation using the bill already shown by
                // FetchInfo; the number and amount checks below apply only to prepaid.
                if(radioType.getCheckedRadioButtonId()==R.id.rPostpaid){
                    new makeOrder().execute();
                    return;
                }
                mobile=txtMobile.getText().toString();
                String amount=txtAmount.getText().toString();
                if(mobile.equals("")){
                    Toast.makeText(MobileActivity.this,"Mobile number cannot be empty",Toast.LENGTH_SHORT).show();
                }else if(mobile.length()!=10){
                    Toast.makeText(MobileActivity.this,"Mobile number must be 10 digits",Toast.LENGTH_SHORT).show();
                }else if(amount.equals("")){
                    Toast.makeText(MobileActivity.this,"Amount Cannot be empty",Toast.LENGTH_SHORT).show();
                }else{
                    // Stores the typed amount as a free-entry plan for the prepaid payment screen,
                    // which reads it back from the singleton.
                    objUser.setpDesc("Entered Amount");
                    objUser.setpVal("");
                    objUser.setMobile(mobile);
                    objUser.setpAmount(amount);
                    // Set before the task starts because ExecutePrePlanFetch reads it only in
                    // onPostExecute to choose PrepaidPayment.
                    planRedirect=1;
                    new ExecutePrePlanFetch().execute();
                }
            }
        });
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fetchInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile=txtMobile.getText().toString();
                // The operator comes from the singleton, filled by an earlier plan fetch on this
                // number (focus loss or View Plan); without one, the value sent is whatever the
                // singleton already held.
                new FetchInfo().execute(mobile, objUser.getmOperator());
            }
        });
        txtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs only when the field loses focus, and a valid number then silently refreshes
                // the cached operator and plans.
                if(!b){
                    mobile=txtMobile.getText().toString();
                    if(mobile.equals("")){
                        Toast.makeText(MobileActivity.this,"Mobile number cannot be empty",Toast.LENGTH_SHORT).show();
                    }else if(mobile.length()!=10){
                        Toast.makeText(MobileActivity.this,"Mobile number must be 10 digits",Toast.LENGTH_SHORT).show();
                    }else {
                        planRedirect=2;
                        new ExecutePrePlanFetch().execute();
                    }
                }
            }
        });
        txtVPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile=txtMobile.getText().toString();
                if(mobile.equals("")){
                    Toast.makeText(MobileActivity.this,"Mobile number cannot be empty",Toast.LENGTH_SHORT).show();
                }else if(mobile.length()!=10){
                    Toast.makeText(MobileActivity.this,"Mobile number must be 10 digits",Toast.LENGTH_SHORT).show();
                }else{
                    // The View Plan link fetches plans and then opens the plan list.
                    planRedirect=0;
                    objUser.setMobile(mobile);
                    new ExecutePrePlanFetch().execute();
                }
            }
        });
        TextView txtProfile=(TextView)findViewById(R.id.profileName);
        CircularImageView imgivProfile = (CircularImageView) findViewById(R.id.changeProfle);
        int color = Color.parseColor("#0B6FB5"); //The color u want
        imgivProfile.setBorderColor(color);
        txtProfile.setText(objUser.getUname());
        // The profile name and image come from the logged-in user held in the singleton; the image
        // is cropped to a circle.
        Picasso.with(this).load(objUser.getImgUrl()).transform(new CropCircleTransformation()).into(imgivProfile);
    }
    /**
     * Builds the checkout options from the field amount and the user's email and phone, then opens
     * the checkout UI; the result comes back through onPaymentSuccess or onPaymentError.
     */
    private void setUpPayment(){
        final Checkout checkout=new Checkout();
        JSONObject json = new JSONObject();
        try {
            json.put("name", "VPay");
            json.put("description", "Mobile Recharge");
            json.put("image", R.drawable.logo1);
            json.put("currency", "INR");
            // For postpaid, amount holds the unscaled billAmount from FetchInfo, for example
            // 45050, not the 450 shown on screen.
            json.put("amount", amount);
            JSONObject preFill = new JSONObject();
            preFill.put("email", objUser.getUemail());
            preFill.put("contact", objUser.getuMobile());

            json.put("prefill", preFill);

            // A JSONException from any put lands here and the checkout is not opened.
            checkout.open(this, json);
        } catch(JSONException e) {
            Toast.makeText(this, "Exception :"+e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPaymentSuccess(String s) {

        // Saved to a field because makeConfirm sends it in the background and shows it again if
        // the update fails.
        paymentId=s;
        new makeConfirm().execute();
    }
    @Override
    public void onPaymentError(int i, String s) {
        // Only a message is shown; the order created by makeOrder is left as is.
        Toast.makeText(this,"Payment Failled :"+s,Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the order id from makeOrder and the checkout payment id to the server, then opens the
     * success screen when it reports status 1.
     */
    class makeConfirm extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MobileActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Updating Order");
            dialog.show();
            // Non-cancelable, so the back key can't dismiss the dialog while the request runs.
            dialog.setCancelable(false);
            Log.d("status","before execute ");
        }
        @Override
        protected String doInBackground(String... strData) {
            // Cleared first so a failed request or a non-200 reply leaves null and falls to the
            // error message instead of reusing an older reply.
            fetchJson=null;
            try{
                HttpClient client = new DefaultHttpClient();
                String apiUrl=objUser.getCurl()+"Apirecharge/paymentResponse";
                HttpPost post = new HttpPost(apiUrl);
                List<NameValuePair> pairs=new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("order_id",orderId));
                pairs.add(new BasicNameValuePair("payment_id",paymentId));
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    String responseString = EntityUtils.toString(response.getEntity());
                    Log.d("Order Insert",responseString);
                    fetchJson = new JSONObject(responseString);
                }
            }catch(Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.cancel();
            try{
                // A status other than 1, a missing reply or a thrown request all count as failure.
                if(fetchJson!=null && fetchJson.getInt("status")==1){
                    Intent i=new Intent(MobileActivity.this,SuccessActivity.class);
                    startActivity(i);
                    finish();
                }else{
                    // The payment id is shown so the user has a reference for a payment taken but
                    // not recorded.
                    Toast.makeText(MobileActivity.this,"Payment "+paymentId+" received, but the order could not be updated",Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                System.out.println(e);
            }
        }
    }

    /**
     * Creates a postpaid order on the server from the cached bill; on status 1 it stores the
     * returned recharge_id as orderId and opens checkout.
     */
    class makeOrder extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MobileActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Creating Order");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status","before execute ");
        }
        @Override
        protected String doInBackground(String... strData) {
            try{
                // Bill JSON saved by FetchInfo; without it the getString calls throw, and the
                // catch below swallows the error, so no request is sent.
                JSONObject billerResult=objUser.objBill;
                HttpClient client = new DefaultHttpClient();
                String apiUrl=objUser.getCurl()+"Apirecharge/insertOrder";
                HttpPost post = new HttpPost(apiUrl);
                List<NameValuePair> pairs=new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("user_id",objUser.getUid()));
                pairs.add(new BasicNameValuePair("recharge_type","Mobile Postpaid"));
                pairs.add(new BasicNameValuePair("biller_name",billerResult.getString("customerName")));
                pairs.add(new BasicNameValuePair("cust_bill_no",billerResult.getString("billNumber")));
                pairs.add(new BasicNameValuePair("bill_date",billerResult.getString("billDate")));
                pairs.add(new BasicNameValuePair("due_date",billerResult.getString("dueDate")));
                pairs.add(new BasicNameValuePair("bill_period",billerResult.getString("billPeriod")));
                pairs.add(new BasicNameValuePair("mobile",txtMobile.getText().toString()));
                pairs.add(new BasicNameValuePair("operator",billerResult.getString("billerId")));
                // Amount is read from the bill row text, the bill amount divided by 100, while
                // checkout later charges the unscaled field amount.
                pairs.add(new BasicNameValuePair("amount",bamout.getText().toString()));
                pairs.add(new BasicNameValuePair("promocode",""));
                pairs.add(new BasicNameValuePair("discount","0"));
                // No promo code or discount, so pay_amount equals amount.
                pairs.add(new BasicNameValuePair("pay_amount",bamout.getText().toString()));
                // The request id from the bill lookup ties this order to that lookup.
                pairs.add(new BasicNameValuePair("api_req_id",billerResult.getString("requestId")));
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    String responseString = EntityUtils.toString(response.getEntity());
                    Log.d("Order Insert",responseString);
                    fetchJson = new JSONObject(responseString);
                }
            }catch(Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.cancel();
            try{
                if(fetchJson.getInt("status")==1){
                    // Kept in the field for makeConfirm and in the singleton for other screens.
                    orderId=fetchJson.getString("recharge_id");
                    objUser.setOrderid(orderId);
                    setUpPayment();
                }
            }catch(Exception e){
                System.out.println(e);
            }
        }
    }

    /**
     * Posts the number and operator to the bill lookup, caches the reply in the singleton for
     * makeOrder and fills the bill rows.
     */
    class FetchInfo extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MobileActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Fetching Bill Info");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status","before execute ");
        }
        @Override
        protected String doInBackground(String... strData) {
            try{
                HttpClient client = new DefaultHttpClient();
                String apiUrl=objUser.getCurl()+"Apirecharge/getBillinfo";
                HttpPost post = new HttpPost(apiUrl);
                List<NameValuePair> pairs=new ArrayList<NameValuePair>();
                // Arguments come from execute in the order number, operator.
                pairs.add(new BasicNameValuePair("mobileNumber",strData[0]));
                pairs.add(new BasicNameValuePair("mobileoperator",strData[1]));
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    String responseString = EntityUtils.toString(response.getEntity());
                    Log.d("Operator",responseString);
                    fetchJson = new JSONObject(responseString);
                    // Saved for makeOrder, which builds the order from these fields.
                    objUser.setObjBill(fetchJson);
                }
            }catch(Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.cancel();
            try{
                // On a status other than 1 the bill rows stay hidden, so postpaid payment stays
                // unavailable.
                if(fetchJson.getInt("status")==1){
                    bid.setText(fetchJson.getString("billerId"));
                    bname.setText(fetchJson.getString("billerName"));
                    customerName.setText(fetchJson.getString("customerName"));
                    bdate.setText(fetchJson.getString("billDate"));
                    bperiod.setText(fetchJson.getString("billPeriod"));
                    dueDate.setText(fetchJson.getString("dueDate"));
                    bno.setText(fetchJson.getString("billNumber"));
                    // Integer division by 100 drops the remainder: billAmount 45050 shows 450 in
                    // bamout and 45050 in tamount.
                    amount=Integer.parseInt(fetchJson.getString("billAmount"));
                    int am=amount/100;
                    bamout.setText(am+"");
                    tamount.setText(amount+"");
                    lblMobile.setText(mobile);
                    tableInfo.setVisibility(View.VISIBLE);
                    tablePay.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                System.out.println(e);
            }
        }
    }

    /**
     * GETs prepaid plans for the typed number, replaces the singleton's operator, location, biller
     * id and plan lists, then navigates by planRedirect.
     */
    class ExecutePrePlanFetch extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MobileActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Plan Fetch");
            dialog.show();
            dialog.setCancelable(false);
        }
        @Override
        protected String doInBackground(String... strData) {
            // Cleared first so a failed fetch makes onPostExecute throw into its catch instead of
            // using old plans.
            prePlanData=null;
            try{
                HttpClient client = new DefaultHttpClient();
                // The number is read from the field when the request runs and appended to the
                // path, not taken from mobile.
                String apiUrl=objUser.getCurl()+"fetchplan/getPrepaidPlan/"+txtMobile.getText().toString();
                HttpGet get = new HttpGet(apiUrl);
                HttpResponse response = client.execute(get);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    String responseString = EntityUtils.toString(response.getEntity());
                    prePlanData = new JSONObject(responseString);
                }
            }catch(Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.cancel();
            try{
                if(prePlanData.getInt("status")==1){
                    int totalPlans=prePlanData.getInt("total");
                    JSONObject plans=prePlanData.getJSONObject("planNames");
                    objUser.setmLocation(prePlanData.getString("location"));
                    objUser.setmOperator(prePlanData.getString("sProvider"));
                    // Removing a list from itself clears it, so each fetch replaces the plans
                    // instead of adding to them.
                    objUser.getPlanTitle().removeAll(objUser.getPlanTitle());
                    objUser.getPlanDetail().removeAll(objUser.getPlanDetail());
                    objUser.setBllerId(prePlanData.getString("billder_id"));
                    // Keys are numbered from 1, so total 3 reads plan1, plan2 and plan3;
                    // planDetails uses the same numbering, keeping titles and details at matching
                    // indexes.
                    for(int i=1;i<=totalPlans;i++){
                        objUser.setPlanTitle(plans.getString("plan"+i));
                    }
                    JSONObject postDetail=prePlanData.getJSONObject("planDetails");

                    for(int i=1;i<=totalPlans;i++){

                        objUser.setPlanDetail(postDetail.getJSONArray("planDetail"+i));

                    }
                    // planRedirect 2 matches neither branch, so a focus-loss fetch only updates
                    // the cache.
                    if(planRedirect==0){
                        Intent planIntent=new Intent(MobileActivity.this,PlanDetails.class);
                        startActivity(planIntent);

                    }else if(planRedirect==1){
                        Intent planIntent2=new Intent(MobileActivity.this,PrepaidPayment.class);
                        startActivity(planIntent2);
                    }

                }

            }catch(Exception e){
                System.out.println(e);
            }
        }
    }

}
