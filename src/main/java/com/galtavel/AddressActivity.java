/*
 * Lets a signed-in user see and edit their postal address. On creation it loads the saved address
 * into the form and a summary line, and fills the state, district and taluk spinners from the
 * server one level at a time. Picking a state starts a district fetch keyed by strStateid, and
 * picking a district starts a taluk fetch keyed by strDisctid. Each request runs in an AsyncTask:
 * the background step fills fields or task-local lists, and onPostExecute pushes them into views
 * on the UI thread. Saving checks three fields, then posts seven values; PostData sets resStatus
 * and msg, which the save task then reads.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {


    ImageView mobBack;
    TextView profileName;
    CircularImageView changeProfle;
    Spinner genSpinner;
    /**
     * Form fields that FetchInfo pre-fills from the server and the save button reads back.
     */
    EditText add1, add2, place, pincode;

    /**
     * Shared user state: getCurl is the base URL that every request path here is appended to, and
     * getUid identifies the customer in the profile fetch and the save post.
     */
    UserSingleton objUser;
    /**
     * Written by FetchInfo's background step and read in its onPostExecute. If the request throws
     * or returns a status other than 200, it keeps its old value, which is null the first time,
     * and the read then fails into that method's catch.
     */
    JSONObject fetchJson;

    Spinner spiState, spiDist, spiTaluka, spiOccupation;
    /**
     * Parallel lists in which the name at index i belongs to the id at index i. A spinner position
     * is used directly as the index into the id list, so index 0 is always the "Select ..."
     * placeholder with id "0".
     */
    ArrayList<String> arrStateName, arrStateIde, arrDistId, arrDistName, arrTalID, arrTaluka, arrOccID, arrOccName;
    /**
     * Set only by the state spinner's selection callback, so it stays null until a state has been
     * reported as selected.
     */
    String strStateid;

    TextView address;
    /**
     * Text toasted after a save that did not return status 1. PostData replaces it on every path:
     * the server's message, or the connection-failure text.
     */
    String msg = "Invalid Access";
    /**
     * These ids start at "0", matching the placeholder id, so a save made before a district or
     * taluk is picked sends "0" for them.
     */
    String strDisctid = "0";
    String strTaluk = "0";
    String strOcc = "0";
    /**
     * Set only by PostData from the server's "status". It is not reset between saves, so a later
     * failed request keeps the value from an earlier save.
     */
    int resStatus = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen height in pixels picks the layout. The two branches overlap, so for example 2400
        // or 3200 gives activity_address, while 1920, exactly 2000 or exactly 3000 fall through to
        // activity_address1.
        int height = metrics.heightPixels;
        // Check the resolution and inflate respective xml
        if (height > 2000 && height < 3000) {
            setContentView(R.layout.activity_address);
        } else if (height > 3000) {
            setContentView(R.layout.activity_address);
        } else {
            setContentView(R.layout.activity_address1);
        }


        objUser = UserSingleton.getInstance();
        mobBack = (ImageView) findViewById(R.id.mobBack);
        profileName = (TextView) findViewById(R.id.profileName);
        changeProfle = (CircularImageView) findViewById(R.id.changeProfle);

        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        address = (TextView) findViewById(R.id.cAddress);

        add1 = (EditText) findViewById(R.id.txtAddress1);
        add2 = (EditText) findViewById(R.id.txtAddress2);
        pincode = (EditText) findViewById(R.id.txtPincode);
        place = (EditText) findViewById(R.id.txtPlace);

        // The back image only closes this screen; nothing is saved.
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileName.setText(objUser.getUname());
        Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);

        // Its onPostExecute runs on the UI thread after onCreate returns and touches only the text
        // fields and the summary, so starting it before the spinners are wired is fine.
        new FetchInfo().execute();

        spiState = (Spinner) findViewById(R.id.state);
        spiDist = (Spinner) findViewById(R.id.disctrict);
        spiTaluka = (Spinner) findViewById(R.id.taluk);
        // These lists must exist before ExecuteState starts below, because its background step
        // adds to arrStateName and arrStateIde directly.
        arrStateName = new ArrayList<>();
        arrStateIde = new ArrayList<>();
        arrDistId = new ArrayList<>();
        arrDistName = new ArrayList<>();
        arrTalID = new ArrayList<String>();
        arrTaluka = new ArrayList<>();
        arrOccID = new ArrayList<>();
        arrOccName = new ArrayList<>();


        // The spinner also reports its first selection once an adapter is set. Because position 0
        // is the placeholder, that first callback requests districts with state_id=0.
        spiState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                strStateid = arrStateIde.get(i);
                new ExecuteDistrict().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Choosing a district records its id and reloads the taluk list. Loading a new district
        // list fires this again for position 0, which resets the taluk choice.
        spiDist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                strDisctid = arrDistId.get(i);
                new ExecuteTaluka().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // A taluk choice only records its id; nothing depends on it until save.
        spiTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                strTaluk = arrTalID.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        new ExecuteState().execute();


        // Checks run in order: address line one, then place, then pincode, and only the first
        // empty one is reported. Address line two may be empty.
        Button btnChange = (Button) findViewById(R.id.changeSave);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strAdd1 = add1.getText().toString();
                String strAdd2 = add2.getText().toString();
                String strPlace=place.getText().toString();
                String strPin=pincode.getText().toString();
                if (strAdd1.equals("")) {
                    Toast.makeText(AddressActivity.this, "Address line one cannot be empty", Toast.LENGTH_SHORT).show();
                } else if(strPlace.equals("")) {
                    Toast.makeText(AddressActivity.this, "Place cannot be empty", Toast.LENGTH_SHORT).show();
                }else if(strPin.equals("")) {
                    Toast.makeText(AddressActivity.this, "Pincode cannot be empty", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The argument order must match the indices PostData reads: 0 address one, 1
                    // address two, 2 state, 3 district, 4 taluk, 5 place, 6 pincode.
                    new ExecuteTask().execute(strAdd1,strAdd2, strStateid,strDisctid,strTaluk,strPlace,strPin);

                }
            }
        });


    }


    /**
     * Refreshes the header name and picture when the screen comes back to the front, but only
     * while a user id is set.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!objUser.getUid().equals("")) {
            profileName.setText(objUser.getUname());
            Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);
        }
    }


    /**
     * Posts the address off the UI thread behind a dialog the user cannot dismiss. The outcome
     * travels through the resStatus and msg fields, not the return value, which is always null.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddressActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Connecting server");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status", "before execute ");
        }

        protected String doInBackground(String... arg0) {

            Log.d("status", "on progress");
            PostData(arg0);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // execution of result of Long time consuming operation
            dialog.cancel();
            if (resStatus == 1) {
                Toast.makeText(AddressActivity.this,
                        "Your address has been saved successfully", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(AddressActivity.this, msg,
                        Toast.LENGTH_LONG).show();
            }

        }


    }


    /**
     * Blocking network call, so it runs only inside ExecuteTask's doInBackground. On a 200 reply
     * it reads the JSON status and message. A different status code or any exception sets msg to
     * the failure text and leaves resStatus as it was.
     */
    public void PostData(String valueIWantToSend[]) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(objUser.getCurl() + "Mobileusers/editAddress");

            // Post Data
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("customer_id", objUser.getUid()));
            nameValuePair.add(new BasicNameValuePair("address_one", valueIWantToSend[0]));
            nameValuePair.add(new BasicNameValuePair("address_two", valueIWantToSend[1]));
            nameValuePair.add(new BasicNameValuePair("state", valueIWantToSend[2]));
            nameValuePair.add(new BasicNameValuePair("district", valueIWantToSend[3]));
            nameValuePair.add(new BasicNameValuePair("taluk", valueIWantToSend[4]));
            nameValuePair.add(new BasicNameValuePair("place", valueIWantToSend[5]));
            nameValuePair.add(new BasicNameValuePair("pincode", valueIWantToSend[6]));
            // Sends the pairs as a form-encoded body; customer_id comes from the shared user, not
            // from the arguments.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            // Execute HTTP Post Request***********
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String reString = EntityUtils.toString(response.getEntity());
                Log.d("devtag", reString);
                JSONObject jsnObj = new JSONObject(reString);
                resStatus = jsnObj.getInt("status");
                msg = jsnObj.getString("message");
            } else {
                msg = "Failled to connect with server";
            }
        } catch (Exception e) {
            System.out.println(e);
            msg = "Failled to connect with server";
        }

    }


    /**
     * Loads the state list without a dialog. Whatever is in the lists when the background step
     * ends is bound, so a failed request leaves the spinner empty.
     */
    class ExecuteState extends AsyncTask<String, Integer, String> {


        protected String doInBackground(String... arg0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String url = objUser.getCurl() + "Mobileusers" + "/getState";
                HttpGet httpget = new HttpGet(url);
                Log.d("Url :", url);
                HttpResponse response = httpclient.execute(httpget);
                int status = response.getStatusLine().getStatusCode();

                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    Log.d("res", data);
                    JSONObject jsnOb = new JSONObject(data);
                    // This local shadows the activity field, so a state lookup never changes the
                    // saved-address result.
                    int resStatus = jsnOb.getInt("status");
                    JSONArray jsArray;
                    JSONObject object;
                    if (resStatus == 1) {
                        jsArray = jsnOb.getJSONArray("data");
                        // The placeholder is added only on a status-1 reply, and always before the
                        // server entries, which keeps position 0 as id "0".
                        arrStateName.add("Select State");
                        arrStateIde.add("0");
                        for (int i = 0; i < jsArray.length(); i++) {
                            object = jsArray.getJSONObject(i);
                            arrStateName.add(object.getString("state_name"));
                            arrStateIde.add(object.getString("state_id"));
                        }
                    }

                }
            } catch (Exception e) {
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // execution of result of Long time consuming operation

            ArrayAdapter<String> adpOpt = new ArrayAdapter<>(AddressActivity.this,
                    android.R.layout.simple_spinner_item, arrStateName);
            adpOpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spiState.setAdapter(adpOpt);

        }
    }

    /**
     * Collects districts into task-local lists on the worker thread. It swaps them into the
     * adapter-backed activity lists only in onPostExecute, so the spinner's list changes only on
     * the UI thread.
     */
    class ExecuteDistrict extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;
        ArrayList<String> distName = new ArrayList<>(), distId = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddressActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Fetching District");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status", "before execute ");
        }

        protected String doInBackground(String... arg0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Keyed by strStateid as it was when this background step runs.
                String url = objUser.getCurl() + "Mobileusers" + "/getDistrict?state_id=" + strStateid;
                HttpGet httpget = new HttpGet(url);
                Log.d("Url :", url);
                HttpResponse response = httpclient.execute(httpget);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    Log.d("res", data);
                    JSONObject jsnOb = new JSONObject(data);
                    int resStatus = jsnOb.getInt("status");
                    JSONArray jsArray;
                    JSONObject object;
                    if (resStatus == 1) {
                        jsArray = jsnOb.getJSONArray("data");
                        distName.add("Select District");
                        distId.add("0");
                        for (int i = 0; i < jsArray.length(); i++) {
                            object = jsArray.getJSONObject(i);
                            distName.add(object.getString("district_name"));
                            distId.add(object.getString("district_id"));
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // execution of result of Long time consuming operation
            dialog.cancel();

            // Empties both activity lists, then refills them from the task lists, so names and ids
            // stay index-aligned. After a failed request the task lists are empty and the district
            // spinner is cleared.
            arrDistName.removeAll(arrDistName);
            arrDistId.removeAll(arrDistId);
            arrDistName.addAll(distName);
            arrDistId.addAll(distId);
            ArrayAdapter<String> adpOpt = new ArrayAdapter<>(AddressActivity.this, android.R.layout.simple_spinner_item,
                    arrDistName);
            adpOpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // A new adapter makes the spinner report position 0 again, which starts ExecuteTaluka
            // for the placeholder district id "0".
            spiDist.setAdapter(adpOpt);


        }
    }


    /**
     * Same pattern as ExecuteDistrict, one level down, keyed by the district id chosen last.
     */
    class ExecuteTaluka extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;
        ArrayList<String> talukName = new ArrayList<>(), talukId = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddressActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Fetching Taluk");
            dialog.show();
            dialog.setCancelable(false);
        }

        protected String doInBackground(String... arg0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String url = objUser.getCurl() + "Mobileusers" + "/getTaluk?district_id=" + strDisctid;
                HttpGet httpget = new HttpGet(url);
                Log.d("Url :", url);
                HttpResponse response = httpclient.execute(httpget);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    Log.d("Respons", data);
                    JSONObject jsnOb = new JSONObject(data);
                    int resStatus = jsnOb.getInt("status");


                    JSONArray jsArray;
                    JSONObject object;
                    if (resStatus == 1) {
                        jsArray = jsnOb.getJSONArray("data");
                        talukName.add("Select Taluk");
                        talukId.add("0");
                        for (int i = 0; i < jsArray.length(); i++) {
                            object = jsArray.getJSONObject(i);
                            talukName.add(object.getString("taluk_name"));
                            talukId.add(object.getString("taluk_id"));

                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // execution of result of Long time consuming operation
            dialog.cancel();
            // Replaces the taluk lists wholesale. After this the taluk callback reports position
            // 0, so strTaluk goes back to "0" until the user picks a taluk.
            arrTaluka.removeAll(arrTaluka);
            arrTalID.removeAll(arrTalID);
            arrTaluka.addAll(talukName);
            arrTalID.addAll(talukId);
            ArrayAdapter<String> adpOpt = new ArrayAdapter<>(AddressActivity.this, android.R.layout.simple_spinner_item,
                    arrTaluka);
            adpOpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spiTaluka.setAdapter(adpOpt);

        }
    }

    /**
     * Loads the user's saved address once, to pre-fill the form and build the summary text.
     */
    class FetchInfo extends AsyncTask<String, Integer, String> {


        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddressActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Fetching District");
            dialog.show();
            dialog.setCancelable(false);
            Log.d("status", "before execute ");
        }

        protected String doInBackground(String... arg0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Uses the shared user id as customer_id; the reply keeps status and data as
                // top-level keys.
                String url = objUser.getCurl() + "Mobileusers" + "/getUserbyid?customer_id=" + objUser.getUid();
                Log.d("Operator", url);
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    Log.d("Operator", data);
                    fetchJson = new JSONObject(data);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // execution of result of Long time consuming operation
            dialog.cancel();
            JSONObject object;

            try {
                // A null fetchJson, a missing key or a non-numeric status all land in the catch,
                // which shows the connection-failure toast. A status other than 1 leaves the form
                // empty with no message.
                int status = fetchJson.getInt("status");
                if (status == 1) {
                    object = fetchJson.getJSONObject("data");
                    add1.setText(object.getString("address_one"));
                    add2.setText(object.getString("address_two"));
                    pincode.setText(object.getString("pincode"));
                    place.setText(object.getString("place"));
                    // Builds HTML in which the br tags split the summary into three lines: address
                    // one, place and taluk; then district and state; then the pincode.
                    String strVal= object.getString("address_one")+" "+object.getString("place")+" "+
                            object.getString("taluk_name")+", <br/>"+object.getString("district_name")+
                            object.getString("state_name")+",<br/>Pincode : "+object.getString("pincode");
                    address.setText(strVal);
                    // Overwrites the plain text set just above, so the summary shows the rendered
                    // HTML with its line breaks.
                    address.setText(Html.fromHtml(strVal));
                }
            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(AddressActivity.this, "Failled to connect with server", Toast.LENGTH_LONG).show();
            }
        }
    }
}
