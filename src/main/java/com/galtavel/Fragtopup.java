/*
 * Shows one list of plans taken from JSON already held in UserSingleton. lineIndex chooses which
 * JSONArray of getPlanDetail() to show, and each entry becomes a PrePlan displayed through
 * CustomAdapter. Tapping a row copies that plan's id, amount, description and validity into the
 * singleton, then starts PrepaidPayment.
 */
package com.galtavel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragtopup extends Fragment {

    int lineIndex = 0;
    ListView list;
    UserSingleton objUser;
    ArrayList<PrePlan> arrayList;

    public Fragtopup(){
    }

    /**
     * The index is also stored in the arguments so it survives the framework re-creating the
     * fragment through the no-argument constructor.
     */
    public Fragtopup(int selectIndex){
        lineIndex = selectIndex;
        Bundle args = new Bundle();
        args.putInt("lineIndex", selectIndex);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_list, container, false);
        // The index is always re-read from the arguments, which is the copy that survives
        // re-creation.
        lineIndex = getArguments().getInt("lineIndex");
        objUser = UserSingleton.getInstance();
        arrayList = new ArrayList<>();
        list = view.findViewById(R.id.planList);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position lines up with arrayList because the adapter is built from that same
                // list in the same order.
                PrePlan plan = arrayList.get(position);
                objUser.setPlanId(plan.planid);
                objUser.setpAmount(plan.planAmount);
                objUser.setpDesc(plan.desc);
                objUser.setpVal(plan.valitity);
                Intent intent = new Intent(getActivity(),PrepaidPayment.class);
                startActivity(intent);
            }
        });
        try{
            // For example, lineIndex 1 selects the second JSONArray; its entries must have an
            // integer fetch_id and string description, amount and validity.
            JSONArray planJson = objUser.getPlanDetail().get(lineIndex);
            // Empties the list before it is refilled.
            arrayList.removeAll(arrayList);
            for(int i=0;i< planJson.length();i++){
                JSONObject planObj = planJson.getJSONObject(i);
                arrayList.add(new PrePlan(planObj.getInt("fetch_id"),planObj.getString("description"),
                        planObj.getString("amount"),planObj.getString("validity")));
            }
            CustomAdapter adapter = new CustomAdapter(getActivity(),arrayList);
            list.setAdapter(adapter);
        }catch (Exception e){
        }
        return view;
    }
}
