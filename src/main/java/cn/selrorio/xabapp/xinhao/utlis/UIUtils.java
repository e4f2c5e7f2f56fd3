package cn.selrorio.xabapp.xinhao.utlis;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import antelope.app.BaseApplicationImpl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIUtils {

    public static Context getContext(){

        return BaseApplicationImpl.getContext();
    }



    public static View getView(int ID){

        return View.inflate(getContext(),ID,null);
    }

    public static int  getWeiSize(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int  getHeiSize(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 传入毫秒数和时间格式
     * @param hasms 毫秒数
     * @param format 时间格式
     */
    public static String setTime(long hasms,String format){

        Date date = new Date(hasms) ;
        SimpleDateFormat sdf  =  new SimpleDateFormat (format == null?"yyyy-MM-dd HH:mm:ss" : format);

        return sdf.format(date);
    }




}
