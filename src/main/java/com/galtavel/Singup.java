/*
 * Collects a new user's first name, last name, mobile, email and password, checks them on the main
 * thread and registers them with the server. The click listener stops at the first failing check
 * and shows its toast. Once every check passes, it starts ExecuteTask, whose doInBackground calls
 * PostData off the main thread. PostData leaves its outcome in the shared fields resStatus and msg
 * and, on success, stores the new customer id in UserSingleton. onPostExecute then reads those
 * fields on the main thread and either opens Verifyotp in "signup" mode and closes this screen, or
 * shows the server's message.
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

public class Singup extends AppCompatActivity {
    EditText editFirst, editLast, editMobile, editEmail, editPass;
    Button butSingup;
    UserSingleton objUser;
    /**
     * 1 after the server accepts the registration; any other value means failure. onPostExecute
     * reads it only after PostData has returned.
     */
    int resStatus = 0;
    /**
     * Text shown in the failure toast; PostData overwrites it with the server's message or a
     * connection error.
     */
    String msg = "Invalid Access";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);
        objUser = UserSingleton.getInstance();
        editFirst = (EditText) findViewById(R.id.txtFirstName);
        editLast = (EditText) findViewById(R.id.txtLastName);
        editMobile = (EditText) findViewById(R.id.txtMobile);
        editEmail = (EditText) findViewById(R.id.txtEmail);
        editPass = (EditText) findViewById(R.id.txtPassword);
        butSingup = (Button) findViewById(R.id.singupSubmit);

        butSingup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first = editFirst.getText().toString();
                String last = editLast.getText().toString();
                String mobile = editMobile.getText().toString();
                String email = editEmail.getText().toString();
                String pass = editPass.getText().toString();
                // Checks run in a fixed order and only the first failure is reported. With
                // everything empty, only "First name cannot be empty" appears.
                if (first.equals("")) {
                    Toast.makeText(Singup.this, "First name cannot be empty", Toast.LENGTH_LONG).show();
                } else if (last.equals("")) {
                    Toast.makeText(Singup.this, "Last name cannot be empty", Toast.LENGTH_LONG).show();
                } else if (mobile.equals("")) {
                    Toast.makeText(Singup.this, "Mobile no cannot be empty", Toast.LENGTH_LONG).show();
                } else if (mobile.length() != 10) {
                    Toast.makeText(Singup.this, "Mobile number must be 10 digits", Toast.LENGTH_LONG).show();
                } else if (email.equals("")) {
                    Toast.makeText(Singup.this, "Email cannot be empty", Toast.LENGTH_LONG).show();
                } else if (pass.equals("")) {
                    Toast.makeText(Singup.this, "Password cannot be empty", Toast.LENGTH_LONG).show();
                } else {
                    // The argument order is the contract with PostData, which reads arg[0] to
                    // arg[4] as first, last, mobile, email and password.
                    new ExecuteTask().execute(first, last, mobile, email, pass);
                }
            }
        });
    }

    /**
     * Runs on the AsyncTask's worker thread, so it must not touch views. It reports only through
     * resStatus, msg and UserSingleton.
     */
    public void PostData(String[] arg) {
        try {
            HttpClient client = new DefaultHttpClient();
            // The register endpoint path is appended to the base URL held by UserSingleton.
            HttpPost post = new HttpPost(objUser.getCurl() + "Mobileusers/register");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Sent as a URL-encoded form; these keys are the names the register endpoint reads.
            nameValuePairs.add(new BasicNameValuePair("customer_name", arg[0]));
            nameValuePairs.add(new BasicNameValuePair("last_name", arg[1]));
            nameValuePairs.add(new BasicNameValuePair("mobile", arg[2]));
            nameValuePairs.add(new BasicNameValuePair("email", arg[3]));
            nameValuePairs.add(new BasicNameValuePair("pwd", arg[4]));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(post);
            // Only HTTP 200 bodies are parsed as JSON with "status" and "message". Any other code
            // falls through to the connection-error message and leaves resStatus unchanged.
            if (response.getStatusLine().getStatusCode() == 200) {
                String serverResponse = EntityUtils.toString(response.getEntity());
                Log.d("Singup", "Register response received");
                JSONObject adsJSON = new JSONObject(serverResponse);
                resStatus = adsJSON.getInt("status");
                msg = adsJSON.getString("message");
                // customer_id is read only on success; it becomes the temporary user that
                // Verifyotp sends with the OTP.
                if (resStatus == 1) {
                    objUser.setTmpUser(adsJSON.getString("customer_id"));
                }
            } else {
                msg = "Failled to connect with server";
            }
        } catch (Exception re) {
            System.out.println(re);
            msg = "Failled to connect with server";
        }
    }

    /**
     * Wraps one registration attempt: a modal dialog on the main thread, the POST in the
     * background, then the result handling back on the main thread.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Singup.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Sign up");
            dialog.show();
            // Not cancelable, so the user cannot dismiss the dialog and submit again while a
            // request is in flight.
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... arg) {
            PostData(arg);
            // The result value is unused; the outcome travels through the activity's fields
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            // On success the user moves on to OTP entry and this screen is finished, so Back does
            // not return to the form. On failure the form stays open for another attempt.
            if (resStatus == 1) {
                Intent intent = new Intent(Singup.this, Verifyotp.class);
                intent.putExtra("page", "signup");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(Singup.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
