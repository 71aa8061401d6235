/*
 * Lets a doctor list their favorite categories, add the current study to one of them, and delete
 * or edit a category. Network calls run on worker threads as Runnables, and each Runnable posts
 * its response to a matching Handler that updates the UI. The flows are: mRunnable_getSctype to
 * handler_getSctype for loading, mRunnable_del to handler_submit for deleting, and mRunnable_add
 * to handler_add for adding. listIndex is shared state: the click and long-click listeners set it
 * before any request or popup action reads list_type at that index. After an add, selectPosition
 * and the server message kept in strIsselect decide which icon MyScTypeAdapter shows on the tapped
 * row.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalvovik.eradmicroimage.help.CustomWaitDialog;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.Classify;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clicks on ray_add and ray_back are handled by this class itself; list rows and popup buttons use
 * anonymous listeners set up in init and showPopupWindow.
 */
public class ActivityAddSc extends BaseActivity  implements View.OnClickListener {
    private RelativeLayout ray_back;
    private RelativeLayout ray_add;
    private CustomWaitDialog progressDialog = null;
    private ListView listView_sctype;
    MyApplication mApp;
    MyHelp mHelp;
    Classify classify;
    /**
     * Each load replaces this list, and the adapter built in handler_getSctype keeps a reference
     * to that same list.
     */
    ArrayList<Classify.datas> list_type;
    PopupWindow popupWindow = null;
    MyScTypeAdapter myScTypeAdapter = null;

    public int isselect = 0;

    //收藏类别网络请求
    Runnable mRunnable_getSctype = new Runnable() {
        @Override
        public void run() {
            // The URL is the hospital base URL, then this path, then the doctor index, so index 42
            // ends in FavoriteClassify?accountIndex=42.
            String api = "/app/Doctor/FavoriteClassify?accountIndex=";
            String accountIndex = String.valueOf(mApp.getDoctorIndex());
            String url = mApp.getHospitalUrl() + api + accountIndex;
            System.out.println("mRunnable_getSctype>>>>>>>>>>" + url);

            String json = mHelp.GetJson(url, mApp.getAccess_token());

            // The raw JSON, which may be null, is sent to handler_getSctype so that the parsing
            // and adapter work happen on the main thread.
            Message msg = handler_getSctype.obtainMessage();
            msg.obj = json;
            handler_getSctype.sendMessage(msg);

        }
    };
    /**
     * The Handler is created without an explicit Looper during field initialisation, so it binds
     * to the thread that constructs the activity, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_getSctype = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null body changes nothing, so the previous list and adapter stay on screen.
            String strJson = (String) msg.obj;
            if (strJson != null) {
                System.out.println(strJson);

                Gson gson = new Gson();
                list_type = new ArrayList<Classify.datas>();
                classify = gson.fromJson(strJson, Classify.class);
                if (classify != null) {
                    // success is compared as trimmed text, so only the string true counts; in that
                    // case the server's data list itself becomes list_type.
                    if (classify.getSuccess().trim().equals("true")) {

                        list_type = classify.getData();
                    } else {
                        list_type.addAll(classify.getData());

                    }

                    // A new adapter is built on every load instead of notifying the old one,
                    // because the old adapter still holds the previous list.
                    myScTypeAdapter = new MyScTypeAdapter(ActivityAddSc.this, list_type);
                    listView_sctype.setAdapter(myScTypeAdapter);
                } else {
                    Toast.makeText(ActivityAddSc.this, "出现错误", Toast.LENGTH_SHORT).show();
                }

            }
        }

    };
    private LinearLayout lay_parent;
    private View contentView;
    /**
     * This is the row that the delete, add and update actions work on.
     */
    private int listIndex = 0;

