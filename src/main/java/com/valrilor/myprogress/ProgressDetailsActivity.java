/*
 * Shows the points of one curve as rows of a TableLayout, read from an SQLController by the curve
 * id passed in the launching Intent, and lets the user add, edit and delete points, edit the
 * curve's titles and priority, or delete the whole curve. Each user action opens a PopupWindow,
 * stores its inputs in instance fields and sets _type to a mode code. PlansAsync then runs the
 * matching database call off the main thread and rebuilds the table. Static date and time fields,
 * filled by the nested picker fragments, are turned into text by SetEditTextsDateTime and written
 * into whichever field _editTxt names.
 */
package com.valrilor.myprogress;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the point table, the options-menu mode and the popup flows; every database write goes
 * through the inner PlansAsync.
 */
public class ProgressDetailsActivity extends AppCompatActivity {

    TextView tv_Title, tv_Xtitle, tv_Ytitle;
    CheckBox cbDelAll;
    Button btnAdd, btnShow;
    TableLayout tbPoints;
    /**
     * Opened and closed around each query rather than held open for the activity's life.
     */
    SQLController sqlCon;
    Menu inMenu;
    /**
     * A new dialog is made by each PlansAsync run and dismissed when it finishes.
     */
    ProgressDialog pd;
    /**
     * The curve values come from the launching Intent and are changed by the edit popup. _pointId,
     * _xAxis and _yAxis hold the point being inserted or edited, or the comma-joined ids being
     * deleted; PlansAsync reads them.
     */
    String _curveId, _title, _graphId, _xTitle, _yTitle, _prior, _note, _pointId, _xAxis, _yAxis;
    /**
     * Static so the static picker fragments can write them; _month is kept 1-based. _type is the
     * mode code read by PlansAsync and deleteData: 0 insert point, 1 update curve, 2 delete
     * checked points, 3 delete curve, 4 update point.
     */
    static int _year, _month, _day, _hour, _minute, _type;
    /**
     * Names the target of a picked date: "etXaxis", "etStartDate" or "etEndDate"; any other value
     * makes SetEditTextsDateTime write nothing.
     */
    public static String _editTxt;
    /**
     * Kept between startAlarm and stopAlarm; stopAlarm recreates both when they are null.
     */
    private  AlarmManager alarmMng;
    private Intent alarmInt;
    /**
     * Points at the X field of the latest point popup so SetEditTextsDateTime can fill it from a
     * static context.
     */
    static EditText pw_et_X;
    /**
     * Wires the views, reads the curve from the Intent extras, fills the header and builds the
     * table. The Intent must carry a numeric "Id", since PlansAsync parses it with Integer.valueOf
     * when inserting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_details);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sqlCon = new SQLController(this);
        tbPoints = findViewById(R.id.tbPoints);
        tv_Title = findViewById(R.id.tv_Title);
        tv_Xtitle = findViewById(R.id.tv_Xtitle);
        tv_Ytitle = findViewById(R.id.tv_Ytitle);
        cbDelAll = findViewById(R.id.cbDelAll);
        btnAdd = findViewById(R.id.btnAdd);
        btnShow = findViewById(R.id.btnShow);

        Intent intent = getIntent();
        _curveId = intent.getStringExtra("Id");
        _title = intent.getStringExtra("Title");
        _graphId = intent.getStringExtra("GraphId");
        _xTitle = intent.getStringExtra("XTitle");
        _yTitle = intent.getStringExtra("YTitle");
        _prior = intent.getStringExtra("Prioriry");
        _note = intent.getStringExtra("Note");
        // Statics outlive this instance, so a fresh screen starts with no picked date or time and
        // no target field.
        _year = 0;
        _month = 0;
        _day = 0;
        _hour = 0;
        _minute = 0;
        _type = 0;
        _editTxt = "";
        tv_Title.setText(_title);
        tv_Xtitle.setText("X: " + _xTitle);
        tv_Ytitle.setText("Y: " + _yTitle);

        //End Intent

        cbDelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the select-all state onto the delete checkbox of every point row. The
                // checkbox is the third child (index 2) of each TableRow, and the instanceof test
                // skips the divider Views between rows.
                int rows = tbPoints.getChildCount();
                for (int i = 0; i < rows; i++) {
                    View view = tbPoints.getChildAt(i);
                    if (view instanceof TableRow) {
                        TableRow row = (TableRow) view;
                        AppCompatCheckBox cbDel=(AppCompatCheckBox) row.getChildAt(2);
                        if(isChecked)
                            cbDel.setChecked(true);
                        else
                            cbDel.setChecked(false);
                    }
                }
            }
        });

        //START ONCLICK BUTTON "ADD" & SAVE

        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the point fields makes the popup open empty, and mode 0 makes
                // PlansAsync insert rather than update.
                _xAxis = "";
                _yAxis = "";
                _type = 0;
                savePoint();
            }
        });

        //START ONCLICK BUTTON "SHOW"

        btnShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes only the curve id and title to the chart screen; request code 1 gets no
                // special handling, since onActivityResult just delegates.
                Intent myIntent = new Intent(getBaseContext(), ChartActivity.class);
                myIntent.putExtra("Id", _curveId);
                myIntent.putExtra("Title", _title);
                startActivityForResult(myIntent,1);
            }
        });

        //END ONCLICK BUTTON "SHOW"

        BuildPoints();
    }
    protected void onStart() {
        super.onStart();
    }
    /**
     * Keeps the menu in inMenu because deletePoints and cancelData toggle its items later. Delete
     * and Cancel start hidden because they belong to the delete-points mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        inMenu = menu;
        menu.findItem(R.id.mnDelete).setVisible(false);
        menu.findItem(R.id.mnCancel).setVisible(false);
        return true;
    }
    /**
     * mnDelPoints only enters selection mode and mnDelete opens the confirmation for the checked
     * points. Any other id goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean proc = true;
        switch (item.getItemId()) {
            case R.id.mnEdit:
                EditProgress();
                break;
            case R.id.mnDelPoints:
                deletePoints();
                break;
            case R.id.mnDelProgress:
                deleteProgress();
                break;
            case R.id.mnCancel:
                cancelData();
                break;
            case R.id.mnDelete:
                deleteData();
                break;
            default: proc=super.onOptionsItemSelected(item);
                break;
        }
        return proc;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //VERIFYING KEYS
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back, on key release, is consumed here and returns to the Progress screen instead of
        // just finishing this activity; every other key is left to the superclass.
        boolean proc = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            BackToProgress();
            proc = true;
            break;
            default:
                proc = super.onKeyUp(keyCode, event);
        }
        return proc;
    }

    //END VERIFYING KEYS

    //START METHOD "onRadioButtonClicked" -> FOR USING WITH "POPUPWINDOW"
    public void onRadioButtonClicked(View view) {
        // Reads the checked state and switches on the radio id, but no case changes a field. The
        // priority is read from the buttons directly when the edit popup is saved.
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rbWithout:
                break;
            case R.id.rbMinor:
                break;
            case R.id.rbMajor:
                break;
            case R.id.rbUrgent:
                break;
        }
    }
    //END METHOD "onRadioButtonClicked"

    //START METHOD "BackToProgress"
    private void BackToProgress(){
        // Starts Progress in a fresh task with the old task cleared, so this screen does not stay
        // in the back stack. Used by Back and after a curve deletion.
        Intent myIntent = new Intent(ProgressDetailsActivity.this, Progress.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
    }
    //END METHOD "BackToProgress"

    //START METHOD "EditProgress" -> USE "PopupWindow"
    private void EditProgress() {
        // Shows the curve edit popup prefilled from the current fields. Save copies the inputs
        // back into the fields, refreshes the header at once and runs PlansAsync in mode 1. Cancel
        // only dismisses, leaving the fields untouched.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.pw_add_progress, null);
        final PopupWindow popWin = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // setElevation exists only from API 21, so older devices get a flat popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popWin.setElevation(15);
        }
        final EditText etTitle = layout.findViewById(R.id.etTitle);
        final EditText etXtitle = layout.findViewById(R.id.etXtitle);
        final EditText etYtitle = layout.findViewById(R.id.etYtitle);
        final Spinner spGraphId = layout.findViewById(R.id.spGraphId);
        final RadioButton rbWithout = layout.findViewById(R.id.rbWithout);
        final RadioButton rbMinor = layout.findViewById(R.id.rbMinor);
        final RadioButton rbMajor = layout.findViewById(R.id.rbMajor);
        final RadioButton rbUrgent = layout.findViewById(R.id.rbUrgent);
        Button btnSave = layout.findViewById(R.id.btnSave);
        Button btnCancel = layout.findViewById(R.id.btnCancel);

        //Asigment

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.Graph_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGraphId.setAdapter(adapter);

        etTitle.setText(_title);
        etXtitle.setText(_xTitle);
        etYtitle.setText(_yTitle);
        // _prior holds the priority as a string. "1", "2" and "3" select Minor, Major and Urgent,
        // and any other value falls back to Without. The save handler maps the buttons back the
        // same way, writing "0" for Without, so PlansAsync can parse the value with
        // Integer.valueOf.
        if (_prior.equals("1")) {
            rbMinor.setChecked(true);
        } else if (_prior.equals("2")) {
            rbMajor.setChecked(true);
        } else if (_prior.equals("3")) {
            rbUrgent.setChecked(true);
        }else{
            rbWithout.setChecked(true);
        }

        //START ON CLICK ITEM WITH "SPINNER"

        spGraphId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Recolors the text of the selected spinner item each time a selection is made.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                ((TextView) arg0.getSelectedView()).setTextColor(ContextCompat.getColor(arg0.getContext(), R.color.colorPrimaryDark));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //END ON CLICK ITEM WITH "SPINNER"

        //START ON CLICK BUTTON "SAVE"

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _title = etTitle.getText().toString();
                _xTitle = etXtitle.getText().toString();
                _yTitle = etYtitle.getText().toString();
                if(rbMinor.isChecked())_prior = "1";
                else if(rbMajor.isChecked())_prior = "2";
                else if(rbUrgent.isChecked())_prior = "3";
                else _prior = "0";
                tv_Title.setText(_title);
                tv_Xtitle.setText("X: "+_xTitle);
                tv_Ytitle.setText("Y: "+_yTitle);
                // Mode 1 makes PlansAsync call updateCurve with the fields just set.
                _type = 1;
                new PlansAsync().execute();
                popWin.dismiss();
            }
        });

        //END ON CLICK BUTTON "SAVE"

        //START ON CLICK BUTTON "CANCEL"
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popWin.dismiss();
            }
        });
        //END ON CLICK BUTTON "CANCEL"
        popWin.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    //END METHOD "EditProgress" -> USE "PopupWindow"


    //START METHOD "deletePoints"

    private void deletePoints(){
        // Enters delete-points mode only when the table has children. It swaps the normal menu
        // items for Cancel and Delete and reveals the select-all box and each row's checkbox. Mode
        // 2 is what deleteData checks before collecting the checked ids.
        if(tbPoints.getChildCount() != 0) {
            _type = 2;
            inMenu.findItem(R.id.mnDelPoints).setVisible(false);
            inMenu.findItem(R.id.mnDelProgress).setVisible(false);
            inMenu.findItem(R.id.mnEdit).setVisible(false);
            inMenu.findItem(R.id.mnCancel).setVisible(true);
            inMenu.findItem(R.id.mnDelete).setVisible(true);
            cbDelAll.setVisibility(View.VISIBLE);
            int rows = tbPoints.getChildCount();
            for (int i = 0; i < rows; i++) {
                View view = tbPoints.getChildAt(i);
                if (view instanceof TableRow) {
                    TableRow row = (TableRow) view;
                    AppCompatCheckBox cbDel = (AppCompatCheckBox) row.getChildAt(2);
                    cbDel.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    //END METHOD "deletePoints"

    //START METHOD "deleteProgress"

    private void deleteProgress(){
        // Mode 3 makes the shared confirmation popup delete the whole curve, after which
        // PlansAsync returns to the Progress screen.
        _type = 3;
        deleteData();
    }

    //END METHOD "deleteProgress"

    //START METHOD "deleteData"

    private void deleteData(){
        // Confirmation popup shared by point and curve deletion. In mode 2, Yes first joins the
        // hidden ids of the checked rows; in any other mode it runs PlansAsync as is. No leaves
        // delete mode.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.pw_delete, null);
        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(15);
        }
        Button btnYes = layout.findViewById(R.id.btnYes);
        Button btnNo = layout.findViewById(R.id.btnNo);
        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_type == 2){
                    // The hidden id is the fourth row child (index 3). For checked rows with ids 4
                    // and 9, ids becomes "4,9," and the trailing comma is cut below, giving "4,9"
                    // for deletePoint.
                    String ids = "";
                    _pointId = "";
                    int rows = tbPoints.getChildCount();
                    for (int i = 0; i < rows; i++) {
                        View view1 = tbPoints.getChildAt(i);
                        if (view1 instanceof TableRow) {
                            TableRow row = (TableRow) view1;
                            AppCompatCheckBox cbDel = (AppCompatCheckBox) row.getChildAt(2);
                            TextView tvId = (TextView) row.getChildAt(3);
                            if(cbDel.isChecked())
                                ids += tvId.getText().toString()+",";
                        }
                    }
                    // Nothing checked: leave delete mode instead of deleting
                    if(ids.isEmpty()){
                        cancelData();
                        popupWindow.dismiss();
                        return;
                    }
                    _pointId = ids.substring(0,ids.length()-1);
                }
                new PlansAsync().execute();
                popupWindow.dismiss();
            }
        });
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When deleteProgress opened the popup, this still restores the normal menu; _type
                // stays 3 until the next action sets it.
                cancelData();
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    //END METHOD "deleteData"

    //START METHOD "cancelData"
    private void cancelData(){
        // Returns to the normal mode: restores the menu, hides the select-all box and every row
        // checkbox, and unchecks them so a later delete mode starts empty. PlansAsync also calls
        // this after every database action.
        inMenu.findItem(R.id.mnEdit).setVisible(true);
        inMenu.findItem(R.id.mnDelPoints).setVisible(true);
        inMenu.findItem(R.id.mnDelProgress).setVisible(true);
        inMenu.findItem(R.id.mnDelete).setVisible(false);
        inMenu.findItem(R.id.mnCancel).setVisible(false);
        cbDelAll.setVisibility(View.GONE);
        int rows = tbPoints.getChildCount();
        for(int i=0;i<rows;i++){
            View view = tbPoints.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow) view;
                AppCompatCheckBox cbDel=(AppCompatCheckBox) row.getChildAt(2);
                cbDel.setChecked(false);
                cbDel.setVisibility(View.GONE);
            }
        }
    }
    //END METHOD "cancelData"

    //START METHOD "BuildPoints" -> FOR USING WITH "TableLayout"
    private void BuildPoints() {
        // Rebuilds the table from scratch. The views are removed first because this runs again
        // after every save or delete, and would otherwise stack duplicate rows.
        tbPoints.removeAllViews();
        sqlCon.open();
        Cursor p = sqlCon.selectPoints(_curveId);
        sqlCon.close();
        // Columns are read by position: 0 is the point id, 1 the X value and 2 the Y value; any
        // further columns are read and ignored.
        final int rows = p.getCount();
        final int cols = p.getColumnCount();
        p.moveToFirst();

        for (int i = 0; i < rows; i++) {
            final TableRow row = new TableRow(this);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            row.setLayoutParams(params);

            TextView tv_X = new TextView(this);
            TextView tv_Y = new TextView(this);
            AppCompatCheckBox cb_Del= new AppCompatCheckBox(this);
            // Hidden until deletePoints reveals it.
            cb_Del.setVisibility(View.GONE);

            tv_X.setLayoutParams(params);
            tv_X.setGravity(Gravity.LEFT);
            tv_X.setTextSize(20);
            tv_X.setPadding(5,5,0,5);
            tv_Y.setLayoutParams(params);
            tv_Y.setGravity(Gravity.RIGHT);
            tv_Y.setTextSize(20);
            tv_Y.setPadding(5,5,15,5);

            String id = "";
            String xAxis = "";
            String yAxis = "";

            for (int j = 0; j < cols; j++) {
                String colVal=p.getString(j);
                if(j==0) id = colVal;
                else if(j==1) xAxis = colVal;
                else if(j==2) yAxis = colVal;
            }
            //Transform the X axis to the way I want
            SpannableString ss_Xaxis=new SpannableString(xAxis);
            ss_Xaxis.setSpan(new RelativeSizeSpan(0.9f), 0,xAxis.length(), 0);
            ss_Xaxis.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimaryDark)), 0,xAxis.length(), 0);
            //Transform the Y axis to the way I want
            SpannableString ss_Yaxis=new SpannableString(yAxis);
            ss_Yaxis.setSpan(new RelativeSizeSpan(0.9f), 0,yAxis.length(), 0);
            ss_Yaxis.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimaryDark)), 0,yAxis.length(), 0);

            tv_X.setText(TextUtils.concat(ss_Xaxis));
            tv_Y.setText(TextUtils.concat(ss_Yaxis));

            // Each row's children are, in order: X text, Y text, delete checkbox, then hidden
            // TextViews holding the id, X and Y at indices 3, 4 and 5. The row click and the
            // delete code read them by these indices, so the order must not change.
            ArrayList<String> colValues = new ArrayList<String>(2);
            colValues.add(id);
            colValues.add(xAxis);
            colValues.add(yAxis);

            row.addView(tv_X);
            row.addView(tv_Y);
            row.addView(cb_Del);
            for (String col : colValues) {
                TextView tv_Row = new TextView(this);
                tv_Row.setVisibility(View.GONE);
                tv_Row.setText(col);
                row.addView(tv_Row);
            }
            // Tapping a row opens the point popup prefilled with that point in mode 4, so Save
            // updates the point instead of inserting one.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv0=(TextView) row.getChildAt(3);
                    String col0=tv0.getText().toString();

                    TextView tv1=(TextView) row.getChildAt(4);
                    String col1=tv1.getText().toString();

                    TextView tv2=(TextView) row.getChildAt(5);
                    String col2=tv2.getText().toString();

                    _pointId = col0;
                    _xAxis = col1;
                    _yAxis = col2;
                    _type = 4;
                    savePoint();
                }
            });
            // Advances the cursor once per row, after that row's values have been read.
            p.moveToNext();

            // A 2-pixel line follows each row. It is not a TableRow, so the loops that look for
            // checkboxes skip it.
            View vwLine = new View(this);
            vwLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            vwLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            tbPoints.addView(row);
            tbPoints.addView(vwLine);
        }
        p.close();
    }
    //END METHOD "BuildPoints" -> FOR USING WITH "TableLayout"

    //START ELEMENTS FOR USING WITH "ALARM"

    private void startAlarm(int requestCode) {
        //Start Intent
        alarmMng = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Schedules a daily repeating broadcast to OnAlarmReceiver carrying the curve's values,
        // first firing at the static date and time. _month is 1-based, hence the minus one: _month
        // 3 sets Calendar.MONTH to 2. RTC_WAKEUP wakes the device at that wall-clock time.
        alarmInt = new Intent(this, OnAlarmReceiver.class);
        //Send Values
        alarmInt.putExtra("Id", _curveId);
        alarmInt.putExtra("Title", _title);
        alarmInt.putExtra("GraphId", _graphId);
        alarmInt.putExtra("XTitle", _xTitle);
        alarmInt.putExtra("YTitle", _yTitle);
        alarmInt.putExtra("Prioriry", _prior);
        alarmInt.putExtra("Note", _note);
        alarmInt.putExtra("Sets", "1");
        //Start alarm
        PendingIntent pending = PendingIntent.getBroadcast(this, requestCode, alarmInt, 0);
        //Set day time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, _year);
        calendar.set(Calendar.MONTH, _month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, _day);
        calendar.set(Calendar.HOUR_OF_DAY, _hour);
        calendar.set(Calendar.MINUTE, _minute);
        calendar.set(Calendar.SECOND, 0);

        alarmMng.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * Cancels the alarm for this requestCode. PendingIntent matching ignores extras, so a bare
     * Intent for the same receiver with the same requestCode finds the one made by startAlarm.
     */
    private void stopAlarm(int requestCode){
        if(alarmMng==null){alarmMng = (AlarmManager) getSystemService(Context.ALARM_SERVICE);}
        if (alarmInt==null){alarmInt = new Intent(this, OnAlarmReceiver.class);}
        PendingIntent pending = PendingIntent.getBroadcast(this, requestCode, alarmInt, 0);
        alarmMng.cancel(pending);
    }

