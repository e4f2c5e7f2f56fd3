/*
 * Shows the current account's avatar from a PNG under xab/userImage on external storage, named
 * after the account saved in the "share" preferences. If there is none, it shows default_avatar.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import cn.selrorio.xabapp.R;

/**
 * 用户头像：显示当前账号保存在本地的头像（Mine下载的），没有时显示默认头像。
 */
public class UserUtils {

    public static void setCurrentUserAvatar(Context context, ImageView imageView) {
        String account = context.getSharedPreferences("share", Context.MODE_PRIVATE).getString("currentAccount", null);
        File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/xab/userImage/" + account + ".png");
        // With no saved account the path ends in "null.png", so the account is checked as well as
        // the file.
        if (account != null && f.exists()) {
            Picasso.with(context).load(f).placeholder(R.drawable.default_avatar).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_avatar);
        }
    }
}
