/*
 * One carousel slide: HomeImageView shows the bitmap, else the drawable, else it loads the url,
 * with the title as the caption.
 */
package cn.selrorio.xabapp.lunbo.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageViewBean {
    public Bitmap bitmap;
    public Drawable drawable;
    public String url = null;
    public String title = "";

}
