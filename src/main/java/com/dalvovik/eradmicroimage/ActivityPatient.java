/*
 * Shows one examination report: onCreate binds the views and starts a background thread that
 * fetches the report JSON, and handler_getReport parses it on the main thread, fills the text,
 * preview image and film grid from the first entry, and copies key values onto the shared
 * MyApplication object. After a report is shown, a visit record is appended to the static
 * monitorRecordsList and a second thread posts the whole list, with handler_submitReport clearing
 * it when the reply reports success. The imaging button opens ViewerActivity directly only when
 * the stored network flag is 1; otherwise a popup asks first. onStart overlays a text watermark
 * once per instance, and onResume re-enables the imaging button when this screen comes back.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.adapter.MygridViewAdapter;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.CustomWaitDialog;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.ImageLoaderUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsReport;
import com.dalvovik.eradmicroimage.modle.Report;
import com.dalvovik.eradmicroimage.view.MixtureTextView;
import com.dalvovik.eradmicroimage.view.WaterMarkText;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityPatient extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn_yzd,lay_back,btn_history,btn_erweima;

    private LinearLayout lay_parent;
    private View contentView;
    /**
     * Static, so records outlive a single instance of this screen until a submission succeeds;
     * each displayed report appends one record and the whole list is posted every time.
     */
    private static ArrayList<MonitorRecordsReport> monitorRecordsList=new ArrayList<MonitorRecordsReport> ();//创建一个访问记录集合
    private static ArrayList<MonitorRecordsReport> monitorRecordsListimg=new ArrayList<MonitorRecordsReport> ();

    private ImageView img_sc,img_image, img_ybg0308,img_yjp0308;
    ImageView img_sex;
    private LinearLayout  btn_ybg,btn_yyx,lay_left,lay_right;
    private RelativeLayout ray_center;
    ImageView imageView;
    MixtureTextView mixtureTextView;
    private TextView txt_top,txt_sqks,txt_sqys,txt_jcyy,txt_name,txt_jcxm,txt_jctime,txt_onpdf,
    txt_ybg0308,txt_yjp0308,txt_yyx,txt_shdoctor,txt_bgdoctor;
    /**
     * Set once the watermark layout has been attached in onStart, so later onStart calls on the
     * same instance do not stack another overlay.
     */
    boolean isAdd = false;
    boolean imageMeasured = false;
    MyApplication mApp;
    MyHelp myHelp;
    ArrayList<Report.datas> rList;
    Report report;
    /**
     * imageview_X and imageview_Y hold the preview size in pixels worked out on pre-draw; both
     * start at 0, and handler_getReport copies them into imageView's layout params.
     */
    int width=0, wheight=0,imageview_X=0,imageview_Y=0;
    String text="",AccessionNumber="";

    private CustomWaitDialog progressDialog = null;
    /**
     * Gson serialization of the first report entry, sent as part of the visit record.
     */
    String Reportresult="";
    /**
     * Replaced by a new PopupWindow on each showPopupWindow call; the popup's buttons dismiss
     * whichever instance is current.
     */
    private PopupWindow popupWindow_wifi=null;

    TextView txt_zdjl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypatient);
        lay_parent = (LinearLayout) findViewById(R.id.lay_wifiparent);
        contentView = LayoutInflater.from(this).inflate(R.layout.pup_imagewifi, null);
        mApp = (MyApplication) getApplication();
        // The flag becomes 1 on wifi; off wifi a stored 0 stays 0 and any other stored value
        // becomes 1, so a 1 set earlier, for example by the popup's btn_wifi handler, survives a
        // switch to mobile data.
        if (isWifi(this)) {
            mApp.setIsWifi(1);
        } else if (mApp.getIsWifi() == 0) {
            mApp.setIsWifi(0);
        } else{
            mApp.setIsWifi(1);
        }
        myHelp = new MyHelp();
        Intent intent = this.getIntent();
        img_sc= (ImageView) findViewById(R.id.img_sc);
        img_sc.setOnClickListener(this);
        img_sex= (ImageView) findViewById(R.id.img_sex);
        AccessionNumber=intent.getStringExtra("myText");
        lay_back = (RelativeLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(this);
        btn_yzd = (RelativeLayout) findViewById(R.id.btn_yzd);
        btn_yzd.setOnClickListener(this);
        btn_history = (RelativeLayout) findViewById(R.id.btn_history);
        btn_history.setOnClickListener(this);
        btn_erweima = (RelativeLayout) findViewById(R.id.btn_erweima);
        btn_erweima.setOnClickListener(this);
        img_image = (ImageView) findViewById(R.id.img_image);
        img_image.setOnClickListener(this);
        ray_center = (RelativeLayout) findViewById(R.id.ray_center);
        imageView = (ImageView) findViewById(R.id.imgView_top_right);
        txt_top=(TextView)findViewById(R.id.txt_top);
        txt_zdjl= (TextView) findViewById(R.id.txt_zdjl);
        txt_name= (TextView) findViewById(R.id.txt_name);
        txt_jcxm= (TextView) findViewById(R.id.txt_jcxm);
        txt_jctime= (TextView) findViewById(R.id.txt_jctime);
        lay_left= (LinearLayout) findViewById(R.id.lay_left);
        lay_right= (LinearLayout) findViewById(R.id.lay_right);
        mixtureTextView = (MixtureTextView) findViewById(R.id.tv_top_left);
        txt_onpdf=(TextView)findViewById(R.id.txt_nopdf);
        txt_sqys= (TextView) findViewById(R.id.txt_sqys);
        txt_jcyy= (TextView) findViewById(R.id.txt_jcyy);
        txt_sqks= (TextView) findViewById(R.id.txt_sqks);
        txt_bgdoctor= (TextView) findViewById(R.id.txt_bgdoctor);
        txt_shdoctor= (TextView) findViewById(R.id.txt_shdoctor);
        // The result comes back through handler_getReport, which runs on the main thread only
        // after onCreate returns, so the views bound further down already exist when it uses them.
        new Thread(mRunnable_getReport).start();
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_pdf=new Intent(ActivityPatient.this,ActivityPDF.class);
                startActivity(intent_pdf);
            }
        });
        img_ybg0308= (ImageView) findViewById(R.id.ybg);
        img_yjp0308= (ImageView) findViewById(R.id.yjp);
        txt_ybg0308=(TextView)findViewById(R.id.txt_ybg0308);
        txt_yjp0308=(TextView)findViewById(R.id.txt_yjp0308);
        txt_yyx=(TextView)findViewById(R.id.txt_yyx);
        img_ybg0308.setOnClickListener(this);
        img_yjp0308.setOnClickListener(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Full display height in pixels, the base for the preview's 25% height.
        wheight = display.getHeight();
        ViewTreeObserver vto = ray_center.getViewTreeObserver();
        // Runs before every draw of ray_center: X is 30% of its measured width and Y is 25% of the
        // display height, e.g. a width of 1000 and a height of 1920 give 300 by 480; intValue
        // truncates, so 333.3 becomes 333. Returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            public boolean onPreDraw() {

                int measuredWidth = ray_center.getMeasuredWidth();
                imageview_X=new Double(measuredWidth*0.3).intValue();

                imageview_Y=new Double(wheight*0.25).intValue();
                return true;
            }
        });
        // The rich report view stays hidden until a report with JPG pages arrives; the wait dialog
        // stays up until handler_getReport gets a non-empty list or the screen closes.
        mixtureTextView.setVisibility(View.GONE);
        startProgressDialog();
        // In history mode the guide and history buttons are hidden with INVISIBLE, which keeps
        // their layout space, and the title text is replaced.
        if (mApp.getHistory()) {
            btn_history.setVisibility(View.INVISIBLE);
            btn_yzd.setVisibility(View.INVISIBLE);
            txt_top.setText("历史报告详情");
        }else {
            btn_history.setVisibility(View.VISIBLE);
            btn_yzd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the report pane and hides the film pane; showdzjp does the reverse, and the ybg and
     * yjp icons switch between the two.
     */
    public void showjcbg(){//显示影像检查报告
        img_ybg0308.setAlpha(1f);
        lay_left.setVisibility(View.VISIBLE);
        lay_right.setVisibility(View.GONE);
    }

    public void showdzjp() {
        lay_left.setVisibility(View.GONE);
        lay_right.setVisibility(View.VISIBLE);
    }

    /**
     * Uses only the first report entry: its evidence text goes into mixtureTextView, and when it
     * has JPG report pages the list is stored on the application object and the first page URL is
     * loaded into the preview; with no pages the preview is hidden. handler_getReport calls this
     * only when that list is non-empty.
     */
    public void init(){
        String evidences=rList.get(0).getReportsEvidences();
        System.out.print(evidences);
        mixtureTextView.setText(evidences);
        //读取报告图片
        if (rList.get(0).getJPGReportList().size()>0) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mApp.setJPGReportList(rList.get(0).getJPGReportList());
            ImageLoaderUtils.displayImageUrl(rList.get(0).getJPGReportList().get(0), imageView,
                    new ImageLoadingListener() {//加载图片的监听事件
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_yzd:
                Intent intentIT=new Intent(this,ActivityCloudGuide.class);
                startActivity(intentIT);
                break;
            case R.id.btn_history:
                Intent intentH=new Intent(this,ActivityHistory.class);
                startActivity(intentH);
                break;
            case R.id.btn_erweima:
                // rList stays null until a response has been parsed, so the share screen can only
                // open after that.
                if (rList!=null) {
                    Intent intent = new Intent(this, ActivityShare.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(this,"没有病人信息", Toast.LENGTH_SHORT).show();
                }
                break;
            // The button disables itself first so a quick second tap cannot open the viewer or
            // popup twice; onResume or the popup's 4g button enables it again.
            case R.id.img_image:
                System.out.println("不可点击");

                img_image.setClickable(false);
                img_image.setEnabled(false);
                // Only flag value 1 goes straight to the viewer; any other value shows the network
                // popup first. If no report was parsed yet, empty strings are passed for both
                // study extras.
                if (mApp.getIsWifi() == 1) {
                    Intent intentWeb = new Intent();
                    intentWeb.setClass(this, ViewerActivity.class);
                    intentWeb.putExtra("StudyNO", rList == null ? "" : rList.get(0).getAccessionNumber());//标示ID AccessionNumber
                    intentWeb.putExtra("StudyUID", rList == null ? "" : rList.get(0).getStudiesInstUID());//StudyUID
                    intentWeb.putExtra("HospitalUrl", mApp.getHospitalUrl());
                    startActivity(intentWeb);
                } else {
                    //弹框提示
                    backgroundAlpha(0.5f);
                    // The window is dimmed to half opacity before the popup opens and restored by
                    // poponDismissListener. The popup is 4/5 of the screen width by 3/10 of its
                    // height, e.g. 1080 by 1920 gives 864 by 576, multiplying before the integer
                    // division.
                    showPopupWindow(lay_parent, mApp.getScreenWidth() * 4 / 5, mApp.getScreenHeight() * 3 / 10);
                }
                break;
            case R.id.img_sc:
                System.out.println(">>>>>>>>>>>跳转>>>>>>>>>>>>>>");
                Intent intent = new Intent(this, ActivityAddSc.class);
                startActivity(intent);
                break;
            case R.id.lay_back:
                finish();
                break;
            case R.id.ybg:
                showjcbg();
                break;
            case R.id.yjp:
                showdzjp();
                break;
            default:
                break;
        }
    }




    /**
     * Runs on a worker thread because GetJson does network I/O; the request uses the accession
     * number stored on the application object, and the rewritten body is handed to
     * handler_getReport.
     */
    Runnable mRunnable_getReport = new Runnable() {

        @Override
        public void run() {
            String path =mApp.getHospitalUrl()+ "/app/Doctor/Report?resultsIndex=" + mApp.getRID() + "&accountIndex=" + mApp.getDoctorIndex() + "&accessionNumber=" + mApp.getAccessionNumber();
            // Rewrites the text before Gson sees it: each ":{" becomes ":[{", each "}}" becomes
            // "}]}" and each "}," becomes "}],", so nested objects turn into one-element arrays
            // that fit the list fields of Report; "HTTP" becomes "http" and each pair of
            // backslashes becomes "//". These are plain text replacements, so matching sequences
            // inside string values change as well.
            String json = myHelp.GetJson(path,mApp.getAccess_token()).trim().replace(":{", ":[{").trim().replace("}}", "}]}").trim().replace("},", "}],").trim().replace("HTTP", "http").trim().replace("\\\\", "//");
            System.out.println("连接地址》》"+path);
            System.out.println("报告详情》》》》"+mApp.getHospitalUrl()+">>>"+json);
            Message msg = handler_getReport.obtainMessage();
            msg.obj = json;
            handler_getReport.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler_getReport = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String json = (String) msg.obj;
            // An empty body closes the dialog, shows a toast and finishes the screen without
            // parsing.
            if (json.length() > 0) {
                // Applies the pre-draw size to the preview before any image is loaded into it.
                ViewGroup.LayoutParams layoutParams=imageView.getLayoutParams();
                layoutParams.width = imageview_X;
                layoutParams.height = imageview_Y;
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>Y>>>>>>>>>>>>>>"+imageview_Y+"x====》"+imageview_X);
                imageView.setLayoutParams(layoutParams);
                Gson gson = new Gson();
                // Starts as an empty list so that the size check below has a list to test even
                // when success is neither "true" nor "false".
                rList = new ArrayList<Report.datas>();
                report = gson.fromJson(json, Report.class);

                if (report != null) {
                    // success is compared as a trimmed string, not as a boolean.
                    if (report.getSuccess().trim().equals("true")) {
                        rList = report.getData();
                    }

                    // On "false" the screen finishes, but execution continues: rList is still
                    // empty and isFinishing() is now true, so the size check below runs neither
                    // branch's UI.
                    if (report.getSuccess().trim().equals("false")) {
                        Toast.makeText(ActivityPatient.this,"报告未完成，请稍后再查询！", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        // Any success value other than "false" appends the entries of
                        // report.getData() to rList.
                        rList.addAll(report.getData());
                    }

                    // Only the first entry is used from here on.
                    if (rList.size() > 0) {
                        stopProgressDialog();
                        Reportresult=gson.toJson(rList.get(0)).trim().toString();
                        // With JPG report pages the rich view is filled by init; without them the
                        // plain txt_onpdf view shows the evidence text instead.
                        if (rList.get(0).getJPGReportList().size()>0) {
                            mixtureTextView.setVisibility(View.VISIBLE);
                            txt_onpdf.setVisibility(View.GONE);
                            init();
                        }else {
                            mixtureTextView.setVisibility(View.GONE);
                            txt_onpdf.setVisibility(View.VISIBLE);
                            txt_onpdf.setText(rList.get(0).getReportsEvidences());
                        }

                        // When films exist, the film icon is enabled and the list stored on the
                        // application object; tapping a grid cell starts ActivityFilm with the
                        // tapped position under "key".
                        if (rList.get(0).getJPGFilmList().size()>0) {
                            mApp.setJPGFilmList(rList.get(0).getJPGFilmList());
                            img_yjp0308.setEnabled(true);
                            img_yjp0308.setAlpha(1f);
                            GridView gview = (GridView) findViewById(R.id.myGridView);
                            gview.setAdapter(new MygridViewAdapter(ActivityPatient.this,rList.get(0).getJPGFilmList()));
                            gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                //点击事件监听
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    //点击每个gridview之后，跳转到一张新的界面，显示刚才所点击的图片
                                    Intent intent=new Intent();
                                    intent.setClass(ActivityPatient.this, ActivityFilm.class);
                                    intent.putExtra("key",position);
                                    startActivity(intent);
                                }
                            });
                            img_yjp0308.setFocusableInTouchMode(true);
                        }
                        else {
                            // Without films the icon is greyed and disabled, so showdzjp cannot be
                            // reached from it.
                            img_yjp0308.setEnabled(false);
                            img_yjp0308.setImageResource(R.drawable.yjp_gray);
                            txt_yjp0308.setTextColor(Color.parseColor("#dddddd"));
                            img_yjp0308.setFocusableInTouchMode(false);
                        }
                        //设置记录
                        mApp.setPatientsPhone(rList.get(0).getPatientsPhone());
                        mApp.setResultsIndex(rList.get(0).getResultsIndex());
                        mApp.setReportsIndex(rList.get(0).getReportsIndex());
                        mApp.setStudiesIndex(rList.get(0).getStudiesIndex());
                        mApp.setPatientName(rList.get(0).getPatientsName());
                        mApp.setAccessionNumber2(rList.get(0).getAccessionNumber());
                        mApp.setSID(rList.get(0).getSID());
                        mApp.setRID(rList.get(0).getRID());

                        // Concatenating with "" turns a null evidence value into the text "null";
                        // newlines are then removed.
                        text=""+rList.get(0).getReportsEvidences();

                        mApp.setReportsEvidences(""+rList.get(0).getReportsEvidences());
                        text=text.trim().replace("\n","");
                        // hasImging is compared as the string "true"; any other value greys and
                        // disables the imaging button.
                        if (rList.get(0).getHasImging().equals("true")) {
                            img_image.setAlpha(1f);
                            img_image.setEnabled(true);
                        }else {
                            img_image.setImageResource(R.drawable.yyx_gray);
                            txt_yyx.setTextColor(Color.parseColor("#dddddd"));
                            img_image.setEnabled(false);
                        }
                        // The trimmed value "女" selects headf; every other value, including an
                        // empty one, selects headm.
                        if (rList.get(0).getPatientsSex().trim().equals("女")) {
                            img_sex.setImageResource(R.drawable.headf);
                        }
                        else {
                            img_sex.setImageResource(R.drawable.headm);
                        }
                        String txt_test=""+rList.get(0).getReportsConclusion();
                        mApp.setReportsConclusion(""+rList.get(0).getReportsConclusion());
                        txt_test=txt_test.trim().replace("\n","");
                        txt_zdjl.setText(""+txt_test);
                        txt_name.setText(""+rList.get(0).getPatientsName());
                        // A non-zero favorite shows the ysc icon; zero keeps whatever the layout
                        // set.
                        if (rList.get(0).getFavorite()!=0) {
                            img_sc.setImageResource(R.drawable.ysc);
                        }
                        txt_jcxm.setText("检查项目："+rList.get(0).getStudiesExamineAlias());
                        txt_sqys.setText("申请医生："+rList.get(0).getRequestDoctorAlias());
                        txt_jcyy.setText("检查医院："+rList.get(0).getHospitalName());
                        txt_sqks.setText("申请科室："+rList.get(0).getRequestDepartmentAlias());
                        txt_jctime.setText("检查时间："+rList.get(0).getStudiesDoneDateTime());
                        // The doctor labels are set only for non-null values; otherwise the layout
                        // text stays.
                        if (rList.get(0).getReportsDoctorAlias()!=null) {
                            txt_bgdoctor.setText("报告医生："+rList.get(0).getReportsDoctorAlias());
                        }
                        if (rList.get(0).getApproveDoctorAlias()!=null) {
                            txt_shdoctor.setText("审核医生："+rList.get(0).getApproveDoctorAlias());
                        }
                        System.out.println("JPGReportList()>>>>"+rList.get(0).getJPGReportList().size());
                        // Builds one visit record from the doctor and hospital values on the
                        // application object, the first entry's patient fields and Reportresult,
                        // and appends it to the static list; right after the add the size check
                        // always passes.
                        monitorRecordsList.add(myHelp.SetMonitorRecordsReport(mApp.getDoctorCode(), mApp.getDoctorName(), Reportresult, rList.get(0).getPatientsID(),rList.get(0).getPatientsName(),rList.get(0).getAccessionNumber(),mApp.getHospitalCode(),mApp.getHospitalName()));
                        if (monitorRecordsList.size()>0) {
                            new Thread(mRunnable_submitReport).start();
                        }

                    } else if (!isFinishing()) {
                        stopProgressDialog();
                        Toast.makeText(ActivityPatient.this,"没有病人信息", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                stopProgressDialog();
                Toast.makeText(ActivityPatient.this,"网络信息加载错误返回患者列表", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    };


    /**
     * Serializes the entire static list, so records kept after earlier failed submissions are sent
     * again with the new one, wrapped as {"monitorRecords": [...]}.
     */
    Runnable mRunnable_submitReport = new Runnable() {
        @Override
        public void run() {

            Gson gson=new Gson();
            String json=gson.toJson(monitorRecordsList);
            String body="{\"monitorRecords\": " + json +"}";// 拼接Json数组字符串
            String requestUrl=mApp.getHospitalUrl() + "/Api/User/OperationRecords";
            String JsonBack = HttpUtils.sendPost(requestUrl,body,mApp.getAccess_token());
            Message msg = handler_submitReport.obtainMessage();
            msg.obj = JsonBack;
            handler_submitReport.sendMessage(msg);

        }

    };

    @SuppressLint("HandlerLeak")
    private static Handler handler_submitReport = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String resultInfo = (String) msg.obj;
            if (resultInfo != null) {
                if (resultInfo.indexOf("true") != -1) {
                    System.out.println("submitReport提交成功");
                    monitorRecordsList = new ArrayList<MonitorRecordsReport>();
                } else {
                    System.out.println("submitReport提交失败");
                }
            }
        };
    };

    /**
     * Created lazily; stopProgressDialog sets the field to null, so the next start builds a fresh
     * dialog.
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
            progressDialog = null;
        }
    }


    //弹出弹框
    private void showPopupWindow(View parent, int width, int height) {
        // contentView was inflated once in onCreate, so each new popup reuses the same view and
        // the click listeners below are attached to it again on every call.
        popupWindow_wifi = new PopupWindow(contentView, width, height, true);
        popupWindow_wifi.setOnDismissListener(new poponDismissListener());
        //监听4g
        RelativeLayout btn_4g = (RelativeLayout) contentView.findViewById(R.id.btn_4g);
        RelativeLayout btn_wifi = (RelativeLayout) contentView.findViewById(R.id.btn_wifi);
        // Dismisses and re-enables the imaging button without changing the flag, so the next tap
        // shows the popup again.
        btn_4g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_wifi.dismiss();
                img_image.setClickable(true);
                img_image.setEnabled(true);
            }
        });
        //监听wifi
        btn_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.setIsWifi(1);
                popupWindow_wifi.dismiss();


                Intent intentWeb = new Intent();
                intentWeb.setClass(ActivityPatient.this, ViewerActivity.class);
                intentWeb.putExtra("StudyNO", rList == null ? "" : rList.get(0).getAccessionNumber());//标示ID AccessionNumber
                intentWeb.putExtra("StudyUID", rList == null ? "" : rList.get(0).getStudiesInstUID());//StudyUID
                intentWeb.putExtra("HospitalUrl", mApp.getHospitalUrl());
                startActivity(intentWeb);

            }
        });
        popupWindow_wifi.setTouchable(true);
        // Returning false lets every touch reach the popup's own views.
        popupWindow_wifi.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置好参数之后再show
        popupWindow_wifi.showAtLocation(parent, Gravity.CENTER, 0, 0);


    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha runs from 0.0 to 1.0 and affects the whole activity window; 0.5 dims it
        // while the popup is open.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        this.getWindow().setAttributes(lp);
    }

    /**
     * Restores full opacity whenever the popup closes, whichever button or action closed it.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);

        }

    }


    /**
     * android.R.id.content is the frame holding the activity's layout, so views added to it draw
     * over that layout.
     */
    protected static ViewGroup getRootView(Activity context) {
        return (ViewGroup) context.findViewById(android.R.id.content);

    }

    @Override
    protected void onStart() {
        // Builds the watermark text from the doctor code and today's date as yyyyMMdd, repeated
        // four times on each of three text views, and adds the layout on top of the content before
        // super.onStart.
        if (!isAdd) {
            ViewGroup v = getRootView(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View rootLayout = inflater.inflate(R.layout.layout_watermark, null);
            WaterMarkText txt_water1 = (WaterMarkText) rootLayout.findViewById(R.id.txt_water1);
            WaterMarkText txt_water2 = (WaterMarkText) rootLayout.findViewById(R.id.txt_water2);
            WaterMarkText txt_water3 = (WaterMarkText) rootLayout.findViewById(R.id.txt_water3);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String currenttime = formatter.format(curDate);
            //水印
            txt_water1.setText(mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime);
            txt_water2.setText(mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime);
            txt_water3.setText(mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime + " " + mApp.getDoctorCode() + " " + currenttime);
            v.addView(rootLayout);
            isAdd = true;
        }
        super.onStart();
    }


    /**
     * 是否wifi连接
     */
    private static boolean isWifi(Context context) {
        // getActiveNetworkInfo gives null when there is no active network, and that case counts as
        // not wifi.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }


    // 1: wifi, 0: 移动数据, -1: 无网络
    @Override
    public void onNetChange(int netMobile) {
        if (netMobile==1) {
            System.out.println("inspectNet：连接wifi");
            mApp.setIsWifi(1);
        }else if (netMobile==0) {
            System.out.println("inspectNet:连接移动数据");
            mApp.setIsWifi(0);
        }
        else if (netMobile==-1) {
            System.out.println("inspectNet:当前没有网络");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The imaging button is enabled again here after the viewer returns, undoing the disable
        // in onClick, unless the loaded report has no imaging.
        img_image.setClickable(true);
        img_image.setEnabled(rList == null || rList.isEmpty() || rList.get(0).getHasImging().equals("true"));
    }
}
