/*
 * Lists the files found in "HMSDKDemo/records" under external storage and plays the tapped one in
 * PlayActivity in local-play mode. A swipe reveals a delete action that asks for confirmation.
 * getRecordPlayList does all the setup: it lists the directory into objlist, sets a new adapter
 * and registers the menu and click listeners. The delete confirmation calls it again, so the list,
 * adapter and listeners are rebuilt from disk after each delete. sdPath and objlist are shared by
 * the listeners and the adapter. The screen reuses the published-history layout and hides its
 * loading panel.
 */
package cn.selrorio.xabapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrorio.xabapp.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import dorlarex.demo.MainApp;
import dorlarex.demo.PlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordPlayListActivity extends AppCompatActivity {

    /**
     * Absolute path of the records directory, set by getRecordPlayList and used to build the path
     * of a file to delete.
     */
    private String sdPath;
    /**
     * One map per file name under key "recordTitle", in the order File.list returned; positions
     * match list rows. Each getRecordPlayList call replaces it.
     */
    private List<Map<String, Object>> objlist;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the published-history layout; its publicListView must be a SwipeMenuListView for
        // the cast in getRecordPlayList.
        setContentView(R.layout.activity_public_history);
        TextView title = (TextView) findViewById(R.id.tv_title);
        LinearLayout ll=(LinearLayout)findViewById(R.id.ll_anim);
        // Hides the loading panel, since the listing is read directly from disk with no loading
        // state.
        ll.setVisibility(View.GONE);
        title.setText("回放列表");
        ImageView back = (ImageView) findViewById(R.id.backarrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        getRecordPlayList();
    }

    // 本地录像的回放列表
    public void getRecordPlayList() {
        objlist = new ArrayList<>();
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();//获得指定设备的根目录

        sdPath = sdPath + File.separator + "HMSDKDemo" ;
        sdPath = sdPath + File.separator + "records" ;
        File files = new File(sdPath);
        // File.list returns null when the path is not a readable directory; it is then replaced by
        // an empty array, so the list shows no rows instead of failing.
        String[] filenames = files.list();


        if (filenames == null) {
            filenames = new String[0];
        }
        for (String name : filenames) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("recordTitle", name);
            objlist.add(item);
        }

        SwipeMenuListView mListView = (SwipeMenuListView) findViewById(R.id.publicListView);
        // Every row gets the same single menu item, so the click callback always receives index 0
        // for delete. It has a red background, a width of 180 pixels and the delete icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(180);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);


            }

        };

// set creator
        mListView.setMenuCreator(creator);


        mListView.setAdapter(new IAdapter());

        // The later call sets the direction, so the menu opens on the left swipe.
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);

        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {


                AlertDialog.Builder builder = new AlertDialog.Builder(RecordPlayListActivity.this);

                builder.setTitle("提示").setMessage("是否删除视频！" + objlist.get(position).get("recordTitle").toString()).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // position was captured when the menu item was clicked and indexes the
                        // objlist current at that time. The file path is sdPath plus "/" plus the
                        // stored name.
                        File f = new File(sdPath + "/" + objlist.get(position).get("recordTitle").toString());

                        // Only regular files are deleted; a directory entry stays and reappears
                        // after the list is rebuilt.
                        if (f.isFile()) {
                            f.delete();
                        }
                        f.exists();
                        // Rebuilds everything from a fresh directory listing, so the deleted file
                        // drops out of objlist and the list.
                        getRecordPlayList();
                    }
                }).setNegativeButton("取消", null);
                AlertDialog alertdialog = builder.create();
                alertdialog.show();

                // false : close the menu; true : not close the menu
                return false;
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                System.out.println("进入到子项条目中。。。。。");
                Intent intent = new Intent();
                intent.setClass(RecordPlayListActivity.this, PlayActivity.class);
                // Local play is requested with the file name. The strategy key depends on the
                // name's ending: "a.hmv" gives "hmstrategy", while any other ending, such as
                // "a.mp4", gives "hkstrategy". The test is only endsWith("hmv"), so no dot is
                // required.
                intent.putExtra("islocalplay", "1");
                intent.putExtra("localplayname", "" + objlist.get(position).get("recordTitle"));
                if (("" + objlist.get(position).get("recordTitle")).endsWith("hmv")) {
                    intent.putExtra("strategykey", "hmstrategy");
                } else {
                    intent.putExtra("strategykey", "hkstrategy");
                }
                // This global flag is set to true on every tap, before playback starts.
                MainApp.mIsUserLogin = true;
                startActivity(intent);
            }
        });

    }


    /**
     * Reads objlist directly at draw time, so a rebuilt objlist needs a new adapter, which
     * getRecordPlayList provides. getItem and getItemId return the position.
     */
    private class IAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return objlist.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates the row once and keeps its title view in a ViewHolder tag; recycled
                // rows reuse it.
                convertView = View.inflate(RecordPlayListActivity.this, R.layout.activity_public_history_record_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.recordTitle);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // The row shows the bare file name stored for that position.
            holder.title.setText(objlist.get(i).get("recordTitle").toString());
            return convertView;
        }

    }

    static class ViewHolder {

        TextView title;
    }

}
