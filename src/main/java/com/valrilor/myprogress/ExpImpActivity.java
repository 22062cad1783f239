/*
 * Writes the database out as a tab-separated file and reads such a file back in. Export walks the
 * selectAll cursor and prints one line per point. Import reads the same file line by line,
 * recreating curves through insertCurve and their points through insertPoint. Both use the single
 * file set in onCreate, so an export overwrites the previous one and an import adds new curves
 * beside the existing ones.
 */
package com.valrilor.myprogress;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Exports every curve with its points (SQLController.selectAll) as tab-separated lines to one file
 * in the app's external files folder, and imports that file back as new curves and points.
 */
public class ExpImpActivity extends AppCompatActivity {

    SQLController sqlCon;
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_imp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sqlCon = new SQLController(this);
        file = new File(getExternalFilesDir(null), "MyProgress.tsv");
        ((TextView) findViewById(R.id.tvFile)).setText(file.getPath());

        Button btnExport = findViewById(R.id.btnExport);
        Button btnImport = findViewById(R.id.btnImport);
        btnExport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exportData();
            }
        });
        btnImport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                importData();
            }
        });
    }

    /**
     * One line per point, its columns in selectAll's order: C_Id, Title, GraphId, XTitle, YTitle,
     * Prioriry, XAxis, YAxis.
     */
    private void exportData() {
        sqlCon.open();
        Cursor c = sqlCon.selectAll();
        int rows = c.getCount();
        // One buffer, sized to the cursor's columns, is refilled for every row.
        String[] vals = new String[c.getColumnCount()];
        // Opening the writer truncates any earlier export; a failure to open lands in the catch
        // below and shows its message.
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < vals.length; j++) vals[j] = c.getString(j);
                // Import splits on tabs and reads line by line, so a value holding a tab or line
                // break would shift or split the fields.
                out.println(TextUtils.join("\t", vals));
                c.moveToNext();
            }
            Toast.makeText(this, rows + " points written to " + file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        c.close();
        sqlCon.close();
    }

    /**
     * Each curve id in the file becomes one new curve, and each line one point of it.
     */
    private void importData() {
        if (!file.exists()) {
            Toast.makeText(this, "No file to import: " + file.getPath(), Toast.LENGTH_LONG).show();
            return;
        }
        // Maps each curve id from the file to the id insertCurve returns, so first columns 3, 3
        // and 7 make two new curves holding two points and one.
        HashMap<String, String> newIds = new HashMap<>();
        int points = 0;
        sqlCon.open();
        // FileReader uses the platform charset, which on Android is UTF-8, matching the export's
        // encoding.
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // The -1 limit keeps trailing empty fields, so a line ending in an empty YAxis
                // still yields eight entries; without it "a\tb\t" would give two parts instead of
                // three.
                String[] v = line.split("\t", -1);
                String curveId = newIds.get(v[0]);
                if (curveId == null) {
                    // GraphId in v[2] is not reused. A line with fewer than eight fields or a
                    // non-integer priority throws an unchecked exception that the IOException
                    // catch does not handle.
                    curveId = sqlCon.insertCurve(v[1], v[3], v[4], Integer.valueOf(v[5]));
                    newIds.put(v[0], curveId);
                }
                sqlCon.insertPoint(Integer.valueOf(curveId), v[6], v[7]);
                points++;
            }
            Toast.makeText(this, newIds.size() + " curves and " + points + " points added", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        sqlCon.close();
    }
}
