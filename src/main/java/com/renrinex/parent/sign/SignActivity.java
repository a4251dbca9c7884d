/*
 * Captures a handwritten signature and saves it as a JPEG under external storage, then returns the
 * file path to the caller in the result extra "Sign". The pad's signed and cleared callbacks set
 * two flags. The save button checks those flags and, only when a signature is present, flattens
 * the bitmap onto white, writes it, sets RESULT_OK and finishes.
 */
package com.renrinex.parent.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity {
    private String TAG = SignActivity.class.getName();
    @ViewInject(R.id.signature_pad)
    private SignaturePad signature_pad;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    /**
     * The two flags are always set and cleared together by the pad listener, and saving needs both
     * to be true.
     */
    private boolean mSaveButton = false;
    private boolean mClearButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("来访签名");
        //设置签名监听
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Fires once strokes are on the pad. From this point a save writes the image
                // instead of showing the prompt toast.
                mSaveButton = true;
                mClearButton = true;
            }

            @Override
            public void onClear() {
                mSaveButton = false;
                mClearButton = false;
            }
        });
    }

    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.btn_signature_clear, type = View.OnClickListener.class)
    private void onClickSignClear(View view) {
        signature_pad.clear();
    }

    @Event(value = R.id.btn_signature_save, type = View.OnClickListener.class)
    private void onClickSignSave(View view) {
        if (mSaveButton && mClearButton) {
            Bitmap mSignBitmap = signature_pad.getSignatureBitmap();
            // Reuses the launching intent as the result, so its original extras go back to the
            // caller together with "Sign".
            Intent mIntent = getIntent();
            Bundle mbundle = new Bundle();
            // If writing the file fails, "Sign" holds an empty string but the result is still
            // RESULT_OK, so the caller has to check for an empty path.
            mbundle.putString("Sign", SaveDign(mSignBitmap));
            mIntent.putExtras(mbundle);
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            Toast.makeText(this, "在画板上写入您的姓名", Toast.LENGTH_SHORT).show();
        }
    }

    private String SaveDign(Bitmap mSignBitmap) {
        // Saves into a SignPhoto folder at the root of external storage. The mkdirs result is
        // ignored, and if the folder already exists nothing changes.
        File photoDir = new File(Environment.getExternalStorageDirectory(), "SignPhoto");
        photoDir.mkdirs();
        // Naming the file after the current millisecond time keeps successive saves from
        // overwriting each other.
        File photo = new File(photoDir, String.format("Sign_%d.jpg", System.currentTimeMillis()));
        // JPEG has no alpha channel. The signature is therefore drawn onto an opaque white bitmap
        // first, so transparent areas do not come out black.
        Bitmap mbit = Bitmap.createBitmap(mSignBitmap.getWidth(), mSignBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mcanvas = new Canvas(mbit);
        mcanvas.drawColor(Color.WHITE);
        mcanvas.drawBitmap(mSignBitmap, (float) 0.0, (float) 0.0, null);
        OutputStream stream;
        try {
            stream = new FileOutputStream(photo);
            // Quality 80 of 100 keeps a legible signature in a smaller file.
            mbit.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String mSign = "";
        // Returns the absolute path only if a regular file now exists there. Otherwise the empty
        // string is returned.
        if (photo.exists() && photo.isFile()) {
            mSign = photo.getAbsolutePath();
        }
        return mSign;
    }
}
