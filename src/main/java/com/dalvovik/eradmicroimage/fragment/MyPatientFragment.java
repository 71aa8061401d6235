/*
 * Shows a doctor's patient examination list, fetched page by page from the hospital server, with
 * filters for date range, modality, patient ID, name and accession number. It also offers
 * day-by-day stepping, a multi-select modality popup and a QR scan that can open the patient
 * screen. init wires the views, then either starts the patient load directly or, when the stored
 * shifou flag is non-zero, first posts a CloudRegister request; only after that succeeds and the
 * returned timestamp is saved does the patient load start. Every network call runs on a new Thread
 * and hands its raw response string to a Handler, which parses it with Gson and updates the views.
 * The page number in start, the rows in mInformationList2 and the modality values in type are
 * shared by the click handlers, runnables and handlers, while each patient query also queues a
 * MonitorRecords entry in a static list that mRunnable_submit uploads.
 */
package com.dalvovik.eradmicroimage.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.ActivityPatient;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.adapter.MyListViewAdapter;
import com.dalvovik.eradmicroimage.adapter.MyPatientAdapter;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.MonitorRecords;
import com.dalvovik.eradmicroimage.modle.MyPatient;
import com.dalvovik.eradmicroimage.modle.StudiesModalities;
import com.dalvovik.eradmicroimage.modle.Success;
import com.dalvovik.eradmicroimage.view.XListView;
import com.dalvovik.eradmicroimage.zxing.android.CaptureActivity;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the XListView refresh and load-more callbacks that drive paging; the ViewPager page
 * callbacks are left empty.
 */
public class MyPatientFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, XListView.IXListViewListener
{

private RelativeLayout lay_query, btn_query;
private View contentView;// 获取PopupWindow布局id
private RelativeLayout ray_sys;
private XListView mListView;
private TextView txt_dateShow, txt_next, txt_before;
private RelativeLayout daybefore, daynext, ray_xiala;
private TextView edt_enddate, edt_startdate;
private EditText edt_type, edt_id, edt_name, edt_jch;
private LinearLayout lay_queryshow, layout_date;

private ImageView img_left, img_right, img_down;
String freshenTime = "";// 更新时间

/**
 * Editor on the "user" preferences; handler_CloudRegister writes the returned timestamp through
 * it.
 */
SharedPreferences.Editor editor;
/**
 * Rows currently bound to the list adapter: replaced whole when page 1 arrives, appended to for
 * later pages, and indexed with position minus one by the item click listener.
 */
private ArrayList<MyPatient.datas> mInformationList2 = new ArrayList<MyPatient.datas>();

/**
 * Adapter for the modality list in the popup, created only once the modalities response has
 * arrived.
 */
MyListViewAdapter adapter2;

/**
 * Reset to 1 by each new query, day step and refresh, raised by onLoadMore, and lowered again when
 * a later page's request returns an empty string.
 */
private int start = 1;// 页码
private String dateNow = "";// 当前时间
private String dateStart = "";// 开始日期

/**
 * Comma-joined values of the checked modalities, filled by showSelectedModalities and cleared by
 * mRunnable_getPatient when the type box is empty.
 */
String type = "";
private MyPatientAdapter adapter;
/**
 * Holds the page most recently parsed by handler_getPatient.
 */
private ArrayList<MyPatient.datas> mInformationList;
private MyHelp myHelp;
private MyPatient myPatient;
private static MyApplication mApp;
private StudiesModalities sModalities;
/**
 * Modality entries in the same order as the popup rows, so popup position i maps to index i here.
 */
private ArrayList<StudiesModalities.datas> sArrayList;
private ListView mListView2;
/**
 * Static, so the count carries over between instances of this fragment.
 */
private static int refreshCnt = 1;// 下拉刷新次数
/**
 * Filled from edt_type on each global layout; showPopupWindow uses this width and five times this
 * height.
 */
private int Height;// 获取控件的高
private int Width;// 获取控件的宽
// 版本
int shifou = 0;

/**
 * The "user" preferences file, read for shifou, username, imei, data and timestamp.
 */
private SharedPreferences preferences;
/**
 * Last dates picked in the dialogs, as yyyy/MM/dd; init shows them instead of today when
 * non-empty, so a rebuilt view keeps the picked range.
 */
String strstart = "";
String strend = "";
/**
 * Static list shared with the static mRunnable_submit and handler_submit; each patient query
 * replaces it with a one-record list.
 */
private static ArrayList<MonitorRecords> monitorRecordsList = new ArrayList<MonitorRecords>();
Success success;

@Override
public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
    View v = inflater.inflate(R.layout.fragment_wdhz, container, false);
    return v;
    }

@Override
public void onActivityCreated(Bundle savedInstanceState)
    {
    super.onActivityCreated(savedInstanceState);
    // init calls getView, so it must run after onCreateView has returned the inflated layout,
    // which onActivityCreated guarantees.
    init();
    }

