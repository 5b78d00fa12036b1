/*
 * Checks a one-time password with the server in one of two modes, chosen by the "page" extra. In
 * "forgot" mode it also shows new and confirm password fields and posts to the reset endpoint. Any
 * other value, including a missing extra, hides them and posts to the verify endpoint. The click
 * listener validates the input on the main thread and starts ExecuteTask with the endpoint path
 * first. PostData then sends the temporary customer id from UserSingleton with the entered values
 * and leaves status and message in shared fields, which onPostExecute reads to finish the screen
 * or show the error.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Verifyotp extends AppCompatActivity {
    EditText editOtp, npass, cpass;
    Button butVerify;
    UserSingleton objUser;
    /**
     * Mode flag read from the intent; after onCreate it is never null, so the equals checks below
     * cannot fail on it.
     */
    String page = "";
    int resStatus = 0;
    String msg = "Invalid Access";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyotp);
        objUser = UserSingleton.getInstance();
        page = getIntent().getStringExtra("page");
        // A missing extra is treated as the plain verification mode.
        if (page == null) {
            page = "";
        }
        editOtp = (EditText) findViewById(R.id.txtOtp);
        npass = (EditText) findViewById(R.id.txtNewPassword);
        cpass = (EditText) findViewById(R.id.txtConfirmPassword);
        butVerify = (Button) findViewById(R.id.verifySubmit);
        // Hidden fields take no space with GONE, so the verify-only layout shows just the OTP box.
        if (page.equals("forgot")) {
            npass.setVisibility(View.VISIBLE);
            cpass.setVisibility(View.VISIBLE);
        } else {
            npass.setVisibility(View.GONE);
            cpass.setVisibility(View.GONE);
        }

        butVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = editOtp.getText().toString();
                String _new = npass.getText().toString();
                String conf = cpass.getText().toString();
                if (otp.equals("")) {
                    Toast.makeText(Verifyotp.this, "OTP cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (page.equals("forgot")) {
                    if (_new.equals("")) {
                        Toast.makeText(Verifyotp.this, "New password cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (conf.equals("")) {
                        Toast.makeText(Verifyotp.this, "Confirm password cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (!conf.equals(_new)) {
                        Toast.makeText(Verifyotp.this, "New password and Confirm password should be match", Toast.LENGTH_SHORT).show();
                    } else {
                        // Arguments are path, OTP, new password; PostData reads them as valueE[0],
                        // [1] and [2].
                        new ExecuteTask().execute("Mobileusers/resetPwd", otp, _new);
                    }
                } else {
                    // Only two arguments here. PostData reads valueE[2] only when page is
                    // "forgot", so this shorter array never reaches that read.
                    new ExecuteTask().execute("Mobileusers/verifyUser", otp);
                }
            }
        });
    }

    /**
     * Runs on the worker thread. It posts to the path in valueE[0] and records the reply in
     * resStatus and msg.
     */
    public void PostData(String[] valueE) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(objUser.getCurl() + valueE[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The customer id comes from UserSingleton's temporary user, which Singup sets after a
            // successful registration. The server matches the OTP against this id.
            nameValuePairs.add(new BasicNameValuePair("customer_id", objUser.getTmpUser()));
            nameValuePairs.add(new BasicNameValuePair("otp", valueE[1]));
            // This must agree with the branch in the click listener that added the third argument.
            if (page.equals("forgot")) {
                nameValuePairs.add(new BasicNameValuePair("npwd", valueE[2]));
            }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Anything other than HTTP 200, or any exception while sending or parsing, leaves the
            // generic connection message and does not change resStatus.
            if (statusCode == 200) {
                String resData = EntityUtils.toString(response.getEntity());
                JSONObject responseObj = new JSONObject(resData);
                resStatus = responseObj.getInt("status");
                msg = responseObj.getString("message");
            } else {
                msg = "Failled to connect with server";
            }
        } catch (Exception e) {
            System.out.println(e);
            msg = "Failled to connect with server";
        }
    }

    /**
     * Same shape as the sign-up task: a modal dialog, the POST in the background, then the result
     * on the main thread.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Verifyotp.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Connecting server");
            dialog.show();
            dialog.setCancelable(false);
        }

        protected String doInBackground(String... values) {
            PostData(values);
            // The return value is ignored; onPostExecute reads the activity's fields instead.
            return null;
        }

        protected void onPostExecute(String result) {
            dialog.cancel();
            // resStatus 1 means the server accepted the OTP. Any other status keeps the screen
            // open so the user can type another code.
            if (resStatus == 1) {
                if (page.equals("forgot")) {
                    Toast.makeText(Verifyotp.this, "Your password has been reset successfully", Toast.LENGTH_LONG).show();
                } else {
                    // After sign-up verification the user is sent to Login with an empty
                    // selectScreen, so logging in leads to no particular service screen.
                    Intent intent = new Intent(Verifyotp.this, Login.class);
                    intent.putExtra("selectScreen", "");
                    startActivity(intent);
                }
                // The screen is finished in both success modes, so Back does not return to OTP
                // entry.
                finish();
            } else {
                Toast.makeText(Verifyotp.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
