/*
 * Lets a logged-in user change their password. Button taps first check the three text fields on
 * the UI thread; only when they pass does an ExecuteTask send the old and new password, with the
 * user id, to the server from a background thread. PostData writes its outcome into the fields
 * resStatus and msg, and onPostExecute reads them back on the UI thread to decide between success
 * and an error toast. UserSingleton supplies the base URL, user id, display name and image URL
 * shared with the other screens.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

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

public class ChangeActivity extends AppCompatActivity {

    UserSingleton objUser;
    EditText opass,npass,cpass;
    TextView profileName;
    CircularImageView changeProfle;

    ImageView mobBack;
    /**
     * Set only by PostData from the server's JSON "status"; onPostExecute treats 1 as success and
     * any other value as failure, so the starting 0 counts as failure.
     */
    int resStatus = 0;
    /**
     * Fallback text only: every path through PostData (parsed reply, non-200 status or exception)
     * overwrites it before onPostExecute shows it.
     */
    String msg = "Invalid Access";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        objUser = UserSingleton.getInstance();
        opass = findViewById(R.id.txtOldPassword);
        npass = findViewById(R.id.txtNewPassword);
        cpass = findViewById(R.id.txtConfirmPassword);
        profileName = findViewById(R.id.profileName);
        changeProfle = findViewById(R.id.changeProfle);
        // Sets the border colour of the circular profile image; the image itself is loaded at the
        // end of onCreate.
        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        Button buttonSubmit = findViewById(R.id.changeSave);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so each tap shows one toast;
                // e.g. old "a", new "b", confirm "c" passes the empty checks and fails only the
                // match check.
                String old = opass.getText().toString();
                String _new = npass.getText().toString();
                String conf = cpass.getText().toString();
                if (old.equals("")) {
                    Toast.makeText(ChangeActivity.this, "Old password cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (_new.equals("")) {
                    Toast.makeText(ChangeActivity.this, "New password cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (conf.equals("")) {
                    Toast.makeText(ChangeActivity.this, "Confirm password cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (!conf.equals(_new)) {
                    Toast.makeText(ChangeActivity.this, "New password and Confirm password should be match", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh task is created per tap because an AsyncTask instance can be
                    // executed only once; old goes in at index 0 and new at index 1, the positions
                    // PostData reads.
                    ExecuteTask task = new ExecuteTask();
                    task.execute(old, _new);
                }
            }
        });
        mobBack = findViewById(R.id.mobBack);
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Fills the header from the singleton, which holds the logged-in user's name and image
        // URL.
        profileName.setText(objUser.getUname());
        Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);
    }


    /**
     * Runs on the task's worker thread. It posts customer_id, opwd and npwd as a URL-encoded form
     * and, on HTTP 200, parses the body as JSON into resStatus and msg. A non-200 status or any
     * exception, including a JSON reply missing "status" or "message", sets msg to the
     * connection-failure text. In those cases resStatus keeps its earlier value.
     */
    public void PostData(String[] valueE) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // The path is appended straight onto the singleton's base URL, with no separator added
            // here.
            HttpPost httppost = new HttpPost(objUser.getCurl() + "Mobileusers/changePwd");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("customer_id", objUser.getUid()));
            nameValuePairs.add(new BasicNameValuePair("opwd", valueE[0]));
            nameValuePairs.add(new BasicNameValuePair("npwd", valueE[1]));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String resData = EntityUtils.toString(response.getEntity());
                Log.d("murugan", resData);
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

    @Override
    public void onRestart() {
        super.onRestart();
        // Repeats the header refresh when the screen comes back, but only while the user id is
        // non-empty, the same test the drawer uses for "logged in".
        if (!objUser.getUid().equals("")) {
            profileName.setText(objUser.getUname());
            Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);
        }
    }

    /**
     * Shows a progress dialog on the UI thread, does the request on a worker thread, then reports
     * back on the UI thread. The result travels through the activity's fields, not the String
     * result, which is always null.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {


        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ChangeActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Connecting server");
            dialog.show();
            // Keeps the user from dismissing the dialog while the request is still running.
            dialog.setCancelable(false);
            Log.d("status", "before execute ");
        }


        protected String doInBackground(String... values) {
            Log.d("status", "on progress");
            PostData(values);
            return null;
        }

        protected void onPostExecute(String result) {
            // Removes the dialog before the outcome is shown, in both branches.
            dialog.cancel();
            if (resStatus == 1) {
                // On success the fields are cleared and the screen is closed, returning to
                // whatever started it.
                npass.setText("");
                opass.setText("");
                cpass.setText("");
                Toast.makeText(ChangeActivity.this, "Your password has been changed successfully", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ChangeActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }


    }
}