public void init()
    {

    // 取SharedPreferences内容版本
    preferences = getActivity().getSharedPreferences("user",
            Context.MODE_PRIVATE);
    editor = preferences.edit();// 获取编辑器 存储
    // shifou chooses the startup path at the end of init: 0 loads patients at once, any other
    // value registers first.
    shifou = preferences.getInt("shifou", 0);

    // 获取app
    mApp = (MyApplication) getActivity().getApplication();
    myHelp = new MyHelp();

    // Popup layout inflated once and reused by every showPopupWindow call; its ListView becomes
    // mListView2.
    contentView = LayoutInflater.from(getActivity()).inflate(
            R.layout.pup_contentview, null);

    ray_sys = (RelativeLayout) getView().findViewById(R.id.ray_sys);
    ray_sys.setOnClickListener(this);
    img_left = (ImageView) getView().findViewById(R.id.left);
    img_right = (ImageView) getView().findViewById(R.id.right);
    layout_date = (LinearLayout) getView().findViewById(R.id.layout_date);
    lay_query = (RelativeLayout) getView().findViewById(R.id.lay_query);
    lay_query.setOnClickListener(this);
    btn_query = (RelativeLayout) getView().findViewById(R.id.btn_query);
    btn_query.setOnClickListener(this);
    txt_dateShow = (TextView) getView().findViewById(R.id.txt_dateshow);
    // The single-day bar starts on today's date.
    txt_dateShow.setText(myHelp.getDate());

    edt_enddate = (TextView) getView().findViewById(R.id.edt_enddate);
    edt_enddate.setOnClickListener(this);
    edt_startdate = (TextView) getView().findViewById(R.id.edt_startdate);
    edt_startdate.setOnClickListener(this);
    edt_type = (EditText) getView().findViewById(R.id.edt_type);
    edt_type.setOnClickListener(this);
    edt_id = (EditText) getView().findViewById(R.id.edt_id);
    edt_name = (EditText) getView().findViewById(R.id.edt_name);
    edt_jch = (EditText) getView().findViewById(R.id.edt_jch);

    lay_queryshow = (LinearLayout) getView().findViewById(R.id.lay_queryshow);

    mListView = (XListView) getView().findViewById(R.id.mListView);
    // Enables the pull-up footer so onLoadMore can fetch further pages.
    mListView.setPullLoadEnable(true);
    mListView.setXListViewListener(this);

    // The adapter shares mInformationList2 until the first page-1 response replaces both the list
    // and the adapter.
    adapter = new MyPatientAdapter(getActivity(), mInformationList2);

    mListView2 = (ListView) contentView.findViewById(R.id.ListView);

    ray_xiala = (RelativeLayout) getView().findViewById(R.id.ray_xiala);
    ray_xiala.setOnClickListener(this);

    mListView.setAdapter(adapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id)
                {

                // Disabling the list blocks further taps until onResume enables it again.
                mListView.setClickable(false);
                mListView.setEnabled(false);
                mApp.setHistory(false);
                // 列表首项为下拉刷新头部，位置需减一
                String sid = mInformationList2.get(position - 1).getSID();
                // Stores the clicked row's IDs on the shared application object; the SID also goes
                // into the myText extra.
                mApp.setAccessionNumber(sid);
                mApp.setPatientsID(mInformationList2.get(position - 1).getPatientsID());
                mApp.setRID(mInformationList2.get(position - 1).getRID());
                mApp.setJCH(mInformationList2.get(position - 1)
                        .getAccessionNumber());// 存放检查号
                Intent intent = new Intent();
                intent.putExtra("myText", sid);
                intent.setClass(getActivity(), ActivityPatient.class);
                startActivity(intent);
            }
        });
    // 获取当前日期
    dateNow = myHelp.getDate();

    // A date picked earlier in this fragment instance wins over today's date.
    if (strstart.length() == 0)
        {
        edt_startdate.setText(dateNow);
        }
    else
        {
        edt_startdate.setText(strstart);
        }
    if (strend.length() == 0)
        {
        edt_enddate.setText(dateNow);
        }
    else
        {
        edt_enddate.setText(strend);
        }

    daybefore = (RelativeLayout) getView().findViewById(R.id.daybefore);
    daybefore.setOnClickListener(this);
    daynext = (RelativeLayout) getView().findViewById(R.id.datnext);
    daynext.setOnClickListener(this);
    txt_before = (TextView) getView().findViewById(R.id.txt_before);
    txt_next = (TextView) getView().findViewById(R.id.txt_next);

    // The listener fires on every layout pass, so Width and Height keep the latest measured size
    // of the type box.
    ViewTreeObserver vto2 = edt_type.getViewTreeObserver();
    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
                {
                Height = edt_type.getMeasuredHeight();
                Width = edt_type.getMeasuredWidth();
                }
        });
    img_down = (ImageView) getView().findViewById(R.id.img_down);
    img_down.setOnClickListener(this);

    // The patient or registration thread and the modality thread run at the same time, so their
    // handlers can be called in either order.
    if (shifou == 0)
        {
        new Thread(mRunnable_getPatient).start();
        }
    else
        {
        new Thread(mRunnable_CloudRegister).start();
        }
    // 获得检查类型类表
    new Thread(mRunnable_getModalities).start();

    }

 /**
  * Ends both the pull-down and pull-up indicators and shows freshenTime, the moment the last
  * patient request was built.
  */
 private void onLoad()
     {
     mListView.stopRefresh();
     mListView.stopLoadMore();
     mListView.setRefreshTime(freshenTime);
     }

 @Override
 public void onRefresh()
     {
     mInformationList = new ArrayList<MyPatient.datas>();

     start = ++refreshCnt;
     mInformationList.clear();
     adapter.notifyDataSetChanged();
     start = 1;
     if (shifou == 0)
         {
         new Thread(mRunnable_getPatient).start();
         }
     else
         {
         new Thread(mRunnable_CloudRegister).start();
         }
     }

 @Override
 public void onLoadMore()
     {
     start++;
     if (shifou == 0)
         {
         new Thread(mRunnable_getPatient).start();
         }
     else
         {
         new Thread(mRunnable_CloudRegister).start();
         }
     }

 @Override
 public void onClick(View v)
     {
     switch (v.getId())
         {
         case R.id.btn_query:

             // 对比时间
             int i = MyHelp.compare_date(edt_startdate.getText().toString(),
                     edt_enddate.getText().toString());
             if (i == (-1))
                 {
                 start = 1;// 起始位置为1
                 // A one-day range shows the day-stepping bar set to that day; a wider range hides
                 // it with INVISIBLE, which keeps its space in the layout.
                 if (edt_enddate.getText().toString().trim()
                         .equals(edt_startdate.getText().toString().trim()))
                     {
                     layout_date.setVisibility(View.VISIBLE);
                     txt_dateShow.setText(edt_enddate.getText().toString());
                     }
                 else
                     {
                     layout_date.setVisibility(View.INVISIBLE);
                     }
                if (shifou == 0)
                     {
                     new Thread(mRunnable_getPatient).start();

                     }
                 else
                     {
                     new Thread(mRunnable_CloudRegister).start();
                     }

                 }
             else
                 {
                 Toast.makeText(getActivity(), "开始时间不能大于结束时间",
                         Toast.LENGTH_SHORT).show();
                 }
             break;
         // 后一天
         case R.id.datnext:
             // The next-day step stops when the shown day equals today's date, and the arrows are
             // set to a blue left and a grey right icon.
             if (((myHelp.getDate()).trim()).equals((txt_dateShow.getText()
                     .toString()).trim()))
                 {
                 txt_next.setTextColor(Color.parseColor("#ffffff"));
                 Toast.makeText(getActivity(),
                         "抱歉已经没有更多的信息", Toast.LENGTH_SHORT).show();
                 img_left.setImageResource(R.drawable.zuoblueico);
                 img_right.setImageResource(R.drawable.yougrayico);
                 }

             else
                 {
                 txt_next.setTextColor(Color.parseColor("#ffffff"));
                 txt_before.setTextColor(Color.parseColor("#ffffff"));
                 // getDateStr is called with -1 here and with 1 in the previous-day case; both
                 // date boxes are then set to the new day so the request covers just that day.
                 txt_dateShow.setText(MyHelp.getDateStr(
                         txt_dateShow.getText().toString(), (-1)));
                 edt_enddate.setText((txt_dateShow.getText().toString())
                         .trim());
                 edt_startdate.setText((txt_dateShow.getText().toString())
                         .trim());
                 start = 1;
                 if (shifou == 0)
                     {
                     new Thread(mRunnable_getPatient).start();

                     }
                 else
                     {
                     new Thread(mRunnable_CloudRegister).start();
                     }

                 img_left.setImageResource(R.drawable.zuoblueico);
                 img_right.setImageResource(R.drawable.youblueico);
                 }
             break;
         // 前一天
         case R.id.daybefore:
             // The previous-day step stops when the shown day equals getDateStr(today, 14), and
             // the left arrow turns grey.
             if ((MyHelp.getDateStr((myHelp.getDate()).trim(), 14)).equals(txt_dateShow
                     .getText().toString().trim()))
                 {

                 Toast.makeText(getActivity(), "抱歉只能查询最近两周内信息",
                         Toast.LENGTH_SHORT).show();
                 txt_before.setTextColor(Color.parseColor("#ffffff"));
                 txt_next.setTextColor(Color.parseColor("#ffffff"));
                 img_left.setImageResource(R.drawable.zuograyico);
                 img_right.setImageResource(R.drawable.youblueico);
                 }
             else
                 {
                 txt_before.setTextColor(Color.parseColor("#ffffff"));
                 txt_dateShow.setText(MyHelp.getDateStr(txt_dateShow
                         .getText().toString(), 1));
                 edt_startdate.setText((txt_dateShow.getText().toString())
                         .trim());
                 edt_enddate.setText((txt_dateShow.getText().toString())
                         .trim());
                 txt_next.setTextColor(Color.parseColor("#ffffff"));
                 start = 1;
                 if (shifou == 0)
                     {
                     new Thread(mRunnable_getPatient).start();

                     }
                 else
                     {
                     new Thread(mRunnable_CloudRegister).start();
                     }
                 img_left.setImageResource(R.drawable.zuoblueico);
                 img_right.setImageResource(R.drawable.youblueico);
                 }
             break;
         // 日期选择控件（结束时间）
         case R.id.edt_enddate:
             // The picker opens on today, not on the date already in the box; the chosen date
             // arrives in settingE.
             Calendar c2 = Calendar.getInstance(Locale.CHINA);
             int mYear2 = c2.get(Calendar.YEAR); // 获取当前年份
             int mMonth2 = c2.get(Calendar.MONTH);// 获取当前月份
             int mDay2 = c2.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

             new DatePickerDialog(getActivity(), settingE, mYear2, mMonth2, mDay2)
                     .show();
             break;
         // 日期选择控件（开始时间）
         case R.id.edt_startdate:
             // Also opens on today; the chosen date arrives in settingS.
             Calendar c1 = Calendar.getInstance(Locale.CHINA);
             int mYear1 = c1.get(Calendar.YEAR); // 获取当前年份
             int mMonth1 = c1.get(Calendar.MONTH);// 获取当前月份
             int mDay1 = c1.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
             new DatePickerDialog(getActivity(), settingS, mYear1, mMonth1,
                     mDay1).show();
             break;
         // 设备类型
         case R.id.edt_type:
             // The popup is as wide as the type box and five of its heights tall; both are 0 if no
             // layout pass has run yet.
             showPopupWindow(edt_type,edt_type, Width, (Height * 5));
             break;
         // 查询框
         case R.id.lay_query:

             ShowQuery();

             break;
         case R.id.ray_xiala:

             ShowQuery();

             break;
         case R.id.ray_sys:
             // Opens the scanner; its result comes back in onActivityResult.
             scanningMethod(ray_sys);
             break;
         default:
             break;
         }

     }

 // 查询框
 public void ShowQuery()
     {

     // Toggles the filter panel between GONE and VISIBLE and swaps the arrow icon to match; any
     // state other than GONE, INVISIBLE included, is treated as shown.
     if (lay_queryshow.getVisibility() == View.GONE)
         {
         lay_queryshow.setVisibility(View.VISIBLE);
        img_down.setImageResource(R.drawable.upico);
         }
     else
         {
         lay_queryshow.setVisibility(View.GONE);
         img_down.setImageResource(R.drawable.downico);
         }
    }


