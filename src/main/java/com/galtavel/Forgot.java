/*
 * Starts password recovery from a mobile number. A tap checks that the field is non-empty and
 * exactly 10 characters long, then an ExecuteTask posts the number to the forgotPwd endpoint from
 * a background thread. PostData stores the parsed status and message in fields, and on status 1 it
 * also saves the returned customer_id in UserSingleton as the temporary user. onPostExecute then
 * either opens Verifyotp with page set to "forgot" and closes this screen, or shows the message.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Forgot extends AppCompatActivity {
    EditText mobile;
    UserSingleton objUser;
    /**
     * Written by PostData and read by onPostExecute; 1 means the number was accepted.
     */
    int resStatus = 0;
    /**
     * Holds the last parsed reply, from which status, message and customer_id are read.
     */
    JSONObject  tmpObject;
    /**
     * Every path through PostData sets this before onPostExecute may show it.
     */
    String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot);
        objUser = UserSingleton.getInstance();
        mobile = findViewById(R.id.txtEmployee);
        Button btn = findViewById(R.id.loginSubmit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uMobile = mobile.getText().toString();
                if (uMobile.equals("")) {
                    Toast.makeText(Forgot.this, "Mobile number cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() != 10) {
                    Toast.makeText(Forgot.this, "Mobile number must be 10 digit", Toast.LENGTH_SHORT).show();
                } else {
                    ExecuteTask task = new ExecuteTask();
                    task.execute(uMobile);
                }
            }
        });
    }

    public void PostData(String[] valueE) {
        // Create a new HttpClient and Post Header
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(objUser.getCurl() + "Mobileusers/forgotPwd");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The number is sent as the single form field "mobile", taken from index 0 of the
            // task's arguments.
            nameValuePairs.add(new BasicNameValuePair("mobile", valueE[0]));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String resData = EntityUtils.toString(response.getEntity());
                tmpObject = new JSONObject(resData);
                resStatus = tmpObject.getInt("status");
                msg = tmpObject.getString("message");
                // customer_id is read only on success and stored before onPostExecute opens
                // Verifyotp; a missing key throws and lands in the catch.
                if(resStatus == 1){
                    objUser.setTmpUser(tmpObject.getString("customer_id"));
                }
            }else{
                // A non-200 reply leaves resStatus as it was and only replaces msg.
                msg = "Failled to connect with server";
            }
        } catch (Exception e) {
            System.out.println(e);
            msg = "Failled to connect with server";
        }
    }

    class ExecuteTask extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Forgot.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Connecting server");
            dialog.show();
            // Keeps the dialog up until onPostExecute cancels it.
            dialog.setCancelable(false);
            Log.d("status", "before execute ");
        }

        protected String doInBackground(String... values) {
            Log.d("status", "on progress");
            PostData(values);
            return null;
        }

        protected void onPostExecute(String result) {
            dialog.cancel();
            // On success it moves to Verifyotp and calls finish, so Back from there does not
            // return to this screen.
            if (resStatus == 1) {
                Intent intent = new Intent(Forgot.this, Verifyotp.class);
                intent.putExtra("page","forgot");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(Forgot.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
