/*
 * Shows one party's ledger for a date range as a table of text cells. onCreate reads the dates,
 * account and party name from the launching intent, writes them into the heading label, and calls
 * getLedgerData. getLedgerData runs the web service call and the SAX parse on a background thread
 * while a progress dialog is shown. The parsed header, detail and total strings are kept in the
 * three array fields, then fillReportData (which draws the header first) and fillTableFooter build
 * rows on the UI thread. Every logical column is one value cell plus two blank spacer cells from
 * addLabel, so the spans and indexes below count three grid columns per value.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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

public class BranchPartyLedgerDetail extends AppCompatActivity {
    GlobalData globalData;
    TextView lblDisp;
    TableLayout tbl;
    /**
     * Filled by the background thread and read later on the UI thread. arrHeader and arrtotal are
     * split on '|', and arrDetail is split on '~' into one string per table row.
     */
    String[] arrDetail,arrHeader,arrtotal;
    /**
     * The defaults hold only until onCreate replaces them with getStringExtra results, which are
     * null for any missing extra.
     */
    String party="0",partyName="",fromDate = "",toDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_party_ledger_detail);
        lblDisp = findViewById(R.id.lblBrPartyLdgrDisplay);
        tbl = findViewById(R.id.tblBrPartyLdgrDetail);
        try{
            globalData = (GlobalData) getApplicationContext();

            Intent intent = getIntent();
            if (intent != null) {
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                party = intent.getStringExtra("account");
                partyName = intent.getStringExtra("partyName");

                lblDisp.setText("From:-  "+fromDate+" To "+ toDate+"\n");
                // A null partyName makes this equals call throw, so the catch below shows the
                // toast and closes the screen.
                if(!partyName.equals("")){
                    lblDisp.append("Account Name:- "+partyName+"\n");

                }
                // Returns at once; the table is filled later, when the background thread posts
                // back through runOnUiThread.
                getLedgerData();

            }


        }catch (Exception e){
            // Any failure while reading the extras or starting the fetch ends the activity after
            // the toast.
            Toast.makeText(getApplicationContext(), "Error While Fetching Data....", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
    public void getLedgerData() {

        // Indeterminate and not cancelable, so the user waits until the finally block dismisses
        // it, whether the fetch succeeded or failed.
        final ProgressDialog Loading = ProgressDialog.show(
                this, "Please Wait ...", "Fetching Data ...", true, false);
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Names and values pair up by position: the account extra is sent as
                    // AccountId, and the application's getRegCode value as RegCode.
                    final String[] arrParamName = { "FromDate","ToDate","AccountId","RegCode" };
                    final String[] arrParamValue = { fromDate, toDate, party, globalData.getRegCode() };

                    // A blocking network call, which is why it runs off the UI thread; the reply
                    // text is then fed to the SAX parser as XML.
                    String result = new CallSoap().callWebService(arrParamName, arrParamValue,"BrPartyOutStandingGen","BrPartyOutStandingGen");

                    BufferedReader reader = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(reader);

                    XmlParserBranchUser xmlParser = new XmlParserBranchUser();
                    SAXParserFactory saxPF = SAXParserFactory.newInstance();
                    SAXParser saxP = saxPF.newSAXParser();
                    XMLReader xmlR = saxP.getXMLReader();
                    xmlR.setContentHandler(xmlParser);
                    xmlR.parse(is);

                    // The content handler fills its list field while parse runs, so the list is
                    // read only after parse has returned.
                    List<DataModelBranchUser> dataList = xmlParser.list;

                    if (dataList != null) {
                        DataModelBranchUser dataModel;
                        // Each pass overwrites all three arrays, so with several records only the
                        // last one's strings are shown. A null list leaves the arrays untouched.
                        for (int i = 0; i < dataList.size(); i++) {
                            dataModel = dataList.get(i);

                            arrHeader = dataModel.getBrBookRegTitle().split("[|]");
                            arrDetail = dataModel.getBrBookRegData().split("[~]");
                            arrtotal = dataModel.getBrBoookRegGrandTotal().split("[|]");

                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            fillReportData();
                            // The footer is skipped when no total text came back: splitting an
                            // empty string yields a single empty element, so arrtotal[0] is empty.
                            if(arrtotal != null && !arrtotal[0].equals(""))
                            {
                                fillTableFooter(); }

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
     * Builds the one header row from arrHeader and adds two spacers after each title, so every
     * title sits above the value cell of the matching column in fillReportData's rows.
     */
    public void fillTableHeader(){
        try {

            TableRow tbrow = new TableRow(getApplicationContext());
            tbrow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            for(int k=0,l=arrHeader.length;k<l;k++)
            {

                TextView lblValue = new TextView(getApplicationContext());
                lblValue.setText(arrHeader[k]);
                lblValue.setTextColor(getResources().getColor(R.color.btnTextColor));
                // Titles from index 4 on are right-aligned to match the right-aligned amount
                // fields 4 to 6 of the detail rows.
                if(k >= 4)
                    lblValue.setGravity(Gravity.RIGHT);

                lblValue.setPadding(5, 0, 5, 0);
                tbrow.addView(lblValue);
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

            }

            tbl.addView(tbrow);


        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void fillReportData(){
        try {
            // Each row string must carry at least seven '|'-separated fields, or three for the
            // opening-balance row. A shorter row throws, and the catch ends the loop, keeping the
            // rows already added.
            int k=arrDetail.length;
            fillTableHeader();

            for(int j=0;j<k;j++)
            {
                // The -1 limit keeps trailing empty fields. For example, "a|b|c|d|e||" gives seven
                // entries instead of five, so indexes 5 and 6 still exist.
                String[] arrRowData = arrDetail[j].split("[|]", -1);
                // A row whose first field is exactly OPENING BALANCE gets its own shaded layout
                // and skips the normal seven-value row.
                if(arrRowData[0].equals("OPENING BALANCE"))
                {
                    TableRow trOpBal = new TableRow(getApplicationContext());
                    tbl.addView(trOpBal);


                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    // A span of 12 covers logical columns 0 to 3 (4 × 3 grid columns). The two
                    // amounts that follow therefore land at grid columns 12 and 15, under fields 4
                    // and 5.
                    params.span = 12;

                    trOpBal.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

                    TextView txtOP = new TextView(getApplicationContext());
                    txtOP.setLayoutParams(params);
                    txtOP.setText("Opening Balance");
                    txtOP.setTextColor(Color.parseColor("#FFFFFF"));
                    txtOP.setGravity(Gravity.CENTER);

                    trOpBal.addView(txtOP);
                    trOpBal.addView(addLabel(arrRowData[1],"right","","",false));
                    trOpBal.addView(addLabel(" ","","","",false));
                    trOpBal.addView(addLabel(" ","","","",false));

                    trOpBal.addView(addLabel(arrRowData[2],"right","","",false));
                    trOpBal.addView(addLabel(" ","","","",false));
                    trOpBal.addView(addLabel(" ","","","",false));

                    continue;
                }

                TableRow tbrow = new TableRow(getApplicationContext());

                // Seven value cells, each followed by two spacers, make 21 grid columns. Fields 4
                // to 6 are right-aligned like their header titles.
                tbrow.addView(addLabel(arrRowData[0],"","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

                tbrow.addView(addLabel(arrRowData[1],"","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

                tbrow.addView(addLabel(arrRowData[2],"","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

                tbrow.addView(addLabel(arrRowData[3],"","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

                tbrow.addView(addLabel(arrRowData[4],"right","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

                tbrow.addView(addLabel(arrRowData[5],"right","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));

                tbrow.addView(addLabel(arrRowData[6],"right","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));



                tbl.addView(tbrow);

            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Total row: the first total spans ten grid columns, and each later total gets two spacers in
     * front of it. Trace: spacers at 10 and 11 put arrtotal[1] at column 12, arrtotal[2] at 15 and
     * arrtotal[3] at 18, the value columns of fields 4, 5 and 6.
     */
    public void fillTableFooter(){

        try {

            TableRow tbrow = new TableRow(getApplicationContext());

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.span = 10;

            tbrow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for(int k=0,l=arrtotal.length;k<l;k++)
            {

                TextView lblValue = new TextView(getApplicationContext());
                if(k==0)
                    lblValue.setLayoutParams(params);
                lblValue.setText(arrtotal[k]);
                lblValue.setTextColor(Color.parseColor("#FFFFFF"));
                lblValue.setPadding(5, 0, 5, 0);
                if(k==1)
                    lblValue.setGravity(Gravity.CENTER);
                if(k>= 1) {
                    lblValue.setGravity(Gravity.RIGHT);
                    tbrow.addView(addLabel(" ","","","",false));
                    tbrow.addView(addLabel(" ","","","",false));
                }

                tbrow.addView(lblValue);

            }
            tbl.addView(tbrow);


        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Makes one white, padded cell. A pos of "center" or "right" sets the gravity, and any other
     * string keeps the default. Passing " " as the value gives the spacer cells used throughout.
     */
    public TextView addLabel(String val,String pos,String ID,String Desc,Boolean isLink){

        TextView txtNew = new TextView(getApplicationContext());
        txtNew.setText(val);
        txtNew.setTextColor(Color.parseColor("#FFFFFF"));
        if(pos.equals("center")){
            txtNew.setGravity(Gravity.CENTER);
        }else if(pos.equals("right")){
            txtNew.setGravity(Gravity.RIGHT);
        }
        txtNew.setPadding(5, 0, 5, 0);

        return txtNew;

    }
}
