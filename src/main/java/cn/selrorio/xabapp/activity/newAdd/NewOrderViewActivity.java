/*
 * Shows the user's orders in a list filtered by one of three tabs, fetching each tab from the
 * order endpoint with the token kept in shared preferences. doOnCreate binds the views, builds a
 * base URL ending in "&type=", highlights the first tab and loads type "0"; each tab click stores
 * its type in selectedType and reloads only when its indicator was hidden. selectedType is shared
 * state: a response is applied only while its URL still equals the base URL plus the current type,
 * and the refreshes after a cancel or after the pay screen reuse it. Tapping a row fetches user
 * info and then opens NewOrderPayActivity with the order's fields, while each row's cancel button
 * asks for confirmation, calls the cancel endpoint and reloads.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.MyOrderCallBack;
import cn.selrorio.xabapp.activity.newBean.MyOrderData;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderViewActivity extends IphoneTitleBarActivity{
	private RelativeLayout all;
	private RelativeLayout noPay;
	private RelativeLayout payed;
	private TextView tishi;
	private TextView tvall;
	private TextView tvNoPay;
	private TextView tvPayed;
	private LinearLayout llanim;
	private ImageView anim;
	private ListView order;
	/**
	 * Value sent as the "type" query parameter: "0" for the all tab, "-1" for the noPay tab, "1"
	 * for the payed tab; responses are checked against it when they arrive.
	 */
	private String selectedType="0";
	private View v1;
	private View v2;
	private View v3;
	private String currtoken;
	private String url;
	/**
	 * Orders from the latest accepted response; the adapter and the row click listener both index
	 * into it, and it is replaced together with a new adapter.
	 */
	private List<MyOrderData.ResultBean.OrderinfoBean>  orderList;
	/**
	 * Shared between requestData and IAdapter.getView so either one can stop the same animation.
	 */
	private AnimationDrawable drawable;
	private String usertype1;

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_view_order);
		setTitle("我的订单");

		//获取控件
		initView();
		currtoken = getSharedPreferences("share", MODE_PRIVATE).getString("currentToken", "");
		usertype1 = getSharedPreferences("share", MODE_PRIVATE).getString("usertype1", "");

		// The type is appended per request, so with selectedType "-1" the URL ends in "&type=-1";
		// this exact string is also what stale responses are compared with.
		url=URLConsts.URL_SUB_GETORDER+"?token="+currtoken+"&type=";

		//默认第一个显示
		tvall.setTextColor(Color.parseColor("#ffa200"));
		v1.setVisibility(View.VISIBLE);

		rgSetListener();
		lvSetListener();

		requestData(url+selectedType);
		return true;
	}

	//切换显示
	private void rgSetListener() {
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedType="0";
				// The new type is stored before the request so the response check matches, and a
				// click on the already selected tab, whose indicator is visible, sends no request.
				if (v1.getVisibility()==View.INVISIBLE){
					requestData(url+"0");
				}
				tvall.setTextColor(Color.parseColor("#ffa200"));
				v1.setVisibility(View.VISIBLE);
				tvNoPay.setTextColor(Color.parseColor("#505050"));
				v2.setVisibility(View.INVISIBLE);
				tvPayed.setTextColor(Color.parseColor("#505050"));
				v3.setVisibility(View.INVISIBLE);
			}
		});
		noPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedType="-1";
				// Same pattern as the first tab: only switching to this tab triggers a request.
				if (v2.getVisibility()==View.INVISIBLE){
					requestData(url+"-1");
				}
				tvNoPay.setTextColor(Color.parseColor("#ffa200"));
				v2.setVisibility(View.VISIBLE);
				tvall.setTextColor(Color.parseColor("#505050"));
				v1.setVisibility(View.INVISIBLE);
				tvPayed.setTextColor(Color.parseColor("#505050"));
				v3.setVisibility(View.INVISIBLE);
			}
		});
		payed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedType="1";
				if (v3.getVisibility()==View.INVISIBLE){
					requestData(url+"1");
				}
				tvPayed.setTextColor(Color.parseColor("#ffa200"));
				v3.setVisibility(View.VISIBLE);
				tvall.setTextColor(Color.parseColor("#505050"));
				v1.setVisibility(View.INVISIBLE);
				tvNoPay.setTextColor(Color.parseColor("#505050"));
				v2.setVisibility(View.INVISIBLE);
			}
		});
	}

	//加载数据
	private void requestData(final String url) {
		//开启加载动画
		drawable= (AnimationDrawable) anim.getDrawable();
		// The loading animation runs until a row is bound in getView, an empty result arrives or the
		// request fails.
		drawable.start();
		llanim.setVisibility(View.VISIBLE);
		try {
			OkHttpUtils.get().url(url).build().execute(new MyOrderCallBack() {
				@Override
				public void onError(Call call, Exception e, int id) {
					// A failed request clears the loading state but leaves the list and the hint
					// as they were.
					drawable.stop();
					llanim.setVisibility(View.GONE);
					Toast.makeText(NewOrderViewActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(MyOrderData response, int id) {
					// The answer for a tab that is no longer selected is dropped.
					if (!url.equals(NewOrderViewActivity.this.url+selectedType)){
						return;
					}
					// With zero orders getView never runs, so the animation is stopped here; a
					// non-empty list leaves that to the first bound row.
					if (response.getResult().getOrderinfo().size()<1){
						tishi.setVisibility(View.VISIBLE);
						drawable.stop();
						llanim.setVisibility(View.GONE);
					}else {
						tishi.setVisibility(View.GONE);
					}
					orderList=response.getResult().getOrderinfo();
					// A new adapter replaces the rows of the previous tab.
					order.setAdapter(new IAdapter());
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//条目点击事件
	private void lvSetListener() {
		order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The tapped order is read by position; the pay screen opens only after the
				// user-info request succeeds, and that raw body is passed on as "userInfo".
				final MyOrderData.ResultBean.OrderinfoBean orderListBean = orderList.get(i);
				String url = URLConsts.URL_SUB_GETUSERINFO+"?token="+currtoken;
				OkHttpUtils.get().url(url).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {
						Intent intent = new Intent();
						intent.setClass(NewOrderViewActivity.this, NewOrderPayActivity.class);
						intent.putExtra("ordersid", orderListBean.getSid());
						intent.putExtra("createtime",orderListBean.getCreatetime());
						intent.putExtra("type", orderListBean.getOrdertype());
						intent.putExtra("total", orderListBean.getTotal() + "");
						intent.putExtra("state", orderListBean.getState());
						intent.putExtra("paytime",orderListBean.getPaytime());

						// buy_info is split on commas into term codes, each of which becomes a
						// label below.
						String[] stringArr = orderListBean.getBuy_info().split(",");
						ArrayList<String> arr = new ArrayList<>();
						Collections.addAll(arr, stringArr);

						ArrayList<String> info2 = new ArrayList<>();
						// For usertype1 "1" the pay screen gets each student's class info,
						// otherwise each student's name, in student order.
						if (usertype1.equals("1")){
							for(int h=0;h<orderListBean.getStudents().size();h++){
								info2.add(orderListBean.getStudents().get(h).getClass_info());
							}
						}else {
							for (int h=0;h<orderListBean.getStudents().size();h++){
								info2.add(orderListBean.getStudents().get(h).getStudentname());
							}
						}

						intent.putStringArrayListExtra("info2", info2);
						ArrayList<String> arr1 = new ArrayList<>();
						for (int j = 0; j < arr.size(); j++) {
							// The first four characters of each code are kept and its last
							// character picks the suffix, so "2017-1" gives "2017上学年" and any
							// other last character gives "下学年".
							if("1".equals(arr.get(j).charAt(arr.get(j).length() - 1)+"")){
								arr1.add(arr.get(j).substring(0, 4) + "上学年");
							}else{
								arr1.add(arr.get(j).substring(0, 4) + "下学年");
							}
						}
						intent.putStringArrayListExtra("term", arr1);
						intent.putExtra("userInfo", response);
						// Request code 6 is the one matched in onActivityResult.
						startActivityForResult(intent, 6);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 15 with extra "aaa" equal to "sssss" reloads the current tab with the
		// same selectedType.
		if (requestCode == 6 && resultCode == 15) {
			String stringExtra = data.getStringExtra("aaa");
			if (stringExtra.equals("sssss")){
				requestData(url+selectedType);
			}
		}
	}

	/**
	 * Binds orderList to item_order_grid rows, showing at most the first two students of each
	 * order.
	 */
	class IAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderList.size();
		}
		@Override
		public MyOrderData.ResultBean.OrderinfoBean getItem(int i) {
			return orderList.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder ;
			// The ListView reuses rows, so the holder saved in the tag spares repeated lookups,
			// and every field below is set on each bind because a reused row still holds its old
			// values.
			if (view == null) {
				view = View.inflate(getApplicationContext(), R.layout.item_order_grid, null);
				holder = new ViewHolder();

				holder.money = (TextView) view.findViewById(R.id.tv_price);
				holder.orderType = (TextView) view.findViewById(R.id.tv_type);
				holder.cancelOrder = (TextView) view.findViewById(R.id.tv_cancelOrder);
				holder.pay = (TextView) view.findViewById(R.id.tv_pay);

				holder.stu = (TextView) view.findViewById(R.id.tv_stu);
				holder.num = (TextView) view.findViewById(R.id.tv_num);

				holder.stu1 = (TextView) view.findViewById(R.id.tv_stu1);
				holder.num1 = (TextView) view.findViewById(R.id.tv_num1);

				holder.rl = (RelativeLayout) view.findViewById(R.id.rl_2);
				holder.llpay = (LinearLayout) view.findViewById(R.id.ll_pay);

				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			final MyOrderData.ResultBean.OrderinfoBean item = getItem(i);


			holder.money.setText(item.getTotal()+"");
			// A one-student order hides the second student block; otherwise students 0 and 1 are
			// shown.
			if (item.getStudents().size()==1){
				holder.rl.setVisibility(View.GONE);
				holder.stu.setText(item.getStudents().get(0).getStudentname()+"("+item.getStudents().get(0).getClass_info()+")");
				// The term count is the number of '-' characters in buy_info, found as length
				// minus length without them, e.g. "2017-1,2018-2" gives 13 - 11 = 2.
				holder.num.setText("学期数"+(item.getBuy_info().length()-item.getBuy_info().replaceAll("-","").length()));
			}else {
				holder.rl.setVisibility(View.VISIBLE);
				holder.stu.setText(item.getStudents().get(0).getStudentname()+"("+item.getStudents().get(0).getClass_info()+")");
				holder.stu1.setText(item.getStudents().get(1).getStudentname()+"("+item.getStudents().get(1).getClass_info()+")");

				holder.num.setText("学期数"+(item.getBuy_info().length()-item.getBuy_info().replaceAll("-","").length()));
				holder.num1.setText("学期数"+(item.getBuy_info().length()-item.getBuy_info().replaceAll("-","").length()));
			}

			// State "-1" shows the pay area and state "1" hides it.
			if(item.getState().equals("-1")) {
				holder.orderType.setText("等待买家付款");
				holder.llpay.setVisibility(View.VISIBLE);
			}else if(item.getState().equals("1")){
				holder.orderType.setText("交易成功");
				holder.llpay.setVisibility(View.GONE);
			}

			// The listener is attached again on each bind so it captures this position's order
			// rather than the one a recycled row showed before.
			holder.cancelOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String url = URLConsts.URL_SUB_CANCLEORDER + "?token=" + currtoken + "&ordersid=" + item.getSid();
					AlertDialog.Builder builder = new AlertDialog.Builder(NewOrderViewActivity.this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage("是否取消该订单?");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							OkHttpUtils.get().url(url).build().execute(new StringCallback() {

								@Override
								public void onError(Call call, Exception e, int id) {
									Toast.makeText(NewOrderViewActivity.this, "取消失败!", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onResponse(String response, int id) {
									// Only flag "1" means the server cancelled the order.
									String flag = "";
									try {
										// A body that is not JSON or has no result.flag leaves
										// flag empty, which counts as failure below.
										flag = new JSONObject(response).getJSONObject("result").getString("flag");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (!flag.equals("1")) {
										Toast.makeText(NewOrderViewActivity.this, "取消失败!", Toast.LENGTH_SHORT).show();
										return;
									}
									// The reload URL is built the same way as url plus
									// selectedType, so the stale-response check accepts it.
									Toast.makeText(NewOrderViewActivity.this, "取消成功!", Toast.LENGTH_SHORT).show();
									//刷新
									requestData(URLConsts.URL_SUB_GETORDER + "?token=" + currtoken + "&type=" + selectedType);
								}
							});
						}
					});
					builder.setNegativeButton("取消", null);
					builder.setCancelable(true);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			// Stopping the animation whenever a row is bound ends the loading state once the list
			// first draws.
			drawable.stop();
			llanim.setVisibility(View.GONE);
			return view;
		}
	}
	/**
	 * Views of one row, stored in the row's tag.
	 */
	static class ViewHolder {
		TextView money;
		TextView orderType;
		TextView cancelOrder;
		TextView pay;
		TextView stu;
		TextView num;
		TextView stu1;
		TextView num1;
		RelativeLayout rl;
		LinearLayout llpay;
	}

	//获取控件
	private void initView() {
		// Must run after setContentView, since every field is looked up in that layout; v1 to v3
		// are the indicators under the three tabs, and their visibility also marks which tab is
		// selected.
		order = (ListView) findViewById(R.id.lv_order);

		all = (RelativeLayout) findViewById(R.id.ll_all);
		noPay = (RelativeLayout) findViewById(R.id.ll_noPay);
		payed = (RelativeLayout) findViewById(R.id.ll_payed);

		tvall = (TextView) findViewById(R.id.tv_all);
		tvNoPay = (TextView) findViewById(R.id.tv_noPay);
		tvPayed = (TextView) findViewById(R.id.tv_payed);

		anim = (ImageView) findViewById(R.id.iv_anim);
		llanim = (LinearLayout) findViewById(R.id.ll_anim);
		tishi = (TextView) findViewById(R.id.tv_tishi);

		v1 = findViewById(R.id.view1);
		v2 = findViewById(R.id.view2);
		v3 = findViewById(R.id.view3);
	}
}
