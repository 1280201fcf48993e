/*
 * Shows a branch pickup report as a grouped table. onCreate reads the filters from the starting
 * intent, shows them in a label and calls PickupDetailReport. PickupDetailReport makes a SOAP call
 * on a background thread and parses the XML reply into header, detail, subtotal and total strings
 * held in fields, then builds the table on the UI thread. fillReportData walks the detail rows,
 * starting a titled group with its own header whenever the first field changes and closing each
 * group with fillSubTotal; fillTableFooter then adds the grand total. Blank labels pad each row so
 * that header, data, subtotal and footer cells fall into the same columns.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchPickupRequestReportDetail extends AppCompatActivity {
    TableLayout tbl;
    TextView lblDisp;
    /**
     * Report grouping chosen by the caller; fillReportData matches it against USER, DATE and
     * ACCOUNT to title each group, and any other value leaves the group title empty.
     */
    String PickupType="";
    String party="";
    String partyName="";
    String user="";
    String userName="";
    String fromDate="";
    String toDate="";
    Integer rowNo=1;
    /**
     * Filled by PickupDetailReport from the parsed reply and read by the fill methods on the UI
     * thread: arrDetail holds one row per element (fields split on |), arrHeader the column
     * titles, arrSubTotal one entry per group in group order, and arrtotal the grand-total cells.
     */
    String[] arrDetail;
    String[] arrHeader;
    String[] arrSubTotal;
    String[] arrtotal;
    GlobalData globalData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_pickup_request_report_detail);
        lblDisp=findViewById(R.id.lblBrPickupRegDisplay);
        tbl=findViewById(R.id.tblBrPickupRegDisplay);

        try{
            globalData=(GlobalData) getApplicationContext();
            Intent intent=getIntent();
            if(intent!=null){
                // getStringExtra gives null for a missing extra; the equals calls below then
                // throw, and the catch shows a toast and closes the screen.
                PickupType=intent.getStringExtra("PickupType");
                fromDate=intent.getStringExtra("fd");
                toDate=intent.getStringExtra("td");
                party=intent.getStringExtra("account");
                partyName=intent.getStringExtra("partyName");
                user=intent.getStringExtra("user");
                userName=intent.getStringExtra("userName");
                lblDisp.setText("From:-  "+fromDate+" To "+toDate+"\n");
                if(!partyName.equals("")){
                    lblDisp.append("Account Name:- "+partyName+"\n");
                }
                if(!userName.equals("")){
                    lblDisp.append("User Name:- "+userName+"\n");
                }
                PickupDetailReport();
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Error While Fetching Data....", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    public void PickupDetailReport(){
        // The dialog is not cancelable, so the screen waits until the finally block below
        // dismisses it after either success or failure.
        final ProgressDialog Loading = ProgressDialog.show(BranchPickupRequestReportDetail.this, "Please Wait ...", "Fetching Data ...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Parameter names and values pair by index, so both arrays must keep the same
                    // order and length.
                    final String[] names = new String[]{"fromDate", "toDate", "AccountId", "EntryId", "reportType", "RegCode"};
                    final String[] values = new String[]{fromDate, toDate, party, user, PickupType, globalData.getRegCode()};
                    // CallSoap returns null when the call fails; new StringReader(null) then
                    // throws, so a failed call ends in the catch below with an error toast.
                    String res = new CallSoap().callWebService(names, values, "BrPickUpReport", "BrPickUpReport");
                    BufferedReader buff = new BufferedReader(new StringReader(res));
                    InputSource is = new InputSource(buff);
                    XmlParserBranchUser parsers = new XmlParserBranchUser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(parsers);
                    xr.parse(is);
                    List<DataModelBranchUser> list = parsers.list;

                    if (list != null) {
                        for (DataModelBranchUser obj : list) {
                            // Each object overwrites all four arrays, so only the last one in the
                            // list reaches the table.
                            arrHeader = obj.getBrBookRegTitle().split("[|]");
                            arrDetail = obj.getBrBookRegData().split("[~]");
                            arrSubTotal = obj.getBrBoookRegSubTotal().split("[~]");
                            arrtotal = obj.getBrBoookRegGrandTotal().split("[|]");
                        }
                    }
                    // Views may only be changed on the UI thread, so the table building is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillReportData(R.id.tblBrPickupRegDisplay);
                            // Splitting an empty total string gives one empty element ("" split on
                            // | gives [""]), so checking the first cell skips the footer when
                            // there is no grand total.
                            if(arrtotal != null && !arrtotal[0].equals("")) {
                                fillTableFooter(R.id.tblBrPickupRegDisplay);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }
    /**
     * Adds a header row under each group title. Two blank cells follow titles 1 and 2, so four
     * titles land as title0, title1, blank, blank, title2, blank, blank, title3, the same eight
     * positions the data rows use. Titles from index 2 on are right-aligned.
     */
    public void fillTableHeader(int tblId) {
        try {
            TableLayout tl = findViewById(tblId);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for (int i = 0, l = arrHeader.length; i < l; i++) {
                TextView textview = new TextView(getApplicationContext());
                textview.setText(arrHeader[i]);
                textview.setTextColor(getResources().getColor(R.color.btnTextColor));
                if (i >= 2) textview.setGravity(Gravity.RIGHT);
                textview.setPadding(5, 0, 5, 0);
                tr.addView(textview);
                if ((i >= 1) && (i < 3)) {
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
            }
            tl.addView(tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Builds the table body from arrDetail. Rows must arrive ordered by their first field, because
     * a new group starts each time that field differs from the previous row's; a key that returns
     * later opens a second group and takes the next subtotal. If arrDetail is null, the loop
     * throws and the catch here only logs it.
     */
    public void fillReportData(int tblId) {
        try {
            TableLayout tl = findViewById(tblId);
            String strDate = "";
            Integer indexTotal = 0;
            int bgcolor = getResources().getColor(R.color.bgAltColor2);
            for (int i = 0, l = arrDetail.length; i < l; i++) {
                // -1 keeps an empty description at the end of the row as an empty field
                String[] arrDataModel = arrDetail[i].split("[|]", -1);
                // a new group starts: close the previous one with its subtotal and write the group title
                if (!strDate.equals(arrDataModel[0])) {
                    // The first group has nothing to close. After that, closing group k uses
                    // arrSubTotal[k], so arrSubTotal needs one entry per group in the same order.
                    if (!strDate.equals("")) {
                        fillSubTotal(R.id.tblBrPickupRegDisplay, indexTotal);
                        indexTotal += 1;
                    }
                    strDate = arrDataModel[0];
                    TableRow tr = new TableRow(getApplicationContext());
                    tr.setBackgroundColor(Color.parseColor("#EDEDED"));
                    tr.setPadding(5, 0, 0, 0);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The span covers the whole row width, so the group title is not squeezed into
                    // the first column.
                    params.span = 16;
                    TextView label = new TextView(getApplicationContext());
                    label.setTextColor(Color.BLACK);
                    label.setTypeface(null, Typeface.BOLD);
                    label.setLayoutParams(params);
                    switch (PickupType) {
                        case "USER":
                            label.setText("User Name : " + strDate);
                            break;
                        case "DATE":
                            label.setText("Pickup Date : " + strDate);
                            break;
                        case "ACCOUNT":
                            label.setText("Party Name : " + strDate);
                            break;
                    }
                    tr.addView(label);
                    tl.addView(tr);
                    fillTableHeader(R.id.tblBrPickupRegDisplay);
                }
                // Toggles between the two colors. Starting from bgAltColor2, the first row gets
                // bgAltColor1, the second bgAltColor2, and so on.
                bgcolor = (bgcolor == getResources().getColor(R.color.bgAltColor1)) ? getResources().getColor(R.color.bgAltColor2) : getResources().getColor(R.color.bgAltColor1);
                TableRow tr = new TableRow(getApplicationContext());
                tr.setBackgroundColor(bgcolor);
                // Fields 1 to 4 fill positions 0, 1, 4 and 7, with blanks in between, to match the
                // header layout.
                tr.addView(addLabel(arrDataModel[1], "", "", "", true));
                tr.addView(addLabel(arrDataModel[2], "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrDataModel[3], "center", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrDataModel[4], "center", "", "", false));
                tl.addView(tr);
                // A description row is added only when field 5 has text other than spaces. It
                // shares the data row's color, so the two rows read as one entry.
                if(!arrDataModel[5].trim().equals("")) {
                    TableRow tr2 = new TableRow(getApplicationContext());
                    tr2.setBackgroundColor(bgcolor);
                    tr2.addView(addLabel(" ", "", "", "", false));
                    TableRow.LayoutParams params2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.span = 7;
                    TextView labelDesc = new TextView(getApplicationContext());
                    labelDesc.setTextColor(Color.parseColor("#FFFFFF"));
                    labelDesc.setText("Desc. : " + arrDataModel[5]);
                    labelDesc.setLayoutParams(params2);
                    tr2.addView(labelDesc);
                    tl.addView(tr2);
                }
                rowNo+=1;
            }
            // Closes the last group, which no later change of key would close.
            fillSubTotal(R.id.tblBrPickupRegDisplay,indexTotal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the subtotal for group indexTotal. Field 0 of the entry is not shown; field 1 spans
     * four columns, field 2 is centred and followed by two blanks, and later fields follow
     * centred. For example, "k|Total|5|7" gives Total (span 4), 5, blank, blank, 7. A row holding
     * one blank label then adds a gap before the next group. An index past the end of arrSubTotal
     * throws and is only logged.
     */
    public void fillSubTotal(int tblId, int indexTotal) {
        try {
            TableLayout tl = findViewById(tblId);
            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.span = 4;
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            String[] arrDatamodel2 = arrSubTotal[indexTotal].split("[|]");
            Integer totcolumn = arrDatamodel2.length;
            for (int i = 1, l = totcolumn; i < l; i++) {
                TextView textview = new TextView(getApplicationContext());
                textview.setText(arrDatamodel2[i]);
                textview.setTextColor(getResources().getColor(R.color.btnTextColor));
                if (i == 1) textview.setLayoutParams(params);
                if (i > 1) textview.setGravity(Gravity.CENTER);

                textview.setPadding(5, 0, 5, 0);
                tr.addView(textview);
                if (i == 2) {
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
            }
            tl.addView(tr);
            TableRow trline = new TableRow(getApplicationContext());
            trline.addView(addLabel(" ","","","",false));
            tl.addView(trline);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Adds the grand-total row. Cell 0 spans two columns; cells 1 and 2 are centred and each is
     * preceded by two blank labels. For example, "Grand|9|12" gives Grand (span 2), blank, blank,
     * 9, blank, blank, 12.
     */
    public void fillTableFooter(int tblId) {
        try {
            TableLayout tl = findViewById(tblId);
            TableRow trtotal = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.span = 2;
            trtotal.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for (int i = 0, l = arrtotal.length; i < l; i++) {
                TextView textview = new TextView(getApplicationContext());
                if (i == 0) textview.setLayoutParams(params);
                textview.setText(arrtotal[i]);
                textview.setTextColor(Color.parseColor("#FFFFFF"));
                textview.setPadding(5, 0, 5, 0);
                if (i == 1) {
                    textview.setGravity(Gravity.CENTER);
                }
                if ((i >= 1) && (i < 3)) {
                    textview.setGravity(Gravity.CENTER);
                    trtotal.addView(addLabel(" ", "", "", "", false));
                    trtotal.addView(addLabel(" ", "", "", "", false));
                }
                trtotal.addView(textview);
            }
            tl.addView(trtotal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates a white, padded text cell. A gravity of "center" or "right" aligns it, and any other
     * string keeps the default alignment.
     */
    public TextView addLabel(String labelText, String gravity, String id, String description, Boolean isLink) {
        TextView label = new TextView(getApplicationContext());
        label.setText(labelText);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if (gravity.equals("center")) label.setGravity(Gravity.CENTER);
        else if (gravity.equals("right")) label.setGravity(Gravity.RIGHT);
        label.setPadding(5, 0, 5, 0);

        return label;
    }

}
