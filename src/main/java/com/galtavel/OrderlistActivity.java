/*
 * Shows the signed-in user's order list and opens one order's details when a row is tapped.
 * onCreate fills the header from UserSingleton, wires the back and row-click listeners, then
 * starts ExecuteTask. Its doInBackground calls PostData, which fetches the list over HTTP GET and
 * refills arrayList and resStatus. onPostExecute then binds arrayList to the ListView or, when
 * resStatus is 0, clears the list and shows a toast. A tap stores the chosen order's id in the
 * singleton, and OrderviewActivity reads it when it starts.
 */
package com.galtavel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderlistActivity extends AppCompatActivity {
    ListView list;
    ImageView mobBack;
    CircularImageView changeProfle;
    TextView profileName;
    /**
     * Rows filled off the main thread by PostData and bound to an adapter only in onPostExecute,
     * so click positions index straight into this list.
     */
    ArrayList<OrderData> arrayList;
    /**
     * Number of orders the server reported. It stays 0 when the request fails, returns a non-200
     * code or a status other than 1, and onPostExecute then shows the empty-state toast.
     */
    int resStatus=0;
    String msg="";
    UserSingleton objUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        objUser=UserSingleton.getInstance();
        mobBack=findViewById(R.id.mobBack);
        profileName=(TextView)findViewById(R.id.profileName);
        changeProfle=(CircularImageView) findViewById(R.id.changeProfle);
        changeProfle.setBorderColor(Color.parseColor("#0B6FB5"));
        mobBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        arrayList=new ArrayList<>();
        list=(ListView)findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id goes through the shared UserSingleton rather than the Intent, so it must
                // be set before startActivity for the next screen to load the right order.
                OrderData obj=arrayList.get(position);
                objUser.setOrderid(obj.orderId+"");
                Intent it=new Intent(OrderlistActivity.this,OrderviewActivity.class);
                startActivity(it);

            }
        });
        profileName.setText(objUser.getUname());
        Picasso.with(this).load(objUser.getImgUrl()).into(changeProfle);


        // Loading starts only after the views and arrayList exist, because PostData and
        // onPostExecute both use them.
        ExecuteTask task=new ExecuteTask();
        task.execute();
    }
    /**
     * Runs on the AsyncTask worker thread, and the values argument is not read. Any exception is
     * caught and printed, leaving arrayList and resStatus as they stood at that point.
     */
    public void PostData(String[] values) {

        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Endpoint is the singleton's base URL plus the user id as a path segment, e.g. base +
            // "Apirecharge/getOrderList/" + "42".
            String url = objUser.getCurl()+"Apirecharge/getOrderList/"+objUser.getUid();
            HttpGet httpget = new HttpGet(url);
            Log.d("Url :",url);

            HttpResponse response = httpclient.execute(httpget);
            final int statuscode = response.getStatusLine().getStatusCode();
            if (statuscode == HttpStatus.SC_OK) {

                String serverResponse = EntityUtils.toString(response.getEntity());
                Log.d("res", serverResponse);
                JSONObject json=new JSONObject(serverResponse);
                // Emptied before the status check, so a reply whose status is not 1 yields an
                // empty list rather than rows from an earlier load.
                arrayList.removeAll(arrayList);

                if(json.getInt("status")==1) {
                    JSONArray jsonarray = json.getJSONArray("data");
                    // Set from the array length before any row is parsed; an array of 3 entries
                    // gives resStatus 3 and, when every row parses, three OrderData rows.
                    resStatus=jsonarray.length();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // The displayed name joins the name and recharge_type fields with a single
                        // space.
                        String bname = jsonobject.getString("name") + " " + jsonobject.getString("recharge_type");
                        String mobile = jsonobject.getString("mobile");
                        int rechargeID = jsonobject.getInt("recharge_id");
                        String amount = jsonobject.getString("amount");
                        int status = jsonobject.getInt("status");
                        arrayList.add(new OrderData(bname,mobile,rechargeID,amount,status));
                    }
                }

            }
        }catch(Exception ex){
            System.out.println(ex);
        }

    }


    /**
     * Wraps PostData with a blocking progress dialog; the String result is always null and is not
     * used.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(OrderlistActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Connecting server");
            dialog.show();
            // Made non-cancelable so the user cannot dismiss it while the request runs;
            // onPostExecute closes it.
            dialog.setCancelable(false);
            Log.d("status", "before execute ");


        }

        @Override
        protected String doInBackground(String... values) {
            Log.d("status", "on progress");
            PostData(values);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            Log.d("status", "after execute");
            // Runs on the main thread after PostData returns, so the adapter is built from the
            // finished list.
            if (resStatus>0){
              MyListAdapter adapter=new MyListAdapter(OrderlistActivity.this,arrayList);
                list.setAdapter(adapter);
            }
            else{
                // Removing the adapter clears rows from any earlier load before the toast appears.
                list.setAdapter(null);
                Toast.makeText(OrderlistActivity.this,"Record not found",Toast.LENGTH_LONG).show();
            }

        }
    }
}
