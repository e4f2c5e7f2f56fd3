package cn.selrorio.xabapp.util;

import android.content.Context;

import antelope.app.BaseApplicationImpl;

public class UIUtlis {

	public static Context getContext(){

		return BaseApplicationImpl.getContext();
	}

}