/**
 * Builds a new focusable PopupWindow each time around the shared contentView and registers the
 * item listener again, so the listener writes into the text box passed on this call.
 */
private void showPopupWindow(View view,final EditText text,int Width,int Height) {  
    PopupWindow popupWindow = new PopupWindow(contentView,  
            Width,  Height, true);  
    mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position,
                long id)
            {
                // Each row's tag is the adapter's ViewHolder; toggling its checkbox and storing
                // the new state under the row position keeps the static selection map in step with
                // what is shown.
                MyListViewAdapter.ViewHolder holder=(MyListViewAdapter.ViewHolder) itemView.getTag();
                holder.cb.toggle();
                //将selectedId记录
                MyListViewAdapter.getIsSelected().put(position, holder.cb.isChecked());
                showSelectedModalities(text);
            }
    });
    popupWindow.setTouchable(true);  
    popupWindow.setTouchInterceptor(new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 这里如果返回true的话，touch事件将被拦截  
            // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
            return false;  
        }  
       });  
  
    // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框  
    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pupback));  


    // 设置好参数之后再show
    popupWindow.showAsDropDown(view);  
  
}

 /**
  * Walks keys 0 to size-1 of the selection map, so the map needs one entry per popup row and
  * sArrayList the same order. Checked rows add their text to the shown string and their value to
  * type, each comma-joined; with rows 0 and 2 checked and texts A, B, C the box reads A,C. The
  * last comma is cut only when something was checked, so with nothing checked both stay empty.
  */
 public void showSelectedModalities(EditText text)
     {
     HashMap<Integer, Boolean> map = MyListViewAdapter.getIsSelected();
     type = "";

     String currenttextinfo = "";
     for (int i = 0; i < map.size(); i++)
         {
         if (map.get(i))
             {
             currenttextinfo += sArrayList.get(i).getText() + ",";
             type += sArrayList.get(i).getValue() + ",";
             }
         }
     if(currenttextinfo.length()>0)
         {
         currenttextinfo =currenttextinfo.substring(0,currenttextinfo.length()-1);
         type =type.substring(0,type.length()-1);
         }
     text.setText(currenttextinfo);
     }

 @Override
 public void onPause()
     {
     if (monitorRecordsList != null)
         {
         super.onPause();
         isApplicationBroughtToBackground(this.getActivity());
         }
     }

 /**
 * Android 通过getRunningTasks判断当前程序是否已切到后台
 * @param context
 */
 public static boolean isApplicationBroughtToBackground(final Context context)
     {
     ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
     // Only the most recent task is fetched; the app counts as in the background when that task's
     // top activity comes from another package, and as not in the background when the list is
     // empty.
     List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
     if (!tasks.isEmpty())
         {
         ComponentName topActivity = tasks.get(0).topActivity;
         if (!topActivity.getPackageName().equals(context.getPackageName()))
             {
             return true;
             }
         }
     return false;
     }

 
 /**
  * Runs on a worker thread: builds the query from the current filter boxes and start, fetches it
  * with the access token, queues one MonitorRecords entry for upload, then posts the raw response,
  * possibly empty, to handler_getPatient.
  */
 Runnable mRunnable_getPatient = new Runnable()
     {

         @Override
         public void run()
             {
             // An empty type box means no modality filter, even if type still holds values from an
             // earlier selection.
             if (edt_type.getText().toString().trim().length() == 0)
                 {
                 type = "";
                 }

             SimpleDateFormat formatter = new SimpleDateFormat(
                     "yyyy-MM-dd HH:mm:ss");
             Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
             // onLoad later shows this value as the last-refresh time.
             freshenTime = formatter.format(curDate);// 获取当前日期

             // Asks for pages of 10 rows. type holds the comma-joined modality values built by
             // showSelectedModalities.
             String URL = mApp.getHospitalUrl()
                     + "/app/Doctor/MyPatients?accessionNumber="
                     + ((edt_jch.getText().toString().length() > 0) ? edt_jch.getText().toString().trim() : "")
                     + "&account=" + mApp.getDoctorCode() + "&endDate="
                     + MyHelp.toURLDecoded((edt_enddate.getText().toString().trim()))
                     + "&hospitalName="
                     + MyHelp.toURLDecoded(mApp.getHospitalName()) + "&page="
                     + start + "&patientsID="
                     + MyHelp.toURLDecoded((edt_id.getText().toString().trim()))
                     + "&patientsName="
                     + MyHelp.toURLDecoded((edt_name.getText().toString().trim()))
                     + "&reportsStatus=&resultPerPage=10&role=0&startDate="
                     + MyHelp.toURLDecoded((edt_startdate.getText().toString().trim()))
                     + "&studiesModalities=" + type
                     + "&studiesStatus=&privilege2=" + mApp.getDoctorPrivilege2();
             String strResult = "";
             strResult = MyHelp.GetJson(URL, mApp.getAccess_token());
             System.out.println(URL);
             
             // A fresh list replaces the static one, dropping any records a failed upload left
             // behind, so the upload started below carries this query's record.
             monitorRecordsList = new ArrayList<MonitorRecords>();
             // The record repeats the request's filters and paging, start and page size 10; the
             // accession number goes through Encodestr2 only when non-empty.
             monitorRecordsList.add(myHelp.SetMonitorRecords("患者检查列表",
                     mApp.getDoctorCode(), mApp.getDoctorName(),
                     mApp.getDoctorCode(),
                     edt_startdate.getText().toString().trim(),
                     edt_enddate.getText().toString().trim(), start, 10, "",
                     "", edt_id.getText().toString().trim(), edt_name
                             .getText().toString().trim(), 
                             edt_jch.getText().toString().trim().length() > 0 ?
                                     MyHelp.Encodestr2(edt_jch.getText().toString()) : "",
                             edt_type.getText().toString().trim(), mApp
                             .getHospitalName(), mApp.getHospitalCode(), mApp
                             .getHospitalName()));
             //提交上传统计数据
             if (monitorRecordsList.size() > 0)
                 {
                 new Thread(mRunnable_submit).start();
                 }
             Message message = handler_getPatient.obtainMessage();
             message.obj = strResult;
             handler_getPatient.sendMessage(message);
            }
};
 @SuppressLint("HandlerLeak")
 private Handler handler_getPatient = new Handler()
     {
         @Override
         public void handleMessage(Message msg)
             {
             String strResult = (String) msg.obj;

             if (strResult.length() > 0)
                 {
                 Gson gson = new Gson();

                 mInformationList = new ArrayList<MyPatient.datas>();

                 myPatient = gson.fromJson(strResult, MyPatient.class);

                 if (myPatient != null)
                     {
                     // A success of true takes the data list as it is; any other value copies the
                     // data into the fresh list instead.
                     if (myPatient.getSuccess().trim().equals("true"))
                         {
                         mInformationList = myPatient.getData();
                         }
                     else
                         {
                         mInformationList.addAll(myPatient.getData());
                         }

                     // Page 1 replaces the rows and builds a new adapter, but only while the
                     // fragment is attached to an activity; later pages are appended to the
                     // existing rows and the adapter is notified.
                     if (start == 1)
                         {
                         mInformationList2 = mInformationList;
                         if(getActivity()!=null)
                             {
                                 adapter = new MyPatientAdapter(getActivity(),
                                     mInformationList2);

                             mListView.setAdapter(adapter);
                             onLoad();
                             }
                         }
                     else
                         {
                         mInformationList2.addAll(mInformationList);

                         adapter.notifyDataSetChanged();
                         onLoad();
                         }

                     // An empty page, first or later, shows the no-more-patients toast.
                     if (mInformationList.size() == 0 && getActivity() != null)
                         {
                         Toast.makeText(getActivity(),
                                 "没有更多患者", Toast.LENGTH_SHORT)
                                 .show();
                         }
                     }
                 else
                     {
                     Toast.makeText(getActivity(), "出现错误",
                             Toast.LENGTH_SHORT).show();
                     }
                 }
             else
                 {
                 // A failed request gives its page back and ends the indicators.
                 if (start > 1) start--;
                 onLoad();
                 }

             }

};

 /**
  * Fetches the modality list for the doctor's hospital once per init and posts the raw text to
  * handler_getModalities.
  */
 Runnable mRunnable_getModalities = new Runnable()
     {

         @Override
         public void run()
             {

             String URL = mApp.getHospitalUrl()
                     + "/app/Doctor/StudiesModalities?hospital="
                     + mApp.getDoctorHospital();

             String strResult = "";
             strResult = MyHelp.GetJson(URL, mApp.getAccess_token());

             Message message = handler_getModalities.obtainMessage();
             message.obj = strResult;
             handler_getModalities.sendMessage(message);
            }
};
 @SuppressLint("HandlerLeak")
 private Handler handler_getModalities = new Handler()
     {
         @Override
         public void handleMessage(Message msg)
             {
             String strResult = (String) msg.obj;

             // An empty response leaves the popup ListView without an adapter, so the type popup
             // has no rows.
             if (strResult.length() > 0)
                 {
                 Gson gson = new Gson();

                 sArrayList = new ArrayList<StudiesModalities.datas>();

                 sModalities = gson.fromJson(strResult,
                         StudiesModalities.class);

                 if (sModalities != null)
                     {
                     // As in handler_getPatient, a success of true takes the list directly and any
                     // other value copies it.
                     if (sModalities.getSuccess().trim().equals("true"))
                         {
                         sArrayList = sModalities.getData();
                         }
                     else
                         {
                         sArrayList.addAll(sModalities.getData());
                         }
                     if (sArrayList != null)
                         {
                         if(getActivity()!=null)
                             {
                                 // Uses the application context; row positions in this adapter are
                                 // the indexes showSelectedModalities reads back from sArrayList.
                                 adapter2 = new MyListViewAdapter(sArrayList,
                                     getActivity().getApplicationContext());
                             mListView2.setAdapter(adapter2);
                             }
                         }

                     }
                 else
                     {
                     Toast.makeText(getActivity(), "检查类型列表为空",
                             Toast.LENGTH_SHORT).show();
                     }
                 }
             }

};

