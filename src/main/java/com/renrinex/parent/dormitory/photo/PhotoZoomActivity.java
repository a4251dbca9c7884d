/*
 * Shows one image in a zoomable PhotoDraweeView: goUI starts the screen with the image address in
 * the "Url" extra, and onCreate reads that extra back and loads it as a Uri.
 */
package com.renrinex.parent.dormitory.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import me.relex.photodraweeview.PhotoDraweeView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_photo_zoom)
public class PhotoZoomActivity extends BaseActivity {

    @ViewInject(R.id.photo_drawee_view)
    private PhotoDraweeView photo_drawee_view;
    private String mUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView(){
        mUrl=getIntent().getStringExtra("Url");
        photo_drawee_view.setPhotoUri(Uri.parse(mUrl));
    }
    /**
     * Callers must use this helper or the same "Url" key, because ShowView reads only that extra.
     */
    public static void goUI(Activity activity,String url){
        Intent intent=new Intent(activity,PhotoZoomActivity.class);
        intent.putExtra("Url",url);
        activity.startActivity(intent);

    }
}
