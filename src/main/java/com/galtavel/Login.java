/*
 * Signs a user in by mobile number and password, then opens the screen the caller named. The login
 * button checks connectivity and validates the fields, then ExecuteTask runs PostData off the main
 * thread. PostData posts the credentials as a form, parses the JSON reply and copies the user's
 * details into UserSingleton. Results come back through the resStatus, msg and verifyStatus
 * fields, which onPostExecute reads to either move on or show the message.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Login extends AppCompatActivity {
    TextView textSingup, textForgot;
    Button butLogin;
    EditText editMobile, editPass;
    String msg = "";
    /**
     * resStatus 1 means signed in and 2 also fills the singleton but only shows the message;
     * verifyStatus starts at 1, is replaced by the data's status and is only logged.
     */
    int resStatus = 0, verifyStatus = 1;
    UserSingleton objUser;
    /**
     * Taken from the "selectScreen" extra; "Mobile" and "Loan" choose the screen opened after a
     * successful login.
     */
    String loadScreen = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        loadScreen = intent.getStringExtra("selectScreen");
        textSingup = (TextView)findViewById(R.id.loginSingup);
        textForgot = (TextView)findViewById(R.id.loginForgot);
        butLogin = (Button)findViewById(R.id.loginSubmit);
        editMobile = (EditText)findViewById(R.id.txtMobile);
        editPass = (EditText)findViewById(R.id.txtPassword);
        objUser = UserSingleton.getInstance();

        textSingup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up replaces this screen because of the finish below, while Forgot opens on
                // top, so Back returns here.
                Intent intent = new Intent(Login.this, Singup.class);
                startActivity(intent);
                finish();
            }
        });
        textForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Forgot.class);
                startActivity(intent);
            }
        });
        butLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failure shows its toast: for example, "98765"
                // is not empty but has length 5, so the 10-digit message shows and the password is
                // not checked. The task gets mobile then password as arg[0] and arg[1].
                if(isNetworkAvailable()) {
                    if (editMobile.getText().toString().equals("")) {
                        Toast.makeText(Login.this, "Mobile no cannot be empty", Toast.LENGTH_LONG).show();
                    } else if (editMobile.getText().toString().length() != 10) {
                        Toast.makeText(Login.this, "Mobile number must be 10 digits", Toast.LENGTH_LONG).show();
                    } else if (editPass.getText().toString().equals("")) {
                        Toast.makeText(Login.this, "Password cannot be empty", Toast.LENGTH_LONG).show();
                    } else {
                        new ExecuteTask().execute(editMobile.getText().toString(), editPass.getText().toString());
                    }
                } else {
                    Toast.makeText(Login.this, "Please enable internet data", Toast.LENGTH_LONG ).show();
                }
            }
        });
    }

    /**
     * Runs on the background thread, so it only sets fields and the singleton and never touches
     * views; arg must hold the mobile number and the password in that order.
     */
    public void PostData(String[] arg) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(objUser.getCurl()+"Mobileusers/login");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mobile",arg[0]));
            nameValuePairs.add(new BasicNameValuePair("pwd",arg[1]));
            // UrlEncodedFormEntity sends the pairs as a form-encoded request body.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                String serverResponse = EntityUtils.toString(response.getEntity());
                // The response carries the user's details, so only its arrival is logged
                Log.d("Login", "Login response received");
                JSONObject responseObj = new JSONObject(serverResponse);
                resStatus = responseObj.getInt("status");
                msg = responseObj.getString("message");
                // Only statuses 1 and 2 carry a data object; other statuses just set the message
                // shown in the toast.
                if (resStatus == 1 || resStatus == 2) {
                    JSONObject jsonUser = responseObj.getJSONObject("data");
                    objUser.setJsonUser(jsonUser);
                    objUser.setUid(jsonUser.getString("customer_id"));
                    // For example, customer_name "Asha" and last_name "Rao" give the display name
                    // "Asha Rao".
                    String name = jsonUser.getString("customer_name")+" "+jsonUser.getString("last_name");
                    objUser.setUname(name);
                    objUser.setImgUrl(jsonUser.getString("profile_image"));
                    objUser.setuMobile(jsonUser.getString("contact_no"));
                    objUser.setUemail(jsonUser.getString("email"));
                    objUser.setUstatus(jsonUser.getString("profile_status"));
                    verifyStatus = jsonUser.getInt("status");
                }
            }else {
                // A non-200 reply leaves resStatus at its earlier value and only replaces the
                // message.
                msg = "Failled to connect with server";
            }
        } catch (Exception re) {
            System.out.println(re);
            msg = "Failled to connect with server";
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    class ExecuteTask extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Login.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Login");
            dialog.show();
            dialog.setCancelable(false);
        }


        @Override
        protected String doInBackground(String... arg) {
            PostData(arg);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            // Only status 1 moves on; the fields are cleared first, so coming back to this screen
            // shows an empty form.
            if (resStatus == 1 ){
                editMobile.setText("");
                editPass.setText("");
                Intent intent;
                if(loadScreen.equals("Mobile")) {
                    intent = new Intent(Login.this, MobileActivity.class);
                    startActivity(intent);
                } else if(loadScreen.equals("Loan")) {
                    intent = new Intent(Login.this, LoanRequest.class);
                    startActivity(intent);
                }
                // Runs on every success, so a loadScreen matching neither name just closes the
                // login screen.
                finish();
            } else {
                Log.d("status","after execute :"+verifyStatus);
                Toast.makeText(Login.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
