/*
 * Shows a branch invoice register summary. onCreate reads filter values from the launching intent,
 * writes them into a caption, and on a worker thread calls the BrInvoiceRegisterTotal SOAP
 * operation. It parses the XML reply into header, row and grand-total arrays held in fields. Back
 * on the UI thread, fillReportData draws the header and the data rows, and fillTableFooter adds a
 * totals row when totals arrived. Every value is paired with two blank spacer labels from
 * addLabel, so each occupies three table columns and the header, rows and footer line up.
 */
package com.elvanix.marutiaircouriers;

import android.annotation.SuppressLint;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchInvoiceRegisterTotal extends AppCompatActivity {
    /**
     * Filter values. The intent extras in onCreate replace all of them, and they are reused
     * unchanged when a row is tapped.
     */
    String billfromno="",billtono="",party="0",partyName="",acctype="",fromDate="",toDate="";
    GlobalData globalData;
    /**
     * The worker thread in onCreate writes these and the UI thread reads them afterwards. They
     * stay null when the reply holds no records.
     */
    String [] arrHeader,arrDetail,arrSubTotal,arrtotal;
    TextView lblDisp;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_invoice_register_total);
        lblDisp=findViewById(R.id.lblAccountBillRegDisplay);
        try
        {
            // The cast requires the application object to be a GlobalData. It supplies the RegCode
            // sent with the request.
            globalData = (GlobalData) this.getApplicationContext();
            Intent intent = getIntent();
            if (intent != null) {
                // getStringExtra returns null for an absent extra. The equals checks below would
                // then throw into the outer catch, which ignores it, so no caption is shown and no
                // fetch starts.
                billfromno = intent.getStringExtra("BillFromNo");
                billtono = intent.getStringExtra("BillToNo");
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                party = intent.getStringExtra("account");
                partyName = intent.getStringExtra("partyName");
                acctype = intent.getStringExtra("AccType");
                // Each caption line is added only for a non-empty filter. The date line uses
                // setText, so it replaces any existing text, while the later lines append.
                if (!fromDate.equals("")) {
                    lblDisp.setText("From:-  " + fromDate + " To " + toDate+"\n");
                }
                if (!partyName.equals("")) {
                    lblDisp.append("Account Name:- " + partyName+"\n");
                }
                if (!billfromno.equals("")) {
                    lblDisp.append("From Bill No.:- " + billfromno+"\n");
                }
                if (!billtono.equals("")) {
                    lblDisp.append("To Bill No.:- " + billtono+"\n");
                }
                if (!acctype.equals("")) {
                    lblDisp.append("Acc.Type:- " + acctype);
                }
                // The dialog can't be cancelled. The finally block dismisses it whether the fetch
                // succeeds or fails.
                final ProgressDialog Loading = ProgressDialog.show(BranchInvoiceRegisterTotal.this, "Please Wait ...", "Fetching Data ...", true, false);
                // The network call and parsing run off the UI thread, and all view work is posted
                // back with runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Names and values are matched by position, so both arrays must keep
                            // the same order.
                            String [] arrParamName = {"FromNo", "ToNo", "FromDate", "ToDate", "AccountId", "AccType", "RegCode"};
                            String [] arrParamValue = {billfromno, billtono, fromDate, toDate, party, acctype, globalData.getRegCode()};
                            CallSoap call = new CallSoap();
                            String strResponse = call.callWebService(arrParamName, arrParamValue, "BrInvoiceRegisterTotal", "BrInvoiceRegisterTotal");
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            // External entities in the response are never resolved
                            xr.setEntityResolver(new EntityResolver() {
                                @Override
                                public InputSource resolveEntity(String publicId, String systemId) {
                                    return new InputSource(new StringReader(""));
                                }
                            });
                            XmlParserBranchUser xm = new XmlParserBranchUser();
                            xr.setContentHandler(xm);
                            BufferedReader BR = new BufferedReader(new StringReader(strResponse));
                            InputSource IS = new InputSource(BR);
                            xr.parse(IS);
                            List<DataModelBranchUser> list = xm.list;
                            if (list != null) {
                                // Each record overwrites the arrays, so only the last record in
                                // the reply is shown. Title and total fields are '|' separated,
                                // while the data field separates rows with '~'.
                                for (DataModelBranchUser dm : list) {
                                    arrHeader = dm.getBrBookRegTitle().split("[|]");
                                    arrDetail = dm.getBrBookRegData().split("[~]");
                                    arrtotal = dm.getBrBoookRegGrandTotal().split("[|]");
                                }
                            }
                            BranchInvoiceRegisterTotal.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillReportData(R.id.tblAccountBillRegDisplay);
                                    // Splitting an empty total string yields one empty element.
                                    // This check therefore skips the footer both when no totals
                                    // were sent and when no record arrived.
                                    if(arrtotal != null && !arrtotal[0].equals(""))
                                        fillTableFooter(R.id.tblAccountBillRegDisplay);
                                }
                            });

                        }catch (Exception e){
                            // Any failure in the call, parsing or splitting ends here and shows a
                            // short error toast instead of a table.
                            e.printStackTrace();
                            BranchInvoiceRegisterTotal.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }finally {
                            Loading.dismiss();
                        }
                    }
                });
                thread.start();
            }
        }catch(Exception ignored){

        }
    }
    /**
     * Builds the title row. Each title is followed by two blank labels so it covers the same three
     * columns as a data value, and titles after the second are right-aligned. Failures, such as a
     * null arrHeader, are printed and leave the table without a header.
     */
    public void fillTableHeader(int tableLayout) {
        try {
            TableLayout tl = findViewById(tableLayout);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for (int n = 0,m=arrHeader.length; n < m; n++) {
                TextView lblValue = new TextView(getApplicationContext());
                lblValue.setText(arrHeader[n]);
                lblValue.setTextColor(getResources().getColor(R.color.btnTextColor));
                if (n > 1)
                    lblValue.setGravity(Gravity.RIGHT);
                lblValue.setPadding(5, 0, 5, 0);
                tr.addView(lblValue);
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
            }
            tl.addView(tr);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Draws the header, then one row per '~' separated record. A null arrDetail throws at length
     * before the header is drawn, so the table stays empty.
     */
    public void fillReportData(int tableLayout){
        try {
            TableLayout tl = findViewById(tableLayout);
            int k = arrDetail.length;
            fillTableHeader(R.id.tblAccountBillRegDisplay);
            for (int j = 0, i = 0; j < k; j++) {
                // The -1 limit keeps trailing empty fields. A record must still yield at least
                // eleven fields; a shorter one throws, and the catch stops drawing at that row
                // while keeping earlier rows.
                String[] Data = arrDetail[j].split("[|]", -1);
                TableRow row1 = new TableRow(getApplicationContext());
                // Field 0 becomes the clickable cell. Its view id is the 1-based row counter and
                // its content description is field 10, which the click handler sends as the
                // account. For example, the third record gets id 3; since the counter starts at 1,
                // every row gets the listener.
                row1.addView(addLabel(Data[0], "", String.valueOf(++i), Data[10], true));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                // Fields 1 to 9 follow, each with two spacers, giving 30 views per row: field 0
                // sits in column 0, field 1 in column 3, field 2 in column 6, and so on.
                row1.addView(addLabel(Data[1], "center", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[2], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[3], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[4], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[5], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[6], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[7], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[8], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(Data[9], "right", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                row1.addView(addLabel(" ", "", "", "", false));
                tl.addView(row1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Draws the grand-total row on the same column grid as the data rows.
     */
    public void fillTableFooter(int tableLayout) {
        try{
            TableLayout tl = findViewById(tableLayout);
            TableRow tr = new TableRow(getApplicationContext());
            TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // The first total spans three columns, standing in for a value plus its two spacers.
            // With that span, total 1 sits in column 3, like field 1 of a data row.
            params.span = 3;
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for (int n = 0,m=arrtotal.length; n < m; n++) {
                TextView lblValue = new TextView(getApplicationContext());
                if(n==0)
                    lblValue.setLayoutParams(params);
                lblValue.setText(arrtotal[n]);
                lblValue.setTextColor(Color.parseColor("#FFFFFF"));
                lblValue.setPadding(5, 0, 5, 0);
                if(n==1)
                    lblValue.setGravity(Gravity.CENTER);
                // From the third total on, the two spacers come before the value. Total 2
                // therefore lands in column 6 and each later total three columns further on,
                // matching the data rows.
                if (n > 1) {
                    lblValue.setGravity(Gravity.RIGHT);
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
                tr.addView(lblValue);
            }
            tl.addView(tr);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * When isClickable is true, this builds an underlined, clickable label whose id and description come
     * from cid and des.
     */
    public TextView addLabel(String value, String align, String cid, String des,Boolean isClickable) {
        TextView tv = new TextView(this.getApplicationContext());
        tv.setText(value);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        if (isClickable != false) {
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The id must parse as an integer whenever isClickable is true. Blank spacer labels pass ""
            // but never reach this code.
            tv.setId(Integer.parseInt(cid));
            tv.setContentDescription(des);
            if (Integer.parseInt(cid) != 0)
                tv.setOnClickListener(txtOnClick);
        }
        // Any other align value, such as the empty string the spacers pass, keeps the default
        // gravity.
        if (align.equals("center"))
            tv.setGravity(Gravity.CENTER);
        else if (align.equals("right"))
            tv.setGravity(Gravity.RIGHT);
        tv.setPadding(5, 0, 5, 0);
        return tv;
    }
    /**
     * One listener is shared by every clickable first cell. It opens BranchInvoiceRegisterDetail
     * with the original bill and date filters, swapping in the tapped row's account from the
     * content description and its name from the label text.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                // The view is looked up again by its row-number id. The content description and
                // text read below come from the view this lookup returns.
                TextView txt = findViewById(id);
                Intent intent = new Intent(getApplicationContext(), BranchInvoiceRegisterDetail.class);
                intent.putExtra("BillFromNo", billfromno);
                intent.putExtra("BillToNo", billtono);
                intent.putExtra("fd", fromDate);
                intent.putExtra("td", toDate);
                intent.putExtra("account", txt.getContentDescription());
                intent.putExtra("partyName", txt.getText());
                intent.putExtra("AccType", acctype);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
