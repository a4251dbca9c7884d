// Stand-in for PhotoPicker's previewer screen (not served by any registry): shows the given paths or URLs one at a time in a ViewPager.
package me.iwf.photopicker;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {
    private ArrayList<String> photos;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (photos == null) photos = new ArrayList<>();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(PhotoPagerActivity.this);
                // Each page is a plain Fresco view fitted inside the screen, so this stub offers
                // no pinch zoom, unlike PhotoPicker's previewer, which shows each page in a
                // zoomable photo view.
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                String path = photos.get(position);
                Uri uri = Uri.parse(path);
                image.setImageURI(uri.getScheme() == null ? Uri.fromFile(new File(path)) : uri);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        root.addView(pager);
        index = new TextView(this);
        index.setTextColor(Color.WHITE);
        index.setTextSize(16);
        index.setPadding(0, 24, 0, 0);
        root.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        pager.setCurrentItem(current);
        showIndex(current);
    }

    private void showIndex(int position) {
        index.setText(photos.isEmpty() ? "" : (position + 1) + "/" + photos.size());
    }
}
