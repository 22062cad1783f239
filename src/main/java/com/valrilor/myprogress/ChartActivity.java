/*
 * Plots one curve's points as a date-by-value line chart. onCreate reads the curve id from the
 * intent, fills the two date fields with the oldest and newest point dates, and draws the chart
 * for that range at once. The Show button redraws it for whatever dates the fields then hold.
 * Tapping a date field opens the date picker shared with ProgressDetailsActivity, which learns the
 * target field through that class's static _editTxt.
 */
package com.valrilor.myprogress;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

/**
 * Charts one curve's points between the dates in etStartDate and etEndDate. The fields are static
 * so ProgressDetailsActivity.SetEditTextsDateTime can write a picked date into them.
 */
public class ChartActivity extends AppCompatActivity {

    public static EditText etStartDate, etEndDate;
    GraphView graph;
    SQLController sqlCon;
    String _curveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("Title"));
        _curveId = getIntent().getStringExtra("Id");
        sqlCon = new SQLController(this);
        etStartDate = findViewById(R.id.etStartDate);
        etEndDate = findViewById(R.id.etEndDate);
        graph = findViewById(R.id.graph);
        // A DataPoint built from a Date stores its time in milliseconds as x, and this formatter
        // turns those x values back into date labels.
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(this));
        Button btnShow = findViewById(R.id.btnShow);

        // selectPoints sorts newest first, so the first row holds the end date and the last the
        // start date.
        sqlCon.open();
        Cursor p = sqlCon.selectPoints(_curveId);
        sqlCon.close();
        if (p.getCount() > 0) {
            // Column 1 of selectPoints is the point date; with no points both fields stay empty.
            etEndDate.setText(p.getString(1));
            p.moveToLast();
            etStartDate.setText(p.getString(1));
        }
        p.close();

        etStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate("etStartDate");
            }
        });
        etEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate("etEndDate");
            }
        });
        btnShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BuildChart();
            }
        });
        // Drawn once here so the chart opens on the full range just written into the fields.
        BuildChart();
    }

    private void pickDate(String editTxt) {
        // The field's name goes into the shared static so the picker can tell which field to fill.
        ProgressDetailsActivity._editTxt = editTxt;
        new ProgressDetailsActivity.DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
    }

    private void BuildChart() {
        sqlCon.open();
        Cursor p = sqlCon.selectPointsWithStartEndDates(_curveId,
                etStartDate.getText().toString(), etEndDate.getText().toString());
        sqlCon.close();
        // One point per row in the range; no rows gives an empty series and a blank chart.
        DataPoint[] points = new DataPoint[p.getCount()];
        for (int i = 0; i < points.length; i++) {
            // Reads the row before advancing, so the cursor must already sit on its first row.
            // Column 0 must be a yyyy-mm-dd date for Date.valueOf and column 1 a number, or these
            // calls throw.
            points[i] = new DataPoint(java.sql.Date.valueOf(p.getString(0)), Double.parseDouble(p.getString(1)));
            p.moveToNext();
        }
        p.close();
        // Clearing first makes each Show click replace the line rather than add another on top.
        graph.removeAllSeries();
        graph.addSeries(new LineGraphSeries<>(points));
    }
}
