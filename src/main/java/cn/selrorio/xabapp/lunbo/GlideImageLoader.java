/*
 * Banner image loader that loads each path into the given ImageView with Picasso and shows
 * icon_error if loading fails. The path must be a String, or the cast throws.
 */
package cn.selrorio.xabapp.lunbo;

import android.content.Context;
import android.widget.ImageView;

import cn.selrorio.xabapp.R;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载(用Picasso)；占位路径"xab"或加载失败时显示icon_error
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Picasso.with(context).load((String) path).error(R.drawable.icon_error).into(imageView);
    }
}