// datepiker
 DatePickerDialog.OnDateSetListener settingS = new DatePickerDialog.OnDateSetListener()
     {

         @Override
         public void onDateSet(DatePicker picker, int year, int month, int day)
             {
             // Builds yyyyMMdd digits from the picker's 0-based month, then adds 100 to raise the
             // month by one: month 9 and day 3 give yyyy0903, plus 100 gives yyyy1003, and the two
             // cuts below make yyyy/10/03. The largest month, 11, becomes 12, so the addition
             // never carries into the year.
             String sb = String.valueOf(year);
             if (month < 10)
                 {
                 sb += "0";
                 }
             sb = sb + String.valueOf(month);
             if (day < 10)
                 {
                 sb += "0";
                 }
             sb = sb + String.valueOf(day);
             // 月份从0开始，加100补上一个月
             int intsb = (Integer.parseInt(sb) + 100);

             // 日期返回
             strstart = "" + intsb;
             // Puts a slash after the four year digits, then another at index 7 of the new string,
             // after the two month digits.
             strstart = strstart.substring(0, 4) + "/"
                     + (strstart.substring(4, strstart.length()));
             strstart = strstart.substring(0, 7) + "/"
                     + (strstart.substring(7, strstart.length()));

             // strstart keeps the value, so init shows it again if the view is rebuilt.
             edt_startdate.setText("" + strstart);
             }
};
 DatePickerDialog.OnDateSetListener settingE = new DatePickerDialog.OnDateSetListener()
     {

         @Override
         public void onDateSet(DatePicker picker, int year, int month, int day)
             {
             // Same conversion as settingS, kept in strend and shown in the end-date box.
             String sb = String.valueOf(year);
             if (month < 10)
                 {
                 sb += "0";
                 }
             sb += String.valueOf(month);
             if (day < 10)
                 {
                 sb += "0";
                 }
             sb += String.valueOf(day);
             int intsb = (Integer.parseInt(sb) + 100);
             // 日期返回
             strend = "" + intsb;
             strend = strend.substring(0, 4) + "/"
                     + (strend.substring(4, strend.length()));
             strend = strend.substring(0, 7) + "/"
                     + (strend.substring(7, strend.length()));

             edt_enddate.setText("" + strend);
             }
};

 /**
  * Posts the registration JSON built from stored preferences and the doctor's phone, then hands
  * the response text to handler_CloudRegister.
  */
 Runnable mRunnable_CloudRegister = new Runnable()
     {

         @Override
         public void run()
             {

             String URL = mApp.getHospitalUrl()
                     + "/app/LicenseService/CloudRegister";

             String strResult = "";
             // 获取采集信息 和 封装数据
             long timestamp = preferences.getLong("timestamp", 1234567);
             // The stored data string is sent unchanged as activationCode.
             String encryptData = preferences.getString("data", "");
             // 获取提交的数据
             HashMap<String, String> param = new HashMap<String, String>();
             String RECSMSMSG = GetCloudRegisterJson(encryptData,
                     timestamp);
             param.put("RECSMSMSG", RECSMSMSG);
             strResult = HttpUtils.sendPost(URL, RECSMSMSG,
                     mApp.getAccess_token());

             Message message = handler_CloudRegister.obtainMessage();
             message.obj = strResult;
             handler_CloudRegister.sendMessage(message);
             }
};
 @SuppressLint("HandlerLeak")
 private Handler handler_CloudRegister = new Handler()
     {
         @Override
         public void handleMessage(Message msg)
             {
             String strResult = (String) msg.obj;

             if (strResult.length() > 0)
                 {
                 // 解析json数据
                 Map<String, Object> Map = getMapForJson(strResult);

                 System.out.println(("handler_CloudRegister>>>>>>>>>>map"
                         + Map.get("success") + "........data>>>>"
                         + Map.get("data") + ">>>>>>>>tiemstamp>>" + Map
                         .get("timestamp")));

                 // Success is judged by the text true appearing anywhere in the raw body, not by
                 // the parsed success field.
                 if (strResult.indexOf("true") != -1)
                     {
                     System.out.println("/app/LicenseService/CloudRegister成功");
                     String stampstring = Map.get("timestamp").toString();
                     // If the number arrives as a Double its text can be in exponent form, which
                     // Long.parseLong rejects; BigDecimal prints 1.5E12 plainly as 1500000000000,
                     // which parses, while a value with a fraction still would not.
                     BigDecimal db = new BigDecimal(stampstring);
                     String ii = db.toPlainString();
                     long tiemstamp = Long.parseLong(String.valueOf(ii));
                     editor.putLong("timestamp", tiemstamp);
                     editor.commit();// 提交修改
                     // On this path the patient list is loaded only here, after the new timestamp
                     // is committed.
                     new Thread(mRunnable_getPatient).start();
                     }
                 else
                     {
                     System.out.println("/app/LicenseService/CloudRegister失败");
                     // Any other response broadcasts the FORCE_OFFLINE action and no patient load
                     // starts.
                     Intent intent = new Intent(
                             "com.dalvovik.eradmicroimage.FORCE_OFFLINE");
                     getActivity().sendBroadcast(intent); // 发送广播
                     }

                 }
             }
};

 /**
  * Serializes the five registration fields with Gson; timestamp is a boxed long and becomes a JSON
  * number, and key order follows the HashMap, not the order of the put calls.
  */
 public String GetCloudRegisterJson(String encryptData, long timestamp)
     {
     String RECSMSMSG = "";
     HashMap<String, Object> param = new HashMap<String, Object>();
     String userName = preferences.getString("username", "");
     String imei = preferences.getString("imei", "");
     param.put("imei", imei);
     param.put("activationCode", encryptData);
     param.put("phoneNumber", mApp.getDoctorPhone());
     param.put("userName", userName);
     param.put("timestamp", timestamp);
     Gson gson = new Gson();
     RECSMSMSG = gson.toJson(param);
     return RECSMSMSG;
     }

 /**
  * Copies the top-level entries of a JSON object into a HashMap, leaving nested objects and arrays
  * as JSONObject and JSONArray values. Any parse error is printed and null is returned, so callers
  * receive null for text that is not a JSON object.
  */
 public static Map<String, Object> getMapForJson(String jsonStr)
     {
     JSONObject jsonObject;
     try
         {
         jsonObject = new JSONObject(jsonStr);

         @SuppressWarnings("unchecked")
         Iterator<String> keyIter = jsonObject.keys();
         String key;
         Object value;
         Map<String, Object> valueMap = new HashMap<String, Object>();
         while (keyIter.hasNext())
             {
             key = (String) keyIter.next();
             value = jsonObject.get(key);
             valueMap.put(key, value);
             }
         return valueMap;
         }
     catch (Exception e)
         {
         e.printStackTrace();
         }
     return null;
     }

 // android主动上传数据统计
 static Runnable mRunnable_submit = new Runnable()
 {

     @Override
     public void run()
         {

         // Static, so it reads monitorRecordsList and mApp as they are when the thread runs, not
         // when it was started.
         String URL = mApp.getHospitalUrl()
                 + "/Api/User/OperationRecords";

         String strResult = "";
         Gson gson = new Gson();
         // Wraps the Gson array in an object: [{...}] becomes {"monitorRecords": [{...}]}.
         // String.replace rewrites every bracket, so this shape holds only while the records' own
         // text contains no square brackets.
         String json = gson.toJson(monitorRecordsList)
                 .trim().replace("[", "{\"monitorRecords\": [")
                         .trim().replace("]", "]}");
         strResult = HttpUtils.sendPost(URL, json, mApp.getAccess_token());
         System.out.println(">>请求结果>" + strResult);

         Message message = handler_submit.obtainMessage();
         message.obj = strResult;
         handler_submit.sendMessage(message);

         }
};

