/*
 * Supplies the pages for the plan tabs: one Fragtopup per title in the singleton's plan-title
 * list, each labelled with its title.
 */
package com.galtavel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PlanDetailsAdapter extends FragmentPagerAdapter {
    UserSingleton objUser;
    ArrayList<String> pTitle;
    public PlanDetailsAdapter(FragmentManager fm) {
        super(fm);
        objUser=UserSingleton.getInstance();
        // The list reference is taken once here, and getCount and getPageTitle both read it.
        pTitle=objUser.getPlanTitle();
    }

    @Override
    public Fragment getItem(int pos) {
        // FragmentPagerAdapter calls this only when it holds no fragment for that position, and
        // the new fragment receives the page index.
        return new Fragtopup(pos);
    }

    @Override
    public int getCount()
    {
        return pTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pTitle.get(position);
    }
}
