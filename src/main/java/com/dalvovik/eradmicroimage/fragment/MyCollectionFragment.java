/*
 * Shows a paged, pull-to-refresh list of favorited studies fetched from the hospital server, with
 * two drop-down popups under the header bar: one lists favorite categories and sets favoriteIndex,
 * the other collects ID, name, accession number and a date range. Each request runs on a new
 * thread that builds a URL from page, the filter fields and favoriteIndex, then posts the raw JSON
 * to a main-thread Handler. That Handler parses it with Gson and either replaces the shown list
 * when page is 1 or appends to it. Because the handler reads page when the answer arrives, every
 * caller sets page before starting the thread, and init() must run only after the view exists.
 */
package com.dalvovik.eradmicroimage.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.adapter.MyCollectionAdapter;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.Classify;
import com.dalvovik.eradmicroimage.modle.Patient;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的收藏
 *
 */
public class MyCollectionFragment extends Fragment implements
        ViewPager.OnPageChangeListener, XListView.IXListViewListener, View.OnClickListener {

    private View contentView_screen;
    private View contentView_type;
    private RelativeLayout ray_screen;
    private RelativeLayout ray_type, ray_All;
    /**
     * Header bar size, recorded by the layout listener in init(); both popups are sized from it
     * and stay 0 by 0 if opened before the first layout pass.
     */
    private int Height;
    private int Width;
    private Patient mpatient;
    private MyApplication mApp;
    private MyHelp myHelp;
    private XListView mXListView;
    private LinearLayout lay_top;
    private ListView pup_listV;
    private TextView ptxt_all;
    private EditText edt_id, edt_name, edt_number;
    private TextView txt_endtime, txt_starttime;
    private RelativeLayout ray_query;

    private TextView txt_type, txt_screen;
    private ImageView img_down2, img_down1;

    private MyCollectionAdapter adapter;
    /**
     * Overwritten by each response, so it holds only the latest page and is the list checked for
     * the "no more" toast.
     */
    List<Patient.datas> mList;// 本次请求返回的list

    /**
     * Stays null until the first successful response; onLoadMore checks it to decide between
     * loading page 1 and the next page.
     */
    List<Patient.datas> mList2 = null;// 列表显示的list
    private MyCollectionAdapter myCollectionAdapter = null;
    /**
     * 1-based page sent to the server; 1 makes the response replace the list, higher values make
     * it append.
     */
    private int page = 1;
    private int resultPerPage = 10;
    /**
     * 0 means no category filter, in which case the request URL leaves out the favoriteIndex
     * parameter.
     */
    private int favoriteIndex = 0;
    private PopupWindow popupWindow = null;
    private PopupWindow popupWindow1 = null;
    private int Height2, Width2;
    /**
     * Row index of the chosen category in the category popup, or -1 when "All" is chosen;
     * MyScTypeAdapter reads it to pick row colors.
     */
    private int selectPosition = -1;
    MyScTypeAdapter myScTypeAdapter = null;
    ArrayList<Classify.datas> list_type = new ArrayList<Classify.datas>();
    Classify classify;
    /**
     * Time the latest request started, shown by onLoad as the list's refresh time.
     */
    String freshenTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wdsc, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so the first fetch fills the list rather than appending to it.
        page = 1;
        init();// 初始化界面参数
    }

    /**
     * 初始化界面参数
     */

    public void init() {
        myScTypeAdapter = new MyScTypeAdapter(getActivity(), list_type);
        mApp = (MyApplication) getActivity().getApplication();
        myHelp = new MyHelp();
        txt_type = (TextView) getView().findViewById(R.id.txt_type);// 类目
        txt_screen = (TextView) getView().findViewById(R.id.txt_screen);// 筛选
        img_down2 = (ImageView) getView().findViewById(R.id.img_down2);
        img_down1 = (ImageView) getView().findViewById(R.id.img_down1);
        mXListView = (XListView) getView().findViewById(R.id.mListViewsc);// 数据列表

        mXListView.setVerticalScrollBarEnabled(false);// 取消垂直滚动条
        mXListView.setFastScrollEnabled(false);// 取消快速滚动
        mXListView.setPullLoadEnable(true);// 允许加载更多
        mXListView.setXListViewListener(this);
        lay_top = (LinearLayout) getView().findViewById(R.id.lay_top);// 列表表头

        ray_screen = (RelativeLayout) getView().findViewById(R.id.ray_screen);// 筛选
        ray_screen.setOnClickListener(this);
        ray_type = (RelativeLayout) getView().findViewById(R.id.ray_type);// 类目
        ray_type.setOnClickListener(this);
        ray_screen.setOnClickListener(this);

        LayoutInflater mLayoutInflater1 = LayoutInflater.from(getActivity());
        // Both popup layouts are inflated once and reused, so filter text and chosen dates survive
        // between openings of the popups.
        contentView_type = mLayoutInflater1.inflate(R.layout.pup_wdsc_fl, null);// 弹出界面1 类目
        contentView_screen =mLayoutInflater1.inflate(R.layout.pup_wdsc_gl, null);// 弹出界面2（筛选）

        txt_endtime = (TextView) contentView_screen.findViewById(R.id.edt_enddate);// 结束时间
        txt_starttime = (TextView) contentView_screen.findViewById(R.id.edt_startdate);// 开始时间
        txt_endtime.setOnClickListener(this);
        txt_starttime.setOnClickListener(this);
        ray_All = (RelativeLayout) contentView_type.findViewById(R.id.ray_all);// 全部 type
        pup_listV = (ListView) contentView_type.findViewById(R.id.pup_listV);// 类目列表
        ptxt_all = (TextView) contentView_type.findViewById(R.id.ptxt_all);// 全部 txt

        edt_id = (EditText) contentView_screen.findViewById(R.id.edt_id);
        edt_name = (EditText) contentView_screen.findViewById(R.id.edt_name);
        edt_number = (EditText) contentView_screen.findViewById(R.id.edt_number);// 检查单号

        ray_query = (RelativeLayout) contentView_screen.findViewById(R.id.ray_query);// 查询
        ray_query.setOnClickListener(this);

        // An adapter exists before any data arrives, so onRefresh can notify it even before the
        // first response.
        adapter = new MyCollectionAdapter(this, mList2);
        // 获取标题栏宽高
        lay_top
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            // 布局完成或视图树发生变化时被调用
                            @Override
                            public void onGlobalLayout() {
                                // Runs on every layout pass, so the stored size follows later
                                // changes to the header bar.
                                Height = lay_top.getMeasuredHeight();
                                Width = lay_top.getMeasuredWidth();
                            }
                        });
        // The first fetch runs with empty filters and favoriteIndex 0, so it asks for all
        // favorites.
        new Thread(mRunnable_getPatient).start();// 获取检查单列表
    }

    /**
     * Opens the category popup one third as wide as the header, reloading the category list on
     * each opening.
     */
    private void showPopupWindow(View parent, int width, int height) {

        txt_type.setTextColor(Color.parseColor("#ffffff"));
        img_down1.setImageResource(R.drawable.down);
        //获取类目列表
        new Thread(mRunnable_getSctype).start();
        pup_listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a category only records it; the list is filtered on the next query or
                // refresh, which reads favoriteIndex.
                selectPosition = position;
                // Reads through the myScTypeAdapter field rather than a captured adapter, so it
                // always uses the list of the adapter most recently set by handler_getSctype.
                favoriteIndex = myScTypeAdapter.mList.get(position).getFavoriteIndex();
                ray_All.setBackgroundColor(Color.parseColor("#00000000"));
                ptxt_all.setTextColor(Color.parseColor("#000000"));
                // Redraws the rows so the highlight moves to selectPosition.
                myScTypeAdapter.notifyDataSetChanged();
            }
        });
        ray_All.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPosition = -1;
                favoriteIndex = 0;
                ray_All.setBackgroundColor(Color.parseColor("#ffffff"));
                ptxt_all.setTextColor(Color.parseColor("#28B0F3"));
                myScTypeAdapter.notifyDataSetChanged();

            }
        });
        // 创建一个PopupWindow实例 PopupWindow制定宽度和高度
        popupWindow1 = new PopupWindow(contentView_type, width / 3, height,
                true);
        popupWindow1.setTouchable(true);
        // Returning false lets every touch reach the popup's views normally.
        popupWindow1.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 显示在哪个控件下面
        popupWindow1.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pupback));
        popupWindow1.showAsDropDown(parent);
        // Restores the arrow icon that was switched to the open state when the popup was shown.
        popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                txt_type.setTextColor(Color.parseColor("#ffffff"));
                img_down1.setImageResource(R.drawable.up);
            }
        });

    }

    /**
     * Opens the screening popup at full header width, with no network call; its query button
     * starts the search.
     */
    private void showPopupWindow2(View parent, int width, int height) {

        txt_screen.setTextColor(Color.parseColor("#ffffff"));
        img_down2.setImageResource(R.drawable.down);
        popupWindow = new PopupWindow(contentView_screen, width, height,
                true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pupback));
        popupWindow.showAsDropDown(parent);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                txt_screen.setTextColor(Color.parseColor("#ffffff"));
                img_down2.setImageResource(R.drawable.up);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ray_screen:
                // Both popups get a height of six header bars.
                showPopupWindow2(lay_top, Width, Height*6);
                break;
            case R.id.ray_type:
                showPopupWindow(lay_top, Width, Height*6);
                break;
            case R.id.ray_query:
                // A new query always starts again from the first page so its results replace the
                // list.
                page=1;
                // The query button lives inside the screening popup, so popupWindow has been
                // created by the time it is tapped; the fetch starts after the popup is closed.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    new Thread(mRunnable_getPatient).start();
                }
                break;
            case R.id.edt_startdate:
                // 日期选择器
                Calendar cal_s = Calendar.getInstance(Locale.CHINA);
                int year_s = cal_s.get(Calendar.YEAR);
                int month_s = cal_s.get(Calendar.MONTH);
                int day_s = cal_s.get(Calendar.DATE);
                DatePickerDialog dialog_s = new DatePickerDialog(
                        getActivity(), settingS, year_s, month_s, day_s);
                dialog_s.show();
                break;
            case R.id.edt_enddate:
                // 日期选择器
                Calendar cal_e = Calendar.getInstance(Locale.CHINA);
                int year_e = cal_e.get(Calendar.YEAR);
                int month_e = cal_e.get(Calendar.MONTH);
                int day_e = cal_e.get(Calendar.DATE);
                DatePickerDialog dialog_e = new DatePickerDialog(
                        getActivity(), settingE, year_e, month_e, day_e);
                dialog_e.show();
                break;
            default:
                break;
        }
    }


    /**
     * Formats the chosen start date as year/MM/dd in txt_starttime.
     */
    DatePickerDialog.OnDateSetListener settingS = new DatePickerDialog.OnDateSetListener()//回调接口
    {
        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear,	int dayOfMonth)
        {
            String sb = String.valueOf(year);

            // Pads the zero-based month to two digits so it can be shifted by arithmetic below.
            if(monthOfYear < 10)
            {
                sb = sb + "0";
            }
            sb = sb + String.valueOf(monthOfYear);

            if(dayOfMonth < 10)
            {
                sb = sb + "0";
            }
            sb = sb + String.valueOf(dayOfMonth);

            // 月份从0开始，加100使月份加1
            String str = "";
            // Adding 100 raises the month digits by one to make the zero-based month one-based.
            // For monthOfYear 2 and day 5, sb is the four-digit year followed by 0205; adding 100
            // gives the year followed by 0305, and the two substring steps put slashes after the
            // fourth and the seventh characters, giving year/03/05.
            int nTemp = Integer.parseInt(sb) + 100;
            str = str + String.valueOf(nTemp);
            sb = str.substring(0,4) + "/" + str.substring(4,str.length());
            str = sb.substring(0,7) + "/" + sb.substring(7,sb.length());

            txt_starttime.setText(str);
        }
    };
    /**
     * Same formatting as settingS, written to txt_endtime.
     */
    DatePickerDialog.OnDateSetListener settingE = new DatePickerDialog.OnDateSetListener()//回调接口
    {
        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear,	int dayOfMonth)
        {
            String sb = String.valueOf(year);

            if(monthOfYear < 10)
            {
                sb = sb + "0";
            }
            sb = sb + String.valueOf(monthOfYear);

            if(dayOfMonth < 10)
            {
                sb = sb + "0";
            }
            sb = sb + String.valueOf(dayOfMonth);

            // 月份从0开始，加100使月份加1
            String str = "";
            // For monthOfYear 11 and day 30, the digits after the year are 1130; adding 100 gives
            // 1230, which becomes year/12/30.
            int nTemp = Integer.parseInt(sb) + 100;
            str = str + String.valueOf(nTemp);
            sb = str.substring(0,4) + "/" + str.substring(4,str.length());
            str = sb.substring(0,7) + "/" + sb.substring(7,sb.length());

            txt_endtime.setText("" + str);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads the filter fields and page as they are when the thread runs, so callers set page
     * first.
     */
    Runnable mRunnable_getPatient = new Runnable() {// 获取检查单列表

        @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            freshenTime = sdf.format(new Date());
            // The accession number is sent only trimmed, while ID, name and both dates are passed
            // through MyHelp.toURLDecoded; resultPerPage is written as 10 here.
            String URLString = mApp.getHospitalUrl() + "/app/Doctor/FavoriteStudies?accessionNumber="
                    + (edt_number.getText().toString().length() > 0 ? edt_number.getText().toString().trim()
                    : "") + "&accountIndex="
                    + mApp.getDoctorIndex() + "&page=" + page + "&patientsID="
                    + MyHelp.toURLDecoded(edt_id.getText().toString().trim()) + "&patientsName="
                    + MyHelp.toURLDecoded(edt_name.getText().toString().trim()) + "&resultPerPage="
                    + 10 + "&startDate="
                    + MyHelp.toURLDecoded(txt_starttime.getText().toString().trim()) + "&endDate="
                    + MyHelp.toURLDecoded(txt_endtime.getText().toString().trim())
                    + (favoriteIndex == 0 ? "" : "&favoriteIndex=" + favoriteIndex);
            // Sends the access token along with the request; the result string goes to the handler
            // as is.
            String result = MyHelp.GetJson(URLString, mApp.getAccess_token());
            System.out.println(URLString);
            Message msg = handler_getPatient.obtainMessage();
            msg.obj = result;
            // Views may be touched only on the main thread, so the result is handed to the Handler
            // instead of being used here.
            handler_getPatient.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler_getPatient = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            // An empty response changes no list and shows no toast.
            if (json.length() > 0) {
                Gson gson = new Gson();// 创建Gson对象
                mList = new ArrayList<Patient.datas>();
                System.out.println("ceshi 我的患者 乱码:" + json);
                mpatient = gson.fromJson(json, Patient.class);
                if (mpatient != null) {
                    if (mpatient.getSuccess().trim().equals("true")) {// 成功
                        // On success the server's list becomes this batch; otherwise the batch is
                        // built by adding the response data to an empty list.
                        mList = mpatient.getData();
                    } else {
                        mList.addAll(mpatient.getData());
                    }
                    // page was set before the request, so it tells whether this answer is a
                    // refresh or a further page.
                    if (page == 1) {// 刷新
                        mList2 = mList;
                        // Skips the view work when the fragment is no longer attached, since the
                        // adapter needs it.
                        if (getActivity() != null) {
                            adapter = new MyCollectionAdapter(
                                    MyCollectionFragment.this, mList2);
                            mXListView.setAdapter(adapter);
                            onLoad();
                        }
                    } else {// 加载更多
                        // Appending to mList2 changes the list the current adapter shows, so
                        // notifying it is enough.
                        mList2.addAll(mList);
                        adapter.notifyDataSetChanged();
                        onLoad();
                    }
                    // The toast shows for any empty batch, including a first page with no results,
                    // while the fragment is attached.
                    if (mList.size() == 0 && getActivity() != null) {
                        Toast.makeText(getActivity(), "没有更多患者",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "出现错误", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // A failed request gives its page back and ends the indicators.
                if (page > 1) page--;
                onLoad();
            }
        }
    };
    /**
     * Fetches the signed-in doctor's favorite categories from the server.
     */
    Runnable mRunnable_getSctype = new Runnable() {// 获取类目列表
        @Override
        public void run() {
            String URLString = mApp.getHospitalUrl() + "/app/Doctor/FavoriteClassify?"
                    + "accountIndex=" + mApp.getDoctorIndex();
            System.out.println("mRunnable_getSctype>>>>>>>>>>" + URLString);
            String result = MyHelp.GetJson(URLString, mApp.getAccess_token());
            Message msg = handler_getSctype.obtainMessage();
            msg.obj = result;
            handler_getSctype.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler_getSctype = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A null result is ignored, leaving the popup's list unchanged.
            String result = (String) msg.obj;
            if (result != null) {
                System.out.println(result);
                Gson gson = new Gson();// 创建Gson对象
                list_type = new ArrayList<Classify.datas>();

                classify = gson.fromJson(result, Classify.class);

                if (classify != null) {
                    if (classify.getSuccess().trim().equals("true")) {// 成功
                        // Replaces list_type with the server list on success; otherwise the data
                        // is added to a fresh empty list.
                        list_type = classify.getData();

                    } else {
                        list_type.addAll(classify.getData());
                    }
                    if (list_type.size() > 0) {
                        // A new adapter is built instead of notifying the old one because
                        // list_type now refers to a different list object.
                        myScTypeAdapter = new MyScTypeAdapter(getActivity(),
                                list_type);
                        pup_listV.setAdapter(myScTypeAdapter);
                    }
                } else {
                    Toast.makeText(getActivity(), "出现错误", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    /**
     * Ends both the refresh and load-more indicators, whichever one started the request.
     */
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        mXListView.setRefreshTime(freshenTime);
    }

    /**
     * Pull-to-refresh: page goes back to 1 so the response replaces the shown list, including any
     * filters still set.
     */
    @Override
    public void onRefresh() {
        mList = new ArrayList<Patient.datas>();
        mList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        new Thread(mRunnable_getPatient).start();
    }

    @Override
    public void onLoadMore() {

        // page is raised before the request starts, so the response is appended. With no list
        // shown yet, the first page is loaded instead.
        page = mList2 == null ? 1 : page + 1;
        System.out.println("开始加载更多");
        new Thread(mRunnable_getPatient).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Makes the list respond to taps again whenever the fragment comes back to the foreground.
        mXListView.setClickable(true);
        mXListView.setEnabled(true);

    }

    /**
     *自定义弹出框ListView 类目列表Adapter
     */
    public class MyScTypeAdapter extends BaseAdapter {
        Context mContext;
        List<Classify.datas> mList;// 菜单
        private LayoutInflater inflater;
        private int imgcode = 0;

        public MyScTypeAdapter(Context mContext, List<Classify.datas> mList) {
            this.mContext = mContext;
            this.mList = mList;
            this.inflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a ViewHolder stored as their tag; reused rows take it back from the
            // tag, so views are looked up once per row view.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_pup_sctype, null);
                holder = new ViewHolder();
                holder.hray_pre = (RelativeLayout) convertView
                        .findViewById(R.id.ray_pre);
                holder.htxt_type = (TextView) convertView
                        .findViewById(R.id.txt_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.htxt_type.setText(mList.get(position).getFavoriteName());
            // Every row is recolored on each bind, because a reused row view may still carry the
            // highlight of an earlier position.
            if (selectPosition == position) {
                holder.hray_pre.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.htxt_type.setTextColor(Color.parseColor("#28B0F3"));
            } else {
                holder.hray_pre.setBackgroundColor(Color.parseColor("#00000000"));
                holder.htxt_type.setTextColor(Color.parseColor("#000000"));
            }
            return convertView;
        }

        public ViewHolder holder = null;

        public class ViewHolder {

            RelativeLayout hray_pre;
            TextView htxt_type;
        }

    }

}
