/*
 * Main screen: hosts a HomeFragment in fragment_container and a side navigation drawer. Drawer
 * items either swap in a fresh HomeFragment or start other activities, and logout resets the login
 * state. Login state lives in UserSingleton, where an empty user id means logged out. The profile,
 * order and logout items start hidden and are shown by onRestart once a user id is set, for
 * example after coming back from Login. Logout hides them again.
 */
package com.galtavel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.galtavel.ui.home.HomeFragment;

public class Drawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Log tag used only by the drawer open and close callbacks.
     */
    private String TAG="MainActivity";
    private AppBarConfiguration mAppBarConfiguration;
    DrawerLayout drawer;//Layout for navigation drawer
    NavigationView navigationView=null;
    Toolbar toolbar=null;
    Menu navMenu;
    UserSingleton objUser;
    TextView userName,login;
    CircularImageView profileImage;
    ImageView menuImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        objUser = UserSingleton.getInstance();
        drawer = findViewById(R.id.drawer_layout);
        menuImage = findViewById(R.id.drawMenu);
        // The first fragment is committed directly here; later swaps go through setMyFragment.
        HomeFragment planFragment= new HomeFragment();
        FragmentTransaction planTransaction = getSupportFragmentManager().beginTransaction();
        planTransaction.replace(R.id.fragment_container,planFragment);
        planTransaction.commit();
        navigationView=findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        navMenu = navigationView.getMenu();
        // These three items are only for logged-in users: hidden here, shown in onRestart when a
        // user id exists, and hidden again on logout.
        navMenu.findItem(R.id.nav_logout).setVisible(false);
        navMenu.findItem(R.id.nav_profile).setVisible(false);
        navMenu.findItem(R.id.nav_order).setVisible(false);
        userName = headerView.findViewById(R.id.textUsername);
        profileImage = headerView.findViewById(R.id.profileImage);

        // The header name doubles as the login entry. Tapping it always closes the drawer, and it
        // opens Login only while the user id is empty.
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                if (objUser.getUid().equals("")) {
                    Intent intent = new Intent(Drawer.this, Login.class);
                    intent.putExtra("selectScreen","");
                    startActivity(intent);
                }
            }
        });
        // The custom menu image opens the drawer from the start edge.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        navigationView.setNavigationItemSelectedListener(this);
        // The listener only logs opens and closes; the state-change and slide callbacks do
        // nothing.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i(TAG, "onDrawerOpened");
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                Log.i(TAG, "onDrawerClosed");
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawer, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings action is consumed here without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Home replaces the container's fragment, profile and order start their own activities,
        // and offer, promo, settings and support all open MaintainActivity. After any item the
        // drawer is closed and true is returned so the item is treated as handled.
        switch (item.getItemId()) {
            case R.id.nav_home:
                HomeFragment planFragment= new HomeFragment();
                setMyFragment(planFragment);
                break;
                case R.id.nav_profile:
                    Intent intent = new Intent(this,ProfileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.nav_order:
                    Intent oderIntent = new Intent(this,OrderlistActivity.class);
                    startActivity(oderIntent);
                    break;
            case R.id.nav_offer:
                Intent offerIntent = new Intent(this,MaintainActivity.class);
                startActivity(offerIntent);
                break;
            case R.id.nav_promo:
                Intent promoIntent = new Intent(this,MaintainActivity.class);
                startActivity(promoIntent);
                break;
            case R.id.nav_setting:
                Intent setIntent = new Intent(this,MaintainActivity.class);
                startActivity(setIntent);
                break;
            case R.id.nav_support:
                Intent supportIntent = new Intent(this,MaintainActivity.class);
                startActivity(supportIntent);
                break;
            case R.id.nav_logout:
                // Clearing the user id is what marks the session as logged out for the header tap
                // and onRestart checks; the header label goes back to "Login".
                objUser.setUname("");
                objUser.setUid("");
                objUser.setImgUrl("");
                userName.setText("Login");
                navMenu.findItem(R.id.nav_logout).setVisible(false);
                navMenu.findItem(R.id.nav_profile).setVisible(false);
                navMenu.findItem(R.id.nav_order).setVisible(false);
                break;
        }
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Replaces whatever fragment is in the container without adding to the back stack, so Back
     * does not return to the previous fragment.
     */
    private void setMyFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Log.d("murugan","get fragment");
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs when the activity returns to the foreground; with a user id present it shows the
        // name, image and member-only items.
        if (!objUser.getUid().equals("")) {
            Log.d("imageurl",objUser.getImgUrl());
            userName.setText(objUser.getUname());
            navMenu.findItem(R.id.nav_logout).setVisible(true);
            navMenu.findItem(R.id.nav_profile).setVisible(true);
            navMenu.findItem(R.id.nav_order).setVisible(true);
            Picasso.with(this).load(objUser.getImgUrl()).into(profileImage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise does the normal back behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
