/*
 * Shows one folder of a file cabinet. It reads a folder id and a breadcrumb path from its launch
 * extras, asks the server for that folder's subfolders and files, and shows them in one list with
 * the folders first. Tapping a subfolder starts another instance of this activity for result, with
 * the path one name longer, so there is one instance per level. Tapping an earlier breadcrumb
 * finishes this instance with the crumb's index as the result code. Each parent passes that result
 * up until it reaches the level that owns the crumb.
 */
package com.renrinex.parent.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.file.adapter.FileListAdapter;
import com.renrinex.parent.file.adapter.FolderAdapter;
import com.renrinex.parent.file.holder.FileHolder;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_file_list)
public class FileListActivity extends BaseActivity {
    private String TAG = FileListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.ryr_folder)
    private RecyclerView ryr_folder;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_file)
    private RecyclerView ryr_file;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    private FileListAdapter mFileListAdapter;
    private FolderAdapter mFolderAdapter;
    /**
     * Rows for the file list. FileListAdapter is given this same list object, so GetFileList only
     * appends rows and then notifies the adapter.
     */
    private ArrayList<FileHolder> mFileList = new ArrayList<FileHolder>();
    /**
     * Id of the folder shown here, taken from the "FolderId" extra and sent to the server as
     * folder_id.
     */
    private String FolderId = "";
    /**
     * Breadcrumb names from the root down to this folder. Its size is this instance's depth, which
     * the result-code checks compare against.
     */
    private ArrayList<String> mFolderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        GetFileList();
    }

    @Event(value = {R.id.lin_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {
        // Both extras are expected from the launching intent, and nothing here falls back to a
        // default.
        Bundle intent = getIntent().getExtras();
        FolderId = intent.getString("FolderId");
        mFolderList = intent.getStringArrayList("FolderList");
        tv_bar_title.setText("文件柜");

        LinearLayoutManager mLinearLayoutManager1 = new LinearLayoutManager(FileListActivity.this);
        mLinearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        ryr_folder.setLayoutManager(mLinearLayoutManager1);
        ryr_folder.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mFolderAdapter = new FolderAdapter(mFolderList);
        ryr_folder.setAdapter(mFolderAdapter);
        // Crumb taps. The last crumb is this folder itself, so only earlier crumbs do anything.
        mFolderAdapter.setOnItemClickListener(new FolderAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // With a path of three names, positions 0 and 1 finish this screen and position 2
                // is ignored.
                if (mFolderList.size() != position + 1) {
                    Intent intent = new Intent();
                    // The "Back" extra only makes data non-null, which the parent's
                    // onActivityResult uses to tell a crumb jump from a plain back press.
                    intent.putExtra("Back", "No");
                    // The crumb index travels as the result code; for example, index 0 asks every
                    // level above the root to close.
                    setResult(position, intent);
                    finish();
                }
            }
        });

        // A pull-to-refresh header and a loading footer are set up, but both gestures are switched
        // off below, so the list loads only once, from onCreate.
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        ryr_file.setLayoutManager(mLinearLayoutManager);
        ryr_file.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mFileListAdapter = new FileListAdapter(mFileList);
        ryr_file.setAdapter(mFileListAdapter);
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        mFileListAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onClickFolder(String FolderId,String name) {
                Bundle bundle = new Bundle();
                bundle.putString("FolderId", FolderId);
                // The child gets a copy of the path plus the tapped folder's name, so this
                // screen's own breadcrumb list stays unchanged.
                ArrayList<String> list = new ArrayList<>();
                list.addAll(mFolderList);
                list.add(name + ">");
                bundle.putStringArrayList("FolderList", list);
                Intent intent = new Intent(FileListActivity.this, FileListActivity.class).putExtras(bundle);
                // Request code 0 is the one onActivityResult listens for.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onClickFile(String Url) {
                // An empty URL marks a file the server reported as not viewable (isView not 1), so
                // a toast is shown instead of opening the web page.
                if (Url.equals("")) {
                    Toast.makeText(FileListActivity.this, "该文件类型不支持预览", Toast.LENGTH_SHORT).show();
                } else {
                    WebActivity.goUI(FileListActivity.this, Url);
                }
            }
        });
    }

    /**
     * Posts the folder id to the GetFileList service and turns info.folder_list and info.file_list
     * into rows. Folders get type 0 and files type 1, which match the adapter's view types.
     */
    private void GetFileList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("service", "File_FileShow.GetFileList");
        map.put("folder_id", String.valueOf(FolderId));
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, map,
                new NetUtils.NetCallBackListener() {

                    @Override
                    public void onSuccess(Object t) {
                        try {
                            // A missing key or a wrong type throws JSONException, which stops
                            // parsing and is only printed.
                            JSONObject obj = new JSONObject(t.toString());
                            JSONObject jsonObj = obj.getJSONObject("info");
                            JSONArray folderArray = jsonObj.getJSONArray("folder_list");
                            JSONArray fileArray = jsonObj.getJSONArray("file_list");
                            for (int i = 0; i < folderArray.length(); i++) {
                                JSONObject rowobj = folderArray.getJSONObject(i);
                                FileHolder mFileHolder = new FileHolder();
                                mFileHolder.setFileType(0);
                                mFileHolder.setFileId(rowobj.getString("id"));
                                mFileHolder.setFileName(rowobj.getString("folder_name"));
                                mFileHolder.setFileLogo(rowobj.getString("data_logo"));
                                mFileList.add(mFileHolder);
                            }

                            for (int i = 0; i < fileArray.length(); i++) {
                                JSONObject rowobj = fileArray.getJSONObject(i);
                                FileHolder mFileHolder = new FileHolder();
                                mFileHolder.setFileType(1);
                                mFileHolder.setFileId(rowobj.getString("file_id"));
                                mFileHolder.setFileName(rowobj.getString("file_name"));
                                mFileHolder.setFileLogo(rowobj.getString("data_logo"));
                                mFileHolder.setFileUpdateTime(rowobj.getString("update_time"));
                                mFileHolder.setFileSize(rowobj.getString("file_size"));
                                // open_url is read only when isView equals 1; otherwise an empty
                                // URL is stored.
                                if (rowobj.getInt("isView") == 1) {
                                    mFileHolder.setFileUrl(rowobj.getString("open_url"));
                                } else {
                                    mFileHolder.setFileUrl("");
                                }
                                mFileList.add(mFileHolder);
                            }
                            // The empty-state view shows only when both arrays were empty.
                            if (mFileList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mFileListAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        // The error message from NetUtils is shown as a toast, and the list is
                        // left as it was.
                        Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Refreshes the list again when NetUtils reports that the request has
                        // finished.
                        mFileListAdapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // If this level owns the crumb (path size p + 1), it stays open; otherwise it forwards
            // the same result and closes. With crumbs [root, A>, B>] and index 0, the size-3 level
            // finishes itself, the size-2 level forwards and closes, and the size-1 root stays.
            if (mFolderList.size() != resultCode + 1) {
                // A plain back press returns result code 0 with no data, the same code as crumb 0.
                // The null check keeps a back press from closing the levels above.
                if (data != null) {
                    setResult(resultCode, data);
                    finish();
                }
            }
        }

    }
}