@SuppressLint("HandlerLeak")
private static Handler handler_submit = new Handler()
{
    @Override
    public void handleMessage(Message msg)
        {
        String strResult = (String) msg.obj;
        if (strResult != null)
            {
            if (strResult.indexOf("true") != -1)
                {
                System.out.println("handler_submit查询提交成功");
                monitorRecordsList = new ArrayList<MonitorRecords>();
                }
            else
                {
                System.out.println("handler_submit查询提交失败");
                }
            }
        }

};

// 相机
private static final int SCANNING_CODE = 1;
    /** 解析出的二维码信息 */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /** 解析出的二维码位图数据 */
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
/**
 * Starts CaptureActivity under SCANNING_CODE so onActivityResult can tell its result apart.
 */
public void scanningMethod(View view)
    {

    Intent intent = new Intent(getActivity(), CaptureActivity.class);
    startActivityForResult(intent, SCANNING_CODE);
    }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful return from the scanner is handled; other request codes and cancellations
    // stop after the base class call.
    if (requestCode == SCANNING_CODE && resultCode == android.app.Activity.RESULT_OK)
        {
        if (data != null)
            {
            String result = data.getStringExtra(DECODED_CONTENT_KEY);
            Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
            System.out.println("扫描结果>>>>>>>>" + result);
         // Only decoded text holding the report path is accepted; rid and hospitalCode are read
         // from its query string.
         if (result.contains("/#/cfilm/report?"))
           {
                String rid = getValueByName(result, "rid");
                 String hospitalCode = getValueByName(result, "hospitalCode");
                 mApp.setRID(rid);// 消息ID
                 // The accession number from any earlier row click is cleared so only the scanned
                 // rid stays set.
                 mApp.setAccessionNumber("");// 检查ID
                 // The patient screen opens only when the scanned hospitalCode matches the
                 // logged-in hospital's code.
                 if (mApp.getHospitalCode().equals(hospitalCode)) {
                         Intent intent = new Intent();

                         intent.setClass(getActivity(), ActivityPatient.class);
                         startActivity(intent);
                     } else {
                         Toast.makeText(getActivity(), "未找到该二维码检查信息",
                                 Toast.LENGTH_SHORT).show();
                     }


                }
            else
                {
                Toast.makeText(getActivity(), "无效的二维码",
                         Toast.LENGTH_SHORT).show();
                }
             }
         }
    }