    //删除收藏类型网络请求
    Runnable mRunnable_del = new Runnable() {
        @Override
        public void run() {
            String RECSMSMSG = null;
            // The body is a one-key JSON object such as {"favoriteIndex":7}, built from the row at
            // listIndex.
            HashMap<String, Object> paraMap = new HashMap<String, Object>();

            //	从 JSON 组装的 Parameter Map
            paraMap.put("favoriteIndex", list_type.get(listIndex).getFavoriteIndex());

            //	将属性数据封装到json

            Gson gs = new Gson();
            RECSMSMSG = gs.toJson(paraMap);

            //	发送 POST 请求
            String result = HttpUtils.sendPost(mApp.getHospitalUrl() + "/app/Doctor/RemoveFavoriteClassify ", RECSMSMSG, mApp.getAccess_token());
            System.out.println(">>>" + result);

            // Sending the reply through handler_submit keeps the toasts and popup changes on the
            // main thread.
            Message msg = handler_submit.obtainMessage();
            msg.obj = result;
            handler_submit.sendMessage(msg);

        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler_submit = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String strJson = (String) msg.obj;
            if (strJson != null) {
                System.out.println(strJson);

                // Any response text that contains true anywhere is treated as success.
                if (strJson.indexOf("true") != -1) {
                    Toast.makeText(ActivityAddSc.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // popupWindow stays null until the first long-click. Dismissing it also
                    // restores full window alpha through poponDismissListener.
                    if (popupWindow != null) {

                        popupWindow.dismiss();
                    }
                    // The list is reloaded so the removed category disappears, and
                    // handler_getSctype then installs a fresh adapter.
                    new Thread(mRunnable_getSctype).start();
                } else {
                    Toast.makeText(ActivityAddSc.this, "failed", Toast.LENGTH_SHORT).show();
                }

            }

        }
    };
    //添加收藏
    Runnable mRunnable_add = new Runnable() {
        @Override
        public void run() {
            String RECSMSMSG = null;
            // The body is a JSON object with the chosen row's favoriteIndex and the study index
            // held in MyApplication.
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            //	从 JSON 组装的 Parameter Map
            paraMap.put("favoriteIndex", list_type.get(listIndex).getFavoriteIndex());
            paraMap.put("studiesIndex", mApp.getStudiesIndex());


            //	将属性数据封装到json

            Gson gs = new Gson();
            RECSMSMSG = gs.toJson(paraMap);

            //	发送 POST 请求
            String result = HttpUtils.sendPost(mApp.getHospitalUrl()+"/app/Doctor/FavoriteStudies ", RECSMSMSG, mApp.getAccess_token());
            System.out.println(">>>" + result);

            Message msg = handler_add.obtainMessage();
            msg.obj = result;
            handler_add.sendMessage(msg);

        }
    };
    /**
     * -1 means no row has been tapped yet, so no row matches the icon checks in getView until the
     * first item click.
     */
    private int selectPosition = -1;

    @SuppressLint("HandlerLeak")
    private Handler handler_add = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String strJson = (String) msg.obj;
            if (strJson != null) {
                System.out.println(strJson);

                // 将返回的 JSON 解析成为可处理的 Map
                if (strJson.indexOf("true") != -1) {
                    Map<String, Object> resMap = JSON.parseObject(strJson, Map.class);

                    Iterator<String> keys = resMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                    }
                    // The server message is kept in strIsselect because getView looks for 收藏成功 in
                    // it to decide the tapped row's icon.
                    strIsselect = (String) resMap.get("message");
                    Toast.makeText(ActivityAddSc.this, strIsselect, Toast.LENGTH_SHORT).show();
                    // Redraws the rows so getView applies the new selectPosition and strIsselect.
                    myScTypeAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ActivityAddSc.this, "failed", Toast.LENGTH_SHORT).show();
                }

            }

        }
    };
    /**
     * Stays empty until the first successful add, so the first icon branch in getView cannot match
     * before then.
     */
    String strIsselect = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sctype);
        // mApp and mHelp must be set before the load thread starts, because mRunnable_getSctype
        // reads both; init must also run first, since handler_getSctype sets the adapter on
        // listView_sctype.
        mApp = (MyApplication) getApplication();
        mHelp = new MyHelp();
        init();
        new Thread(mRunnable_getSctype).start();
    }

    public void init() {
        ray_add = (RelativeLayout) this.findViewById(R.id.ray_add);
        ray_back = (RelativeLayout) this.findViewById(R.id.ray_back);
        listView_sctype = (ListView) this.findViewById(R.id.list_sctype);
        ray_back.setOnClickListener(this);
        ray_add.setOnClickListener(this);
        lay_parent = (LinearLayout) this.findViewById(R.id.lay_parent1);
        // The popup layout is inflated once and reused by every popup that showPopupWindow builds,
        // and its buttons are wired again each time.
        contentView = LayoutInflater.from(this).inflate(R.layout.pup_edttype, null);
        listView_sctype.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                backgroundAlpha(0.5f);// 透明度
                listIndex = position;
                // The popup is 4/5 of the screen width by 1/5 of its height, with integer division
                // done first; a 1080x1920 screen gives 864x384.
                showPopupWindow(lay_parent, mApp.getScreenWidth() / 5 * 4, mApp.getScreenHeight() / 5);
                return true;
            }
        });
        listView_sctype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both values are set before the add request starts: listIndex picks the category
                // that is sent, and selectPosition marks the row whose icon getView toggles when
                // the reply arrives.
                selectPosition = position;
                listIndex = position;

                new Thread(mRunnable_add).start();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ray_add:
                Intent intent_sctype = new Intent(ActivityAddSc.this,
                        ActivityScType.class);
                // Passes 0 and empty strings, whereas the popup's update action passes the
                // selected row's index, name and remark.
                intent_sctype.putExtra("favoriteIndex", 0);
                intent_sctype.putExtra("name", "");
                intent_sctype.putExtra("content", "");
                startActivity(intent_sctype);
                break;
            case R.id.ray_back:
                this.finish();
                break;
        }

    }

    /**
     * The dialog is created lazily and reused until stopProgressDialog clears it.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomWaitDialog.createDialog(this);
            progressDialog.setMessage("");
        }
        progressDialog.show();

    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the reference makes the next startProgressDialog create a new dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onRestart() {
        // Refetches the list each time the activity comes back after being stopped, such as when
        // an ActivityScType screen started here closes.
        new Thread(mRunnable_getSctype).start();
        super.onRestart();
    }

    //弹出Popupwindow
    @SuppressWarnings("deprecation")
    private void showPopupWindow(View v, int width, int height) {

        // A new focusable window is built on each long-click, and popupWindow always points to the
        // latest one.
        popupWindow = new PopupWindow(contentView, width, height, true);

        popupWindow.setOnDismissListener(new poponDismissListener());

        RelativeLayout ray_update = (RelativeLayout) contentView.findViewById(R.id.ray_update);

        RelativeLayout ray_del = (RelativeLayout) contentView.findViewById(R.id.ray_del);


        ray_del.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                new Thread(mRunnable_del).start();

            }

        });
        ray_update.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                Intent intent_sctype = new Intent(ActivityAddSc.this,
                        ActivityScType.class);
                // These values come from the row at listIndex, which the long-click that opened
                // this popup set.
                intent_sctype.putExtra("favoriteIndex", list_type.get(listIndex).getFavoriteIndex());
                intent_sctype.putExtra("name", list_type.get(listIndex).getFavoriteName());
                intent_sctype.putExtra("content", list_type.get(listIndex).getFavoriteRemark());
                startActivity(intent_sctype);
                if (popupWindow != null) {

                    popupWindow.dismiss();
                }
            }

        });

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pupback));

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: it is 0.5 while the popup shows and 1
        // again once the popup is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);


    }

    /**
     * Undoes the dimming applied in the long-click listener, whichever way the popup closes.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Binds each category name to a row and shows one of two icons, driven by selectPosition and
     * strIsselect from the outer activity.
     */
    public class MyScTypeAdapter extends BaseAdapter {
        Context mContext;
        private LayoutInflater inflater;
        List<Classify.datas> mList;

        public MyScTypeAdapter(Context mContext, List<Classify.datas> list) {
            this.mContext = mContext;
            this.mList = list;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id.
            return arg0;
        }

        private int imgcode = 0;

        public class ViewHolder {
            TextView txt_type;
            ImageView img_select;
            ImageView img_onselect;
        }

        /**
         * holder is a field that getView reassigns for every row, while each row view keeps its
         * own holder through setTag.
         */
        public ViewHolder holder = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views reuse their stored holder, so their icon visibility is whatever
            // that view last showed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sctype, null);
                holder = new ViewHolder();
                holder.img_onselect = (ImageView) convertView.findViewById(R.id.img_select);
                holder.img_select = (ImageView) convertView.findViewById(R.id.img_select1);
                holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txt_type.setText(mList.get(position).getFavoriteName());

            //根据收藏接口的返回切换选中图标
            if (selectPosition == position && holder.img_onselect.getVisibility() == View.VISIBLE && strIsselect.indexOf("收藏成功") != -1) {

                // The tapped row currently shows img_onselect and the last add message contains
                // 收藏成功, so it switches to img_select.
                holder.img_onselect.setVisibility(View.GONE);
                holder.img_select.setVisibility(View.VISIBLE);
            } else if (selectPosition == position && holder.img_select.getVisibility() == View.VISIBLE) {

                // The tapped row already shows img_select and the first branch did not match, so
                // it switches back. For example, a second tap on row 2 whose reply lacks 收藏成功
                // moves that row from img_select to img_onselect.
                holder.img_onselect.setVisibility(View.VISIBLE);
                holder.img_select.setVisibility(View.GONE);
            } else {


                // Every other row, and the tapped row when neither case holds, shows img_onselect.
                holder.img_onselect.setVisibility(View.VISIBLE);
                holder.img_select.setVisibility(View.GONE);
            }
            return convertView;
        }


    }
}
