/*
 * Builds the home page's three tiles. Mobile and loan are gated on a logged-in user; products is
 * open to anyone. Each click reads the user id from UserSingleton at that moment, so a login made
 * after this view was created takes effect without rebuilding the fragment. When nobody is logged
 * in, the click opens Login instead and names the screen that was wanted.
 */
package com.galtavel.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtavel.LoanRequest;
import com.galtavel.Login;
import com.galtavel.MobileActivity;
import com.galtavel.ProductActivity;
import com.galtavel.R;
import com.galtavel.UserSingleton;

public class HomeFragment extends Fragment {

    TextView homeMobile, homeLoan, homeProduct;
    UserSingleton objUser;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        objUser = UserSingleton.getInstance();
        homeMobile = (TextView) root.findViewById(R.id.homeMobile);
        homeLoan = (TextView) root.findViewById(R.id.homeLoan);
        homeProduct = (TextView) root.findViewById(R.id.homeProduct);

        homeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // An empty user id means nobody is logged in; a failed login leaves it "" as
                // AccountTest checks.
                if (objUser.getUid().equals("")) {
                    intent = new Intent(getActivity(), Login.class);
                    // selectScreen tells Login where to go after a successful login; with "Mobile"
                    // that is MobileActivity, as AccountTest.logsIn expects.
                    intent.putExtra("selectScreen", "Mobile");
                } else {
                    intent = new Intent(getActivity(), MobileActivity.class);
                }
                startActivity(intent);
            }
        });
        homeLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (objUser.getUid().equals("")) {
                    intent = new Intent(getActivity(), Login.class);
                    intent.putExtra("selectScreen", "Loan");
                } else {
                    intent = new Intent(getActivity(), LoanRequest.class);
                }
                startActivity(intent);
            }
        });
        homeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Products need no login, so there is no user check on this path.
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                startActivity(intent);
            }
        });
        return root;
    }
}
