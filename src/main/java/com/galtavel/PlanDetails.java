/*
 * Shows a tab strip over swipeable pages, one page per plan title held in UserSingleton, by giving
 * the ViewPager a PlanDetailsAdapter and linking the TabLayout to the pager.
 */
package com.galtavel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class PlanDetails extends AppCompatActivity {
    PlanDetailsAdapter viewPagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_details);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagerAdapter = new PlanDetailsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Must run after setAdapter, since the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