/**
* 根据指定属性名来获取对应的属性值
*
* @param urlString
*            要解析的Url字符串
* @param name
*            要查找的属性名字
* @return 返回对应的值
*/
 public static String getValueByName(String urlString, String name)
     {
     String target = "";
     /* 取参数的字符串部分 */
     String tmpStr = urlString.substring(urlString.indexOf("?") + 1);

     // With no question mark the whole string is split, since indexOf gives -1 and the substring
     // starts at 0. Example: a?rid=7&hospitalCode=H1 with name rid gives the piece rid=7, then 7.
     String[] paramArray = tmpStr.split("&");
     for (String param : paramArray)
         {
         // This is a substring test, so the first parameter whose text contains name anywhere is
         // taken; if none does, the empty string is returned.
         if (param.contains(name))
             {
             target = param.replace((name + "="), "");
             break;
             }
         }
     return target;
     }

@Override
public void onResume()
    {
    super.onResume();

    // Enables the list again after a row click disabled it, once the fragment is back in front.
    mListView.setClickable(true);
    mListView.setEnabled(true);
    }

@Override
public void onDestroyView()
    {
    super.onDestroyView();
    }

@Override
public void onPageScrollStateChanged(int state)
    {

    }

@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

@Override
public void onPageSelected(int position)
    {

    }
}
