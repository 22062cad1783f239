/*
 * Lists every stored curve as a tappable table row and lets the user create a new curve through a
 * popup form. BuildCurves reads the Curves table through SQLController and builds one row per
 * record. It hides the record's six values in invisible child views, which the row's click handler
 * reads back to open ProgressDetailsActivity. A new curve goes from addData's popup, which fills
 * _title, _xTitle, _yTitle and _prior, to PlansAsync. PlansAsync inserts the curve on a background
 * thread, keeps the new id in _id and opens the same details screen. The public key constants name
 * the extras that both paths put on that intent.
 */
package com.valrilor.myprogress;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class Progress extends AppCompatActivity {

    /**
     * Intent extra keys; PRIORITY's value is spelled the same as the Prioriry column that
     * SQLController reads and writes.
     */
    public static final String ID = "Id";
    public static final String TITLE = "Title";
    public static final String GRAPH_ID = "GraphId";
    public static final String XTITLE = "XTitle";
    public static final String YTITLE = "YTitle";
    public static final String PRIORITY = "Prioriry";
    public static final String SETS = "Sets";
    public static final String NOTE = "Note";

    /**
     * BuildCurves empties and refills this table; each curve adds a row, then a divider view 2
     * pixels high.
     */
    TableLayout tbProgress;

    /**
     * These fields carry the form's values from the Save click to PlansAsync, which stores the
     * inserted row's id in _id.
     */
    int _prior;
    String _title;
    String _xTitle;
    String _yTitle;
    String _id;


    /**
     * Created anew by each PlansAsync run and dismissed when its insert is done.
     */
    ProgressDialog pd;

    /**
     * A single controller serves the whole activity, and every use opens and closes it around its
     * own call.
     */
    SQLController sqlCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must exist before BuildCurves runs, because that method opens it straight away.
        sqlCon = new SQLController(this);
        tbProgress = findViewById(R.id.tbProgress);
        BuildCurves();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Curves added, edited or imported on another screen show when the list comes back.
        BuildCurves();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = false;
        switch (item.getItemId())
        {
            case R.id.mnAdd:
                addData();
                result = true;
                break;
            // The bar item opens the same new-curve form as mnAdd.
            case R.id.mnAddBar:
                addData();
                result = true;
                break;
            case R.id.mnExpImpData:
                openExpImpData();
                result = true;
                break;
            case R.id.mnHelp:
                openHelp();
                result = true;
                break;
            default:
                // Any other id goes to AppCompatActivity's own handling, and its answer is
                // returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back ends the activity when the key is released; the super call still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows a centred, focusable popup for a new curve. Nothing is written until Save, which hands
     * the typed values to PlansAsync and closes the popup; Cancel only closes it.
     */
    private void addData() {
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.pw_add_progress,null);  // inflate view
        final PopupWindow popWin = new PopupWindow(popUpView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Elevation exists only from Lollipop on, so older devices show the popup without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popWin.setElevation(15.0f);
        }
        final EditText etTitle = popUpView.findViewById(R.id.etTitle);
        final EditText etXtitle = popUpView.findViewById(R.id.etXtitle);
        final EditText etYtitle = popUpView.findViewById(R.id.etYtitle);
        final Spinner spGraphId = popUpView.findViewById(R.id.spGraphId);
        RadioButton rbWithout = popUpView.findViewById(R.id.rbWithout);
        Button btnSave = popUpView.findViewById(R.id.btnSave);
        Button btnCancel = popUpView.findViewById(R.id.btnCancel);

        // The spinner entries come from the Graph_array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.Graph_array,android.R.layout.simple_spinner_item);  // populate spinner
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGraphId.setAdapter(adapter);

        // Defaults are the x title "Period" and the "without" priority. _prior is reset to 0 to
        // match the checked button, because the field keeps its value from any earlier form.
        etXtitle.setText("Period");
        rbWithout.setChecked(true);
        _prior = 0;

        spGraphId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedView can return null, and then the colour change is skipped.
                TextView selectedText = (TextView)parent.getSelectedView();      // change color of spinner
                if (selectedText != null) {
                    selectedText.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.colorPrimaryDark));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _title = etTitle.getText().toString();
                _xTitle = etXtitle.getText().toString();
                _yTitle = etYtitle.getText().toString();
                // The fields are set before execute so the background insert reads this form's
                // values. execute returns at once, and the popup closes while the task runs.
                new PlansAsync().execute();
                popWin.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });
        popWin.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
    }

    /**
     * Maps rbWithout, rbMinor, rbMajor and rbUrgent to priorities 0 to 3. Only the assignment
     * belongs to each if, so every break runs; an unchecked button or an unknown id leaves _prior
     * unchanged.
     */
    public void onRadioButtonClicked(View view) {     // priorities
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.rbWithout:
                if (checked)
                    _prior = 0;
                    break;
            case R.id.rbMinor:
                if (checked)
                    _prior = 1;
                    break;
            case R.id.rbMajor:
                if (checked)
                    _prior = 2;
                    break;
            case R.id.rbUrgent:
                if (checked)
                    _prior = 3;
                    break;
        }
    }

    /**
     * Inserts the new curve off the UI thread behind a wait dialog that cannot be cancelled, then
     * opens the details screen for it.
     */
    private class PlansAsync extends AsyncTask<Void, Void, Void>    // insert new plan
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Progress.this);
            pd.setTitle("Please Wait...");
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Opens, inserts and closes in one pass. insertCurve returns SQLite's new row id as
            // text, "-1" if the insert failed.
            sqlCon.open();
            _id = sqlCon.insertCurve(_title, _xTitle,_yTitle, _prior);
            sqlCon.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPreExecute();
            // onPostExecute runs on the UI thread after the insert, so the dialog can be dismissed
            // and the activity started here.
            pd.dismiss();
            Intent intent = new Intent(getBaseContext(), ProgressDetailsActivity.class);
            intent.putExtra(ID, _id);
            intent.putExtra(TITLE, _title);
            // Matches insertCurve, which always stores GraphId 1, as text like the list sends it.
            intent.putExtra(GRAPH_ID, "1");
            intent.putExtra(XTITLE,_xTitle);
            intent.putExtra(YTITLE,_yTitle);
            // The priority goes as text, so 2 becomes "2", the same form the list row sends from
            // its cursor string.
            intent.putExtra(PRIORITY,String.valueOf(_prior));
            startActivity(intent);
        }
    }

    private void openExpImpData() {
        Intent expImp = new Intent (Progress.this, ExpImpActivity.class);
        startActivity(expImp);
    }

    private void openHelp() {
        Intent help = new Intent (Progress.this, HelpActivity.class);
        startActivity(help);
    }

    /**
     * Rebuilds the table from selectCurves. Each row shows the title at 1.5 times size in green,
     * then the priority marks in the accent colour, then an "x: … y: …" line, and it carries the
     * raw values for its click handler.
     */
    private void BuildCurves()
    {
        tbProgress.removeAllViews();
        sqlCon.open();
        Cursor c = sqlCon.selectCurves();
        sqlCon.close();

        int rows = c.getCount();
        int cols = c.getColumnCount();

        // selectCurves already moves the cursor to the first row, and the loop advances once per
        // row with moveToNext, so i and the cursor position stay in step.
        c.moveToFirst();

        for (int i = 0; i < rows; i++)
        {
            final TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

            TextView tv_Body = new TextView(this);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.setMargins(5,0,0,5);
            tv_Body.setLayoutParams(params);
            tv_Body.setGravity(Gravity.LEFT);
            tv_Body.setTextSize(13);
            tv_Body.setPadding(5,5,0,5);
            tv_Body.setVisibility(View.VISIBLE);
            tv_Body.setSingleLine(false);
            tv_Body.setMaxLines(4);
            tv_Body.setMinLines(2);
            tv_Body.setLines(2);

            String id = "";
            String title = "";
            String graphId = "";
            String xTitle = "";
            String yTitle = "";
            String prior = "";
            String priorSym = "";

            // Columns arrive in selectCurves' order: Id, Title, GraphId, XTitle, YTitle, Prioriry.
            for (int j = 0; j < cols; j++)
            {
                String colVal = c.getString(j);
                if (j == 0) id = colVal;
                else if (j == 1) title = colVal;
                else if (j == 2) graphId = colVal;
                else if (j == 3) xTitle = colVal;
                else if (j == 4) yTitle = colVal;
                else if (j == 5) prior = colVal;

                // This check runs for every column but can only match once prior is set at j == 5.
                // A priority of 0, or any value other than 1 to 3, leaves priorSym empty; for
                // example, Prioriry 3 gives "!!!".
                if (prior.equals("1")) priorSym = "!";
                else if (prior.equals("2")) priorSym = "!!";
                else if (prior.equals("3")) priorSym = "!!!";
            }

            // For example, title "Run" with priority 2 and titles Period and km reads "Run !!",
            // then a new line with "x: Period y: km".
            SpannableString ss_Head = new SpannableString(title);
            ss_Head.setSpan(new RelativeSizeSpan(1.5f), 0, title.length(), 0);
            ss_Head.setSpan(new ForegroundColorSpan(Color.parseColor("#2E7D32")), 0, title.length(), 0);
            SpannableString ss_Prior = new SpannableString(priorSym);
            if (priorSym.length() > 0) {
                ss_Prior.setSpan(new RelativeSizeSpan(1.5f), 0, priorSym.length(), 0);
                ss_Prior.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, priorSym.length(), 0);
            }
            SpannableString ss_Body = new SpannableString("\nx: " + xTitle
                    + " y: " + yTitle);

            tv_Body.setText(TextUtils.concat(ss_Head, " ", ss_Prior, ss_Body));

            // The capacity of 5 is only a starting size; the list grows to hold all six values.
            ArrayList<String> colValues = new ArrayList<>(5);
            colValues.add(id);
            colValues.add(title);
            colValues.add(graphId);
            colValues.add(xTitle);
            colValues.add(yTitle);
            colValues.add(prior);


            row.addView(tv_Body);

            // hidden columns carry the curve data for the click handler
            for (String col : colValues) {
                TextView tv_Row = new TextView(this);
                tv_Row.setVisibility(View.GONE);
                tv_Row.setText(col);
                row.addView(tv_Row);
            }

            // The listener holds the final row and reads the row's hidden children when clicked,
            // sending whatever text those views contain at that moment.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Children 1 to 6 hold id, title, graphId, xTitle, yTitle and prior, in the
                    // order colValues was built.
                    TextView tv0 = (TextView) row.getChildAt(1);
                    String col0 = tv0.getText().toString();

                    TextView tv1 = (TextView) row.getChildAt(2);
                    String col1 = tv1.getText().toString();

                    TextView tv2 = (TextView) row.getChildAt(3);
                    String col2 = tv2.getText().toString();

                    TextView tv3 = (TextView) row.getChildAt(4);
                    String col3 = tv3.getText().toString();

                    TextView tv4 = (TextView) row.getChildAt(5);
                    String col4 = tv4.getText().toString();

                    TextView tv5 = (TextView) row.getChildAt(6);
                    String col5 = tv5.getText().toString();

                    Intent intent = new Intent(getBaseContext(), ProgressDetailsActivity.class);
                    intent.putExtra(ID, col0);
                    intent.putExtra(TITLE, col1);
                    intent.putExtra(GRAPH_ID, col2);
                    intent.putExtra(XTITLE, col3);
                    intent.putExtra(YTITLE, col4);
                    intent.putExtra(PRIORITY, col5);
                    startActivity(intent);
                }
            });
            // The cursor advances only after every read for this row. The row and then its divider
            // are appended, so the table alternates row and line.
            c.moveToNext();
            View vwLine = new View(this);
            vwLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            vwLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            tbProgress.addView(row);
            tbProgress.addView(vwLine);
        }
        // The views already hold every value, so the cursor is no longer needed.
        c.close();
    }

}
