package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {
    /**
     * This is the height kept for the button bar, subtracted from the popup height.
     */
    public static int BTNHEIGHT = 45;
    /**
     * This is static, so every instance of the activity shares the same DicomFile.
     */
    private static DicomFile dicomFile;
    private List<WLSetting> groups;
    private View view;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private String m_strStudyNO = null;

    private enum ImagesToolsType {
        ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
    }

    private DrawImageView DIVImage = null;
    private DrawImageView DIVImage_Contrast = null;
    private boolean m_bRotateS = false;

    private boolean m_bWL = true;
    private int m_nSelectedPos = -1;
    private EditText edit_name = null;
    private EditText edit_w = null;
    private EditText edit_l = null;

    private PopupWindow popViewNet = null;

    private TextView m_textStatus = null;
    private EditText m_editrPeer = null;
    private EditText m_editrTitle = null;
    private EditText m_editrPort = null;
    private EditText m_editourTitle = null;
    private EditText m_editourPort = null;
    private EditText m_editqueryPatID = null;
    private EditText m_editqueryPatName = null;
    private EditText m_editqueryStudyNO = null;
    private EditText m_editqueryDateS = null;
    private EditText m_editqueryDateE = null;
    private ListView lv_findpat = null;
    private List<FindPatInfo> findPatInfoArray = null;
    private FindPatAdapter findpatAdapter = null;
    private String m_strStatusMsg = null;

    private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;

    private View.OnClickListener button_flipv_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button here resets the active drawing tool to none before acting.
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            if ((DIVImage != null) && (DIVImage.m_bFlipVert == true)) {
                DIVImage.m_bFlipVert = false;
            } else if ((DIVImage != null) && (DIVImage.m_bFlipVert == false)) {
                DIVImage.m_bFlipVert = true;
            }
            DIVImage.m_bFlipToDe = false;
            DIVImage.postInvalidate();

            // The contrast view follows the main view's flip so both images stay aligned.
            if (DIVImage_Contrast != null) {
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }
            // Clearing this sends the next rotate through the flip-adjusting branch above.
            m_bRotateS = false;
        }
    };


    private View.OnClickListener button_rotate90_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            // When neither flip is set, rotation is a plain 90-degree step. Once a flip is active,
            // the first rotate after it (m_bRotateS false) adjusts the state instead: 90 folds to
            // 0, and 270 swaps the flip axis and leaves the degree unchanged. Every other case
            // adds 90.
            if ((DIVImage.m_bFlipVert == false) && (DIVImage.m_bFlipHorz == false)) {
                DIVImage.m_bFlipToDe = false;
                DIVImage.m_nDegree += 90;
            } else {
                DIVImage.m_bFlipToDe = true;
                if ((DIVImage.m_bFlipHorz == true)
                        && (DIVImage.m_bFlipVert == false)
                        && (m_bRotateS == false)) {
                    if (DIVImage.m_nDegree == 90) {
                        DIVImage.m_nDegree = 0;
                    } else if (DIVImage.m_nDegree == 270) {
                        DIVImage.m_bFlipHorz = false;
                        DIVImage.m_bFlipVert = true;
                    } else {
                        DIVImage.m_nDegree += 90;
                    }
                } else if ((DIVImage.m_bFlipHorz == false)
                        && (DIVImage.m_bFlipVert == true)
                        && (m_bRotateS == false)) {
                    if (DIVImage.m_nDegree == 90) {
                        DIVImage.m_nDegree = 0;
                    } else if (DIVImage.m_nDegree == 270) {
                        DIVImage.m_bFlipHorz = true;
                        DIVImage.m_bFlipVert = false;
                    } else {
                        DIVImage.m_nDegree += 90;
                    }
                } else {
                    DIVImage.m_nDegree += 90;
                }
            }

            // The degree stays in 0, 90, 180 or 270: 270 + 90 = 360 wraps to 0.
            if (DIVImage.m_nDegree == 360) {
                DIVImage.m_nDegree = 0;
            }

            // Later rotations take the plain +90 branch until a flip clears this flag again.
            m_bRotateS = true;
            DIVImage.postInvalidate();

            // The contrast view copies the full orientation state so both images stay aligned.
            if (DIVImage_Contrast != null) {
                DIVImage_Contrast.m_nDegree = DIVImage.m_nDegree;
                DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }
        }
    };


    @SuppressLint("SimpleDateFormat")
    private View.OnClickListener button_net_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            // The popup and its views are built only once. Later taps just show it again, so
            // m_nSelectedPos and the date fields are reset only on the first open.
            if (popViewNet == null) {
                m_nSelectedPos = -1;
                LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View worklay = lay.inflate(R.layout.net_pacsservice_view, null);
                lv_findpat = (ListView) worklay
                        .findViewById(R.id.listfindpatinfo);

                // Row 0 always holds the column titles. Result rows start at index 1.
                findPatInfoArray = new ArrayList<>();
                FindPatInfo fPatInfo = new FindPatInfo();
                fPatInfo.m_strStudyNO = "检查号";
                fPatInfo.m_strPatName = "病人姓名";
                fPatInfo.m_strPatID = "病人ID";
                fPatInfo.m_strStudyDate = "检查时间";
                findPatInfoArray.add(fPatInfo);
                findpatAdapter = new FindPatAdapter(ViewerActivity.this, findPatInfoArray);
                lv_findpat.setAdapter(findpatAdapter);

                // Queries start on the study-root model. The radio group below switches between
                // patient root and study root.
                if (dicomFile != null)
                    dicomFile.SetQMStudyRoot();

                // The popup spans the full width and leaves BTNHEIGHT free for the button bar,
                // e.g. a 1280x800 screen gives a 1280x755 popup.
                popViewNet = new PopupWindow(worklay, mScreenWidth,
                        mScreenHeight - BTNHEIGHT);

                m_textStatus = (TextView) worklay.findViewById(R.id.textstatus);
                m_editrPeer = (EditText) worklay.findViewById(R.id.editrip);
                m_editrTitle = (EditText) worklay.findViewById(R.id.editrtitle);
                m_editrPort = (EditText) worklay.findViewById(R.id.editrport);
                m_editourTitle = (EditText) worklay.findViewById(R.id.editltitle);
                m_editourPort = (EditText) worklay.findViewById(R.id.editlport);
                m_editqueryPatID = (EditText) worklay.findViewById(R.id.editquerypatid);
                m_editqueryPatName = (EditText) worklay.findViewById(R.id.editquerypatname);
                m_editqueryStudyNO = (EditText) worklay.findViewById(R.id.editstudyno);

                // Start and end default to today as eight digits (year, month, day), so an
                // unedited find covers a single day.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String ymd = formatter.format(new Date(System.currentTimeMillis()));

                m_editqueryDateS = (EditText) worklay.findViewById(R.id.editsdate);
                m_editqueryDateE = (EditText) worklay.findViewById(R.id.editedate);
                m_editqueryDateS.setText(ymd);
                m_editqueryDateE.setText(ymd);

                RadioGroup radioGroup = (RadioGroup) worklay.findViewById(R.id.radioGroupquery);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radiobtnid = group.getCheckedRadioButtonId();
                        if (radiobtnid == R.id.radiopat) {
                            dicomFile.SetQMPatientRoot();
                        } else if (radiobtnid == R.id.radiostudy) {
                            dicomFile.SetQMStudyRoot();
                        }
                    }
                });

                // Each id is wired as follows: btnswitch opens the local StoreSCP listener,
                // btntestlink runs the echo, btnfind the query, btnmove the move, btnclose
                // dismisses the popup, and btnclear clears.
                Button button_close = (Button) worklay.findViewById(R.id.btnswitch);
                button_close.setOnClickListener(button_switchlistener_listener);
                button_close.bringToFront();

                Button button_save = (Button) worklay.findViewById(R.id.btntestlink);
                button_save.setOnClickListener(button_testlink_listener);
                button_save.bringToFront();

                Button button_find = (Button) worklay.findViewById(R.id.btnfind);
                button_find.setOnClickListener(button_find_listener);
                button_find.bringToFront();

                Button button_move = (Button) worklay.findViewById(R.id.btnmove);
                button_move.setOnClickListener(button_move_listener);
                button_move.bringToFront();

                Button button_cancel = (Button) worklay.findViewById(R.id.btnclose);
                button_cancel.setOnClickListener(button_close_listener);
                button_cancel.bringToFront();

                Button button_clear = (Button) worklay.findViewById(R.id.btnclear);
                button_clear.setOnClickListener(button_clear_listener);
                button_clear.bringToFront();
            }
            popViewNet.setFocusable(true);
            popViewNet.setOutsideTouchable(true);
            popViewNet.setBackgroundDrawable(new BitmapDrawable());
            popViewNet.showAsDropDown(v, 0, 0);

            // This is set on every show. Each call replaces the previous listener, so only one is
            // active.
            lv_findpat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    findpatAdapter.setSelectedPosition(position);
                    findpatAdapter.notifyDataSetInvalidated();
                    m_nSelectedPos = position;
                    FindPatInfo fPat = findPatInfoArray.get(position);
                    // the first row is the header row
                    if (position == 0) {
                        m_editqueryPatID.setText("");
                        m_editqueryPatName.setText("");
                        m_editqueryStudyNO.setText("");
                        return;
                    }
                    m_editqueryPatID.setText(fPat.m_strPatID);
                    m_editqueryPatName.setText(fPat.m_strPatName);
                    m_editqueryStudyNO.setText(fPat.m_strStudyNO);
                }
            });
        }
    };

    @SuppressLint("NewApi")
    private View.OnClickListener button_tools_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching to the tools bar turns off window/level mode and hides its button row.
            m_bWL = false;
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            LinearLayout linearwl = (LinearLayout) findViewById(R.id.btnwllayout);
            linearwl.setVisibility(LinearLayout.INVISIBLE);

            LinearLayout linear = (LinearLayout) findViewById(R.id.btntoolslayout);
            linear.setVisibility(LinearLayout.VISIBLE);
            // bringToFront keeps the tools bar above the image views.
            linear.bringToFront();
        }
    };


    private View.OnClickListener button_editwlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // m_nSelectedPos must be a valid index into groups.
            WLSetting wSetting = groups.get(m_nSelectedPos);
            // The name is stored before the checks below. An early return still leaves the new
            // name in the in-memory entry without writing it out.
            wSetting.m_strName = edit_name.getText().toString();


            String str;
            str = edit_l.getText().toString();
            // Text sorting at or after "L", such as "L" itself or text starting with later
            // letters, aborts the edit. Digits and a leading '-' sort before "L" and go on to
            // parsing.
            if (str.compareTo("L") >= 0)
                return;

            wSetting.m_nLevel = Integer.parseInt(str);

            str = edit_w.getText().toString();
            if (str.compareTo("W") >= 0)
                return;
            wSetting.m_nWidth = Integer.parseInt(str);


            // This writes the edited list out only when both numbers were accepted.
            WriteSettingInfo();
        }
    };


    private View.OnClickListener button_deletewlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This removes the entry at the current selection index and then writes out the
            // shortened list.
            groups.remove(m_nSelectedPos);
            WriteSettingInfo();
        }
    };

    private View.OnClickListener button_addwlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a loaded settings list there is nothing to append to.
            if (groups == null)
                return;

            WLSetting wSetting = new WLSetting();
            wSetting.m_strName = edit_name.getText().toString();

            String str;
            str = edit_l.getText().toString();
            if (str.compareTo("L") >= 0)
                return;

            wSetting.m_nLevel = Integer.parseInt(str);

            str = edit_w.getText().toString();
            if (str.compareTo("W") >= 0)
                return;
            wSetting.m_nWidth = Integer.parseInt(str);

            // The entry is added only after both the level and the width have parsed.
            groups.add(wSetting);
            WriteSettingInfo();
        }
    };


    private View.OnClickListener button_switchlistener_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Coder:", "-------端口打开进入--------");
            if (dicomFile == null || m_editourTitle == null || m_editourPort == null)
                return;
            // Any running listener is closed first, so a repeated tap restarts it with the title
            // and port entered now.
            String str_status = dicomFile.CloseStoreSCP();
            Log.i("Coder:", str_status);

            // The listener runs off the UI thread. Status text reaches the views only through
            // mHandler message 1.
            Thread th = new Thread() {
                @Override
                public void run() {
                    m_strStatusMsg = "监听打开";
                    // The status is posted before the service starts, so it shows even if the
                    // start then fails.
                    mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();

                    String str_port;
                    str_port = m_editourPort.getText().toString();
                    // A non-numeric port throws NumberFormatException. It is only logged, with no
                    // status message.
                    try {
                        // 注册StoreSCP的端口为
                        String str = dicomFile.StoreSCPService(m_editourTitle.getText().toString(), Integer.parseInt(str_port));
                        Log.i("Coder:", str);
                    } catch (Exception ex) {
                        Log.e("Error:", ex.getMessage());
                    }
                }
            };
            th.start();
        }
    };

    private View.OnClickListener button_testlink_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Coder:", "-------测试连接打开进入--------");
            if (dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
                return;
            // The echo runs off the UI thread. Its result string comes back as message 1.
            new Thread() {
                @Override
                public void run() {
                    String str_port;
                    str_port = m_editrPort.getText().toString();
                    try {
                        m_strStatusMsg = dicomFile.EchoNetwork(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(), Integer.parseInt(str_port), m_editourTitle.getText().toString());
                        Log.i("Coder:", m_strStatusMsg);
                        mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
                    } catch (Exception ex) {
                        Log.e("Error:", ex.getMessage());
                    }
                }
            }.start();
        }
    };

    private View.OnClickListener button_find_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Coder:", "-------测试Find打开进入--------");
            if (dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
                return;
            new Thread() {
                @Override
                public void run() {
                    // Query responses are written as files into files/tmp. Emptying the folder
                    // first means only this query's responses are read back below.
                    String desFile = getFilesDir().getPath() + "/tmp";
                    File dir = new File(desFile);
                    if (!dir.exists())
                        dir.mkdirs();

                    for (File c : dir.listFiles())
                        if (c.exists())
                            c.delete();

                    dicomFile.SetOutputDirFind(desFile);

                    // Standard DICOM query keys: 0010,0020 is Patient ID and 0010,0010 is Patient
                    // Name. A null key is left out of the query.
                    String str_patid = null;
                    if (m_editqueryPatID.getText().toString().length() > 0)
                        str_patid = "0010,0020=" + m_editqueryPatID.getText().toString();
                    String str_patname = null;
                    if (m_editqueryPatName.getText().toString().length() > 0)
                        str_patname = "0010,0010=" + m_editqueryPatName.getText().toString();
                    String str_studynum = null;
                    // 0008,0050 (Accession Number) is always sent. Without a value it is an empty
                    // return key, so every response still carries it.
                    if (m_editqueryStudyNO.getText().toString().length() > 0)
                        str_studynum = "0008,0050=" + m_editqueryStudyNO.getText().toString();
                    else
                        str_studynum = "0008,0050";

                    String str_datestart = m_editqueryDateS.getText().toString();
                    String str_dateend = m_editqueryDateE.getText().toString();
                    String str_date = null;
                    // 0008,0020 (Study Date) uses DICOM range form "start-end". With one side
                    // empty, the range is open on that side, e.g. "-end" means up to end.
                    if (str_datestart.length() > 0 || str_dateend.length() > 0) {
                        str_date = "0008,0020=" + m_editqueryDateS.getText().toString() + "-" + m_editqueryDateE.getText().toString();
                        System.out.println(str_date);
                    }

                    boolean bResult = false;
                    String str_port;
                    str_port = m_editrPort.getText().toString();
                    try {
                        bResult = dicomFile.FindSCUService(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(), Integer.parseInt(str_port), m_editourTitle.getText().toString()
                                , str_patid, str_patname, str_studynum, str_date);
                    } catch (Exception ex) {
                        Log.e("Error:", ex.getMessage());
                    }
                    // On failure only the status is updated. The previous result rows stay in the
                    // list.
                    if (!bResult) {
                        m_strStatusMsg = "检索失败";
                        mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
                        return;
                    }

                    // Each response file becomes one row after the header row.
                    File[] files = dir.listFiles();
                    if (findPatInfoArray == null) {
                        findPatInfoArray = new ArrayList<>();
                    } else
                        findPatInfoArray.clear();

                    FindPatInfo fPatInfo = new FindPatInfo();
                    fPatInfo.m_strStudyNO = "检查号";
                    fPatInfo.m_strPatName = "病人姓名";
                    fPatInfo.m_strPatID = "病人ID";
                    fPatInfo.m_strStudyDate = "检查时间";
                    findPatInfoArray.add(fPatInfo);

                    Log.i("Coder:", String.valueOf(files.length));
                    for (int i = 0; i < files.length; i++) {
                        String strFileName = files[i].toString();
                        Log.i("Coder:", strFileName);

                        FindPatInfo fPatInfot = new FindPatInfo();
                        dicomFile.GetFindPatInfo(strFileName, fPatInfot);
                        findPatInfoArray.add(fPatInfot);
                        Log.i("Coder:", fPatInfot.m_strPatName + " " + fPatInfot.m_strPatID);
                    }

                    m_strStatusMsg = "开始加载病人信息";
                    // Message 2, unlike 1, tells the handler to reload the result list as well as
                    // the status.
                    mHandler.obtainMessage(2, m_strStatusMsg).sendToTarget();
                }
            }.start();

        }
    };

    /**
     * Dismissing only hides the popup. It keeps its views and state for the next open.
     */
    private View.OnClickListener button_close_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popViewNet != null) {
                popViewNet.dismiss();
            }
        }
    };
}
