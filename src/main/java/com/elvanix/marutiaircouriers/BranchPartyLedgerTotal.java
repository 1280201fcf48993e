/*
 * Shows per-party outstanding totals for a date range and lets the user open one party's detailed
 * ledger. onCreate reads the dates, account and party name from the intent and fills the heading
 * label. On a background thread it then calls the web service and parses the XML reply into the
 * header, detail and total arrays. Back on the UI thread, fillReportData draws the header and one
 * row per party, and fillTableFooter adds the totals row, both into the table passed by id. Each
 * party name is an underlined cell whose click listener starts BranchPartyLedgerDetail with the
 * same dates, that row's account id and the party name.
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

public class BranchPartyLedgerTotal extends AppCompatActivity {
    GlobalData globalData;
    /**
     * The defaults hold only until onCreate replaces them with getStringExtra results, which are
     * null for any missing extra.
     */
    String party="0",partyName="",fromDate = "",toDate = "";
    TextView lblDisp;
    /**
     * Written by the background thread and read on the UI thread once parsing has finished. The
     * header and total strings are split on '|', and the detail string on '~', giving one entry
     * per party.
     */
    String[] arrDetail,arrHeader,arrtotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_party_ledger_total);
        lblDisp = findViewById(R.id.lblBrPartyLdgrTotal);

        try{
            globalData = (GlobalData) getApplicationContext();

            Intent intent = getIntent();
            if (intent != null) {
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                party = intent.getStringExtra("account");
                partyName = intent.getStringExtra("partyName");

                // With an empty from date the label keeps its layout text, and the account line is
                // appended after it.
                if(!fromDate.equals("")){
                    lblDisp.setText("From:-  "+fromDate+" To "+ toDate+"\n");
                }

                if(!partyName.equals("")){
                    lblDisp.append("Account Name:- "+partyName+"\n");
                }


                // Not cancelable; the finally block dismisses it after either outcome, so the
                // screen never stays blocked once the call ends.
                final ProgressDialog Loading = ProgressDialog.show(
                        this, "Please Wait ...", "Fetching Data ...", true, false);
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            final String[] arrParamName = { "FromDate","ToDate","AccountId","RegCode" };
                            final String[] arrParamValue = { fromDate, toDate, party, globalData.getRegCode() };
                            // Sends the same four parameters as the detail screen but calls a
                            // different service method, whose reply carries one row per party.
                            String result = new CallSoap().callWebService(arrParamName, arrParamValue,"BrPartyOutStandingTotal","BrPartyOutStandingTotal");

                            BufferedReader reader = new BufferedReader(new StringReader(result));
                            InputSource is = new InputSource(reader);

                            XmlParserBranchUser xmlParser = new XmlParserBranchUser();
                            SAXParserFactory saxPF = SAXParserFactory.newInstance();
                            SAXParser saxP = saxPF.newSAXParser();
                            XMLReader xmlR = saxP.getXMLReader();
                            xmlR.setContentHandler(xmlParser);
                            xmlR.parse(is);

                            List<DataModelBranchUser> dataList = xmlParser.list;

                            if (dataList != null) {
                                DataModelBranchUser dataModel;
                                // Each record overwrites the arrays, so only the last record's
                                // strings are drawn.
                                for (int i = 0; i < dataList.size(); i++) {
                                    dataModel = dataList.get(i);

                                    arrHeader = dataModel.getBrBookRegTitle().split("[|]");
                                    arrDetail = dataModel.getBrBookRegData().split("[~]");
                                    arrtotal = dataModel.getBrBoookRegGrandTotal().split("[|]");

                                }
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    fillReportData(R.id.tblBrPartyLdgrTotal);
                                    // Skips the footer when the total string was empty, since
                                    // splitting it yields a single empty element.
                                    if(arrtotal != null && !arrtotal[0].equals(""))
                                    {
                                        fillTableFooter(R.id.tblBrPartyLdgrTotal); }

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


        }catch (Exception e){

        }
    }


    /**
     * Only the first title stays left-aligned, over the party name column. Later titles are
     * right-aligned above the amount columns, each followed by two spacers.
     */
    public void fillTableHeader(int TBLid){
        try {

            TableLayout tbl = findViewById(TBLid);
            TableRow tbrow = new TableRow(getApplicationContext());
            tbrow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            for(int k=0,l=arrHeader.length;k<l;k++)
            {

                TextView lblValue = new TextView(getApplicationContext());
                lblValue.setText(arrHeader[k]);
                lblValue.setTextColor(getResources().getColor(R.color.btnTextColor));
                if(k >= 1)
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


    /**
     * Looks up the table by the given id, draws the header first, then adds one row per '~' entry.
     * Field 1 of each row is never displayed; it is stored as the link's content description and
     * later becomes the account id for the detail screen.
     */
    public void fillReportData(int TBLid){
        try {
            TableLayout tbl = findViewById(TBLid);
            int k=arrDetail.length;
            fillTableHeader(TBLid);
            for(int j=0;j<k;j++)
            {
                // The -1 limit keeps trailing empty fields, so indexes 0 to 5 exist even when the
                // last amounts are blank. A row with fewer than six fields throws, and the catch
                // stops adding further rows.
                String[] arrRowData = arrDetail[j].split("[|]", -1);

                TableRow tbrow = new TableRow(getApplicationContext());

                // the party name cell links to the detail ledger, keyed by row number and account id
                tbrow.addView(addLabel(arrRowData[0],"",(j+1)+"",arrRowData[1],true));
                // Five visible values with two spacers each give 15 grid columns: the name at 0
                // and the amounts at 3, 6, 9 and 12.
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(arrRowData[2],"right","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(arrRowData[3],"right","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(arrRowData[4],"right","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(" ","","","",false));
                tbrow.addView(addLabel(arrRowData[5],"right","","",false));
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
     * A span of 4 makes the first total cover grid columns 0 to 3. With two spacers before each
     * later total, arrtotal[1] lands at column 6, arrtotal[2] at 9 and arrtotal[3] at 12, the
     * value columns of fields 3, 4 and 5.
     */
    public void fillTableFooter(int TBLid){

        try {
            TableLayout tbl = findViewById(TBLid);
            TableRow tbrow = new TableRow(getApplicationContext());

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.span = 4;

            tbrow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            for(int k=0,l=arrtotal.length;k<l;k++)
            {

                TextView lblValue = new TextView(getApplicationContext());
                if(k==0)
                    lblValue.setLayoutParams(params);

                lblValue.setText(arrtotal[k]);
                lblValue.setTextColor(Color.parseColor("#FFFFFF"));
                lblValue.setPadding(5, 0, 5, 0);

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
     * When isLink is true the cell becomes a link: underlined, with its view id set from ID and its
     * content description from Desc. ID must parse as an integer or this throws, and id 0 gets no
     * click listener. Rows pass numbers starting at 1, so every link is clickable and has a
     * distinct id.
     */
    public TextView addLabel(String val, String pos, String ID, String Desc, Boolean isLink) {

        TextView txtNew = new TextView(getApplicationContext());
        txtNew.setText(val);
        txtNew.setTextColor(Color.parseColor("#FFFFFF"));
        if(isLink){
            // OR-ing the underline flag into the current paint flags keeps any flags already set.
            txtNew.setPaintFlags(txtNew.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtNew.setId(Integer.parseInt(ID));
            txtNew.setContentDescription(Desc);
            if(Integer.parseInt(ID)!=0)
                txtNew.setOnClickListener(this.txtOnClick);
        }
        // Any pos other than "center" or "right", including the empty string, keeps the default
        // gravity.
        if(pos.equals("center")){
            txtNew.setGravity(Gravity.CENTER);
        }else if(pos.equals("right")){
            txtNew.setGravity(Gravity.RIGHT);
        }
        txtNew.setPadding(5, 0, 5, 0);

        return txtNew;

    }

    /**
     * One listener is shared by every link cell. It finds the clicked cell by its row-number id,
     * then passes that cell's content description as the account and its text as the party name,
     * together with this screen's dates. BranchPartyLedgerDetail reads all four back under the
     * same extra keys.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            try
            {
                TextView tv=findViewById(v.getId());

                Intent intent = new Intent(getApplicationContext(), BranchPartyLedgerDetail.class);
                intent.putExtra("fd", fromDate);
                intent.putExtra("td", toDate);
                intent.putExtra("account",tv.getContentDescription());
                intent.putExtra("partyName",tv.getText());
                startActivity(intent);

            }
            catch(Exception e)
            {
                // A failed lookup or launch is only logged, and the user stays on the totals
                // screen.
                e.printStackTrace();

            }
        }
    };
}
