/*
 * Hosts a RecyclerView of dormitory rooms built on DormitoryNoAdapter and opens
 * DormitoryDetailsActivity for a tapped room. The fragment owns mList and gives that same instance
 * to the adapter. GetList refreshes the screen by clearing and refilling that list in place, then
 * notifying the adapter. GetList must run only after onViewCreated has called ShowView, because
 * the adapter is created there.
 */
package com.renrinex.parent.dormitory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.dormitory.DormitoryDetailsActivity;
import com.renrinex.parent.dormitory.adapter.DormitoryNoAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 宿舍
 */
public class DormitoryNoFragment extends BaseFragment {

    /**
     * Shared with the adapter; it is only ever cleared and refilled, never reassigned, so the
     * adapter keeps reading the current rows.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    private int mType = 0;

    private DormitoryNoAdapter mDormitoryNoAdapter;
    @ViewInject(R.id.recycler_no)
    private RecyclerView recycler_no;

    public static DormitoryNoFragment newInstance() {
        DormitoryNoFragment fragment = new DormitoryNoFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dormitory_no, container, false);
        // Fills recycler_no from the inflated layout; ShowView relies on it being set.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ShowView();
    }

    private void ShowView() {
        recycler_no.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_no.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        // The adapter receives this fragment's own mList, which is what lets GetList update rows
        // in place.
        mDormitoryNoAdapter = new DormitoryNoAdapter(mList, getContext());
        recycler_no.setAdapter(mDormitoryNoAdapter);

        mDormitoryNoAdapter.setOnItemClickListener(new DormitoryNoAdapter.OnItemClickListener() {
            @Override
            public void onClick(JSONObject json) {
                try {
                    // Passes the row's id, select_date and data_type as RoomNumber, SelectTime and
                    // DormitoryType; a missing key makes getString throw, and the activity is not
                    // started.
                    Bundle bundle = new Bundle();
                    bundle.putString("RoomNumber", json.getString("id"));
                    bundle.putString("SelectTime", json.getString("select_date"));

                    bundle.putString("DormitoryType", json.getString("data_type"));
                    startActivity(new Intent(getContext(), DormitoryDetailsActivity.class).putExtras(bundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Clearing before copying makes each call replace the rows, not add to them: a call with 3
     * rows after one with 5 leaves 3.
     */
    public void GetList(int mType, ArrayList<JSONObject> mList) {
        this.mType = mType;
        this.mList.clear();
        this.mList.addAll(mList);
        // The adapter was built on this.mList, so one notify redraws it with the copied rows.
        mDormitoryNoAdapter.notifyDataSetChanged();
    }

}