    //END ELEMENTS FOR USING WITH "ALARM"

    //START METHOD "savePoint"
    private void savePoint() {
        // Point popup shared by insert (mode 0, from Add) and edit (mode 4, from a row tap). The
        // caller sets the mode and the prefill fields first; Save only copies the two inputs
        // before running PlansAsync. The labels use the curve's axis titles.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.pw_add_point, null);
        final PopupWindow popWin = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popWin.setElevation(15);
        }
        TextView tvXaxis = layout.findViewById(R.id.tvXaxis);
        TextView tvYaxis = layout.findViewById(R.id.tvYaxis);
        final EditText etXaxis = layout.findViewById(R.id.etXaxis);
        final EditText etYaxis = layout.findViewById(R.id.etYaxis);
        Button btnSave = layout.findViewById(R.id.btnSave);
        Button btnCancel = layout.findViewById(R.id.btnCancel);

        tvXaxis.setText(_xTitle + ":");
        tvYaxis.setText(_yTitle + ":");
        etXaxis.setText(_xAxis);
        etYaxis.setText(_yAxis);

        // The same view as etXaxis, stored in the static so the date picker callback can write
        // into it.
        pw_et_X = layout.findViewById(R.id.etXaxis);
        //Call "DatePickerFragment"
        etXaxis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the X field opens a date picker; _editTxt makes SetEditTextsDateTime
                // write the result here as year-month-day text.
                _editTxt = "etXaxis";
                AppCompatDialogFragment datePicker = new ProgressDetailsActivity.DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });

        //START ONCLICK BUTTON "SAVE"
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _xAxis = etXaxis.getText().toString();
                _yAxis = etYaxis.getText().toString();
                new PlansAsync().execute();
                popWin.dismiss();
            }
        });
        //END ONCLICK BUTTON "SAVE"
        //START ONCLICK BUTTON "CANCEL"
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popWin.dismiss();
            }
        });
        //END ONCLICK BUTTON "CANCEL"
        popWin.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }
    //END METHOD "savePoint"

    public void closeKeyboard(View view){
        // Hides the soft keyboard for the window that owns the given view; flags 0 add no extra
        // hide conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //START ASYNCTHREAD "PlansAsync"
    private class PlansAsync extends AsyncTask<Void, Void, Void> {
        /**
         * PlansAsync runs the database action chosen by _type in the background, between a modal,
         * non-cancelable progress dialog and a rebuild of the table. doInBackground reads the
         * activity's fields when it runs, so every caller sets them before execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProgressDetailsActivity.this);
            pd.setTitle("Please Wait...");
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }
        /**
         * Opens the connection, makes at most one call and closes it. An insert stores the id
         * returned by insertPoint in _pointId, and an unknown _type makes no call.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            sqlCon.open();
            if(_type==0){
                _pointId = sqlCon.insertPoint(Integer.valueOf(_curveId), _xAxis, _yAxis);
            }
            else if(_type==1){ sqlCon.updateCurve(_curveId,_title, _xTitle, _yTitle, Integer.valueOf(_prior));}
            else if(_type==2){ sqlCon.deletePoint(_pointId); }
            else if(_type==3){ sqlCon.deleteCurve(_curveId); }
            else if(_type==4){ sqlCon.updatePoint(_pointId, _xAxis, _yAxis);}

            sqlCon.close();
            return (null);
        }
        /**
         * Back on the main thread: resets delete mode, reloads the table from the database, leaves
         * for Progress after a curve deletion and closes the dialog.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPreExecute();
            cancelData();
            BuildPoints();
            if(_type == 3) {BackToProgress();}
            pd.dismiss();
        }
    }
    //END ASYNCTHREAD "PlansAsync"


    public static class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Opens a date picker set to today; the result goes to the static fields, not to this
         * fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
        /**
         * DatePicker months are 0-based, so 1 is added: picking the third month delivers month 2
         * and stores _month 3.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            //Take date
            _year = year;
            _month = month + 1;
            _day = day;
            SetEditTextsDateTime();
        }
    }

    /**
     * Zero-pads each part from the static fields, so _month 3 becomes "03" and _day 12 stays "12".
     * It then writes year-month-day into the target named by _editTxt: the point popup's X field,
     * or the start or end field of ChartActivity. Hour and minute are padded too, but the text
     * written holds only the date.
     */
    public static void SetEditTextsDateTime() {
        //Put in EditText
        String y = String.valueOf(_year);
        String m = String.valueOf(_month);
        if (m.length() == 1) {
            m = "0" + m;
        }
        String d = String.valueOf(_day);
        if (d.length() == 1) {
            d = "0" + d;
        }

        String h = String.valueOf(_hour);
        if (h.length() == 1) {
            h = "0" + h;
        }
        String mi = String.valueOf(_minute);
        if (mi.length() == 1) {
            mi = "0" + mi;
        }

        if(_editTxt.equals("etXaxis")) {
            pw_et_X.setText(y + "-" + m + "-" + d);
        }else if(_editTxt.equals("etStartDate")) {
            ChartActivity.etStartDate.setText(y + "-" + m + "-" + d);
        }else if(_editTxt.equals("etEndDate")) {
            ChartActivity.etEndDate.setText(y + "-" + m + "-" + d);
        }
    }

    /**
     * Opens a time picker set to the current time, in 24-hour mode when the device uses it.
     */
    public static class TimePickerFragment extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Stores the hour and minute in the statics, where startAlarm reads them, then rewrites
         * the date text of the current target.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            //Take time
            _hour = hourOfDay;
            _minute = minute;
            SetEditTextsDateTime();
        }
    }
}
