/*
 * Shows a class's parents as an alphabetically indexed, checkable list built from a JSON string,
 * and reports the ticked entries to the host activity. newInstance stores the JSON in the
 * arguments and onCreate reads it back. onViewCreated runs showUI before showData because showData
 * refreshes the adapter that showUI creates. A letter side bar scrolls the list to the first entry
 * under the touched letter, and tapping a row flips that entry's check flag. The host must
 * implement OnFragmentInteractionListener and call getVisibilityParent to receive the ticked
 * entries.
 */
package com.renrinex.parent.czone.visibility;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.czone.adapter.VisibilitySortAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.view.sidebar.PinyinComparator;
import com.renrinex.parent.view.sidebar.SideBar;
import com.renrinex.parent.view.sidebar.SortModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用于显示选择家长的 fragment
 */
public class CzoneVisibilityParentFragment extends BaseFragment {

    private static final String ARG_JSON = "json";

    @ViewInject(R.id.ryr_member)
    private RecyclerView ryr_member;
    @ViewInject(R.id.tv_member_flag_dialog)
    private AppCompatTextView tv_member_flag_dialog;
    @ViewInject(R.id.sidebar_member)
    private SideBar sidebar_member;

    private String mJson;

    private OnFragmentInteractionListener mListener;

    private VisibilitySortAdapter mVisibilitySortAdapter;
    /**
     * Rows shown by the adapter, which receives this list in showUI. The list belongs to the
     * fragment instance, so it outlives a recreated view.
     */
    private ArrayList<SortModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator = new PinyinComparator();

    public CzoneVisibilityParentFragment() {
    }

    public static CzoneVisibilityParentFragment newInstance(String json) {
        CzoneVisibilityParentFragment fragment = new CzoneVisibilityParentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON, json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJson = getArguments().getString(ARG_JSON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_czone_member, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showUI();
        showData();
    }

    /**
     * 显示数据
     */
    private void showData() {
        // Because the list outlives the view, returning here when it already holds entries stops a
        // recreated view from parsing the JSON again and duplicating rows.
        if (!mSortModelList.isEmpty()) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(mJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is parsed on its own, so an object missing student_parents_name or
                // name_index is skipped while the rest still load.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortModel sortModel = new SortModel();
                    sortModel.setJsonInfo(jsonObject);
                    sortModel.setName(jsonObject.getString("student_parents_name"));
                    // The section letter is the uppercased first character of name_index: "zhang"
                    // gives "Z", while a first character outside A to Z gives "#".
                    String indexString = jsonObject.getString("name_index").
                            substring(0, 1).toUpperCase();
                    if (indexString.matches("[A-Z]")) {
                        sortModel.setLetters(indexString.toUpperCase());
                    } else {
                        sortModel.setLetters("#");
                    }
                    mSortModelList.add(sortModel);
                    // Sorting after every add keeps the list ordered by PinyinComparator at each
                    // step, and the final order is the same as a single sort after the loop.
                    Collections.sort(mSortModelList, mPinyinComparator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mVisibilitySortAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示UI界面
     */
    private void showUI() {
        sidebar_member.setTextView(tv_member_flag_dialog);

        Collections.sort(mSortModelList, mPinyinComparator);

        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_member.setLayoutManager(mLinearLayoutManager);
        ryr_member.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(getContext(), R.color.line_divider)));
        mVisibilitySortAdapter = new VisibilitySortAdapter(mSortModelList);
        ryr_member.setAdapter(mVisibilitySortAdapter);

        sidebar_member.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter is mapped to the position of its first
                // row. A result of -1 means no entry has that letter, so the list stays where it
                // is.
                int position = mVisibilitySortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mVisibilitySortAdapter.setOnItemClickListener(new VisibilitySortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                SortModel sortModel = mSortModelList.get(position);
                // The check flag lives on the SortModel itself, so a selection stays with its
                // entry when the list is re-sorted or the view is rebuilt.
                sortModel.setCheck(!sortModel.isCheck());

                mVisibilitySortAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 触发父集 返回选择了哪个成员
     */
    public void getVisibilityParent() {
        // Collects the ticked entries in current list order and hands them to the host, sending an
        // empty list when nothing is ticked. Nothing is sent while the fragment is detached and
        // mListener is null.
        if (mListener != null) {
            ArrayList<SortModel> chooseMember = new ArrayList<>();
            for (int i = 0; i < mSortModelList.size(); i++) {
                SortModel sortModel = mSortModelList.get(i);
                if (sortModel.isCheck()) {
                    chooseMember.add(sortModel);
                }
            }

            mListener.onVisibilityParentFragmentInteraction(chooseMember);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException, rather than later when results are sent.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity, and
        // getVisibilityParent then does nothing.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the chosen members.
     */
    public interface OnFragmentInteractionListener {
        void onVisibilityParentFragmentInteraction(ArrayList<SortModel> visibilityList);
    }
}
