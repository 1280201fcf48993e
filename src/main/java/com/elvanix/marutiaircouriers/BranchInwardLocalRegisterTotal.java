/*
 * Shows a branch inward local register summary. onCreate reads filter values from the launching
 * Intent and prints them in a label. On a background thread it then calls the
 * "BrInwardRegisterLocalTotal" SOAP service and SAX-parses the reply into header, detail and
 * grand-total arrays held in fields. Back on the UI thread, fillReportData builds the header and
 * detail rows, and fillTableFooter adds a totals row. The first cell of each detail row is a link
 * that opens BranchInwardLocalRegisterDetail for that row.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

public class BranchInwardLocalRegisterTotal extends AppCompatActivity {
    /**
     * Written by the worker thread and read afterwards on the UI thread inside the runOnUiThread
     * callback.
     */
    String[] arrHeader, arrDetail, arrtotal, arrSubTotal;
    GlobalData globalData;
    String LocalInwFromNo = "", LocalInwToNo = "", LocalParty = "0", LocalPartyName = "", LocalFromDate = "", LocalToDate = "";
    Integer rowNo = 1;

    TextView lblLocalTotalDisp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_inward_local_register_total);

        lblLocalTotalDisp = findViewById(R.id.lblBrInwLocalTotalRegDisplay);

        try {
            globalData = (GlobalData) getApplicationContext();
            Intent intent = getIntent();
            if(intent!=null) {
                LocalInwFromNo = intent.getStringExtra("LocalInwFromNo");
                LocalInwToNo = intent.getStringExtra("LocalInwToNo");
                LocalFromDate = intent.getStringExtra("LocalFromDate");
                LocalToDate = intent.getStringExtra("LocalToDate");
                LocalParty = intent.getStringExtra("LocalParty");
                LocalPartyName = intent.getStringExtra("LocalPartyName");

                lblLocalTotalDisp.setText("From:-  " + LocalFromDate + " To " + LocalToDate + "\n");

                if (!LocalPartyName.equals(""))
                    lblLocalTotalDisp.append("Local Franchisee A/C:- " + LocalPartyName + "\n");

                // The inward number range line is added only when a starting number was supplied.
                if(!LocalInwFromNo.equals(""))
                    lblLocalTotalDisp.append("From Inward No.:- " + LocalInwFromNo + "To" + LocalInwToNo);

                // The dialog is indeterminate and not cancelable, so the finally block below is
                // what closes it, on success and on failure alike.
                final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Data ...", true, false);

                // The SOAP call runs off the main thread because Android rejects network access on
                // the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            // Names and values are paired by index, so both arrays must keep the
                            // same order and length.
                            String[] propertyName = {"AccountId", "FromNo","ToNo", "FromDate", "ToDate", "RegCode"};
                            String[] propertyValue = {LocalParty, LocalInwFromNo,LocalInwToNo, LocalFromDate, LocalToDate, globalData.getRegCode()};

                            String data = new CallSoap().callWebService(propertyName, propertyValue, "BrInwardRegisterLocalTotal", "BrInwardRegisterLocalTotal");
                            BufferedReader in = new BufferedReader(new StringReader(data));
                            InputSource is = new InputSource(in);
                            XmlParserBranchUser xmlHandler = new XmlParserBranchUser();

                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(xmlHandler);
                            xr.parse(is);
                            List<DataModelBranchUser> parsedData = xmlHandler.list;
                            if (parsedData != null) {
                                // Each parsed item overwrites the three arrays, so only the last
                                // item in the list is displayed.
                                for (final DataModelBranchUser d : parsedData) {

                                    // "[|]" is a regex character class matching a literal pipe.
                                    // Plain split drops trailing empty strings, so "A|B||" yields
                                    // two elements. Detail records are separated by "~" and split
                                    // into fields later.
                                    arrHeader = d.getBrBookRegTitle().split("[|]");
                                    arrDetail = d.getBrBookRegData().split("[~]");
                                    arrtotal = d.getBrBoookRegGrandTotal().split("[|]");
                                }
                            }

                            // Views may only be changed on the UI thread, so table building is
                            // posted back to it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    fillReportData(R.id.tblBrInwLocalTotalRegDisplay);

                                    // Splitting an empty grand-total string gives [""], so this
                                    // check skips the footer when the service sent no totals.
                                    if(arrtotal != null && !arrtotal[0].equals(""))
                                        fillTableFooter(R.id.tblBrInwLocalTotalRegDisplay);
                                }
                            });

                        } catch (final Exception ex) {
                            ex.printStackTrace();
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
        }catch (Exception ex){

        }
    }

    /**
     * Shared by every clickable first-column label. The id looked up is the 1-based row index that
     * addLabel assigned to that label.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TextView textView = findViewById(v.getId());
                Intent intent = new Intent(getApplicationContext(), BranchInwardLocalRegisterDetail.class);
                intent.putExtra("LocalInwFromNo",LocalInwFromNo);
                intent.putExtra("LocalInwToNo",LocalInwToNo);
                // The clicked cell's text is sent as both the from and the to value, narrowing the
                // detail screen to that single entry.
                intent.putExtra("LocalFromDate",textView.getText().toString());
                intent.putExtra("LocalToDate",textView.getText().toString());
                intent.putExtra("LocalParty",LocalParty);
                intent.putExtra("LocalPartyName",LocalPartyName);
                // The content description carries the row's second field, set by addLabel from
                // arrInDetail[1].
                intent.putExtra("doccount",textView.getContentDescription().toString());
                startActivity(intent);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Each title is followed by a blank spacer label so header columns line up with detail rows,
     * which alternate data and spacer cells. Titles from index 2 onward are right-aligned.
     */
    public void fillTableHeader(int tableId){
        try {
            TableLayout table = findViewById(tableId);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(this.getResources().getColor(R.color.bgLblColor));
            int iLen=arrHeader.length;
            for (int i = 0; i < iLen; i++) {
                TextView tv = new TextView(getApplicationContext());
                tv.setText(arrHeader[i]);
                tv.setTextColor(this.getResources().getColor(R.color.btnTextColor));
                if (i > 1)
                    tv.setGravity(Gravity.RIGHT);
                tv.setPadding(5, 0, 5, 0);
                row.addView(tv);
                row.addView(addLabel(" ", "", "" ,"", false));
            }
            table.addView(row);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If arrDetail was never set, reading its length throws and the catch leaves the table empty.
     */
    public void fillReportData(int tableId){
        try {
            TableLayout table = findViewById(tableId);
            int iLen = arrDetail.length;
            String[] arrInDetail;
            // The header is added first so it becomes the table's top row.
            fillTableHeader(R.id.tblBrInwLocalTotalRegDisplay);
            for (int i = 0; i < iLen; i++) {
                // A limit of -1 keeps trailing empty fields, so "a|b|c|d|e|" still gives six
                // entries with the last one "". A record with fewer than six fields throws here,
                // and the catch stops all remaining rows.
                arrInDetail = arrDetail[i].split("[|]", -1);
                TableRow row = new TableRow(getApplicationContext());
                // Ids start at 1 from i+1, so every first cell passes addLabel's non-zero check
                // and becomes clickable.
                row.addView(addLabel(arrInDetail[0], "", String.valueOf(i+1), arrInDetail[1], true));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrInDetail[1], "center", "", "",false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrInDetail[2], "center", "", "",false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrInDetail[3], "center", "", "",false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrInDetail[4], "center", "", "",false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrInDetail[5], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.setPadding(0, 5, 0, 5);
                table.addView(row);
                rowNo++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index 0 gets no leading spacer, indices 1 to 4 are centered and preceded by a spacer, and
     * later indices are right-aligned with a spacer. For six totals the row holds t0, sp, t1, sp,
     * t2, sp, t3, sp, t4, sp, t5, which is eleven views.
     */
    public void fillTableFooter(int tableId){
        try {
            TableLayout table = findViewById(tableId);
            TableRow row = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // A span of 1 keeps the first total in a single column, aligned under the first detail
            // column.
            params.span = 1;
            row.setBackgroundColor(this.getResources().getColor(R.color.bgLblColor));
            int iLen=arrtotal.length;
            for(int i=0;i<iLen;i++) {
                TextView tv = new TextView(getApplicationContext());
                if(i==0){
                    tv.setLayoutParams(params);
                }
                tv.setText(arrtotal[i]);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                tv.setPadding(5, 0, 5, 0);
                if(i >= 1 && i <= 4){
                    tv.setGravity(Gravity.CENTER);
                    row.addView(addLabel(" ", "", "", "", false));
                }
                if(i > 4){
                    tv.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ", "", "", "", false));
                }
                row.addView(tv);
            }
            table.addView(row);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a padded white-text label. Gravity "center" or "right" is applied, and any other
     * value leaves the default. Only link labels parse id, so non-link callers may pass "".
     */
    public TextView addLabel(String title, String gravity, String id, String docCount, Boolean isLink){
        TextView label = new TextView(getApplicationContext());
        label.setText(title);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        // link labels are underlined and open the detail register for the clicked date
        if(isLink) {
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // id must be numeric here, otherwise Integer.parseInt throws NumberFormatException.
            label.setId(Integer.parseInt(id));
            label.setContentDescription(docCount);
            // A link label with id 0 is still underlined but gets no click listener.
            if(Integer.parseInt(id)!=0)
                label.setOnClickListener(txtOnClick);
        }

        if(gravity.equals("center"))
            label.setGravity(Gravity.CENTER);
        else if(gravity.equals("right"))
            label.setGravity(Gravity.RIGHT);

        label.setPadding(5, 0, 5, 0);
        return label;
    }

}
