/*
 * Shows a paged table of outward local register records, fetched from a SOAP service using filter
 * values passed in by the starting Intent. onCreate reads the filters, writes a summary of them
 * into the top label and asks for the first page. The Next and Previous buttons ask for other
 * pages by sending a document number from one end of the page on screen, along with an action
 * code. NextPreviousBtn calls the service on a worker thread behind a progress dialog, parses the
 * XML reply with SAX and splits it into header, row and total arrays kept in fields. Back on the
 * UI thread, fillReportData draws the header and rows and fillTableFooter draws the totals, with
 * each data cell followed by a blank spacer cell.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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

public class BranchOutwardLocalRegisterDetail extends AppCompatActivity {
    GlobalData globalData;
    /**
     * Filter values from the Intent plus the paging cursor. curdate, curdoc and action start
     * empty, so the first request carries no cursor; the click handlers set them before each later
     * request.
     */
    String OutwardFromNo = "", OutwardToNo = "", OutwardParty = "0", OutwardPartyName = "", OutwardCity = "", OutwardFromDate="", OutwardToDate = "",WithAmt = "",
            WithoutAmt = "",Hvinfo = "",PendingMenifest = "",curdate = "",curdoc = "",action = "",doccount = "";
    TextView lblCargoTotalDisp;
    /**
     * currentPage counts pages moved forward from the first page, which is 0. Only the Previous
     * button's visibility depends on it.
     */
    Integer rowNo = 1,currentPage=0;
    String[] arrHeader,arrDetail,arrtotal,arrSubTotal;
    Button btnNext,btnPrevious;
    TableLayout tbl;
    /**
     * previousdocno and nextdocno hold the document numbers at the two ends of the page last
     * drawn; fillReportData sets them and the buttons send one of them back as CurDoc. tmpDate
     * keeps the starting from-date, which is sent as CurDate on every page move.
     */
    String tmpDate = "",previousdocno,nextdocno;
    Boolean isPrevClick=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_outward_local_register_detail);
        lblCargoTotalDisp = findViewById(R.id.lblBrInwCargoTotalRegDisplay);

        btnNext=findViewById(R.id.btnNext);
        btnPrevious=findViewById(R.id.btnPrevious);
        tbl=findViewById(R.id.tblBrInwCargoTotalRegDisplay);

        try {
            globalData = (GlobalData) getApplicationContext();
            Intent intent = getIntent();
            if (intent != null) {
                // Every extra read here must be present. A null one throws at its first equals
                // call and the empty catch swallows it, so the rest of the header and the first
                // fetch are skipped.
                OutwardFromNo = intent.getStringExtra("OutwardFromNo");
                OutwardToNo = intent.getStringExtra("OutwardToNo");

                OutwardFromDate = intent.getStringExtra("OutwardFromDate");
                OutwardToDate = intent.getStringExtra("OutwardToDate");

                OutwardParty = intent.getStringExtra("account");
                OutwardPartyName = intent.getStringExtra("partyName");
                OutwardCity  = intent.getStringExtra("OutwardCity");
                WithAmt  = intent.getStringExtra("check1");
                WithoutAmt= intent.getStringExtra("check2");
                Hvinfo= intent.getStringExtra("check3");
                PendingMenifest= intent.getStringExtra("check4");
                doccount  =intent.getStringExtra("doccount");
                // A party of "0" is sent as an empty DeliveredBy value.
                if(OutwardParty.equals("0")){
                    OutwardParty = "";
                }
                //Header Information
                lblCargoTotalDisp.setText("From:-  "+OutwardFromDate+ " To "+OutwardToDate+"\n");
                if(!OutwardPartyName.equals("")){
                    lblCargoTotalDisp.append("Delivery Boy Name:- "+OutwardPartyName +"\n");
                }
                if(!OutwardFromNo.equals("")){
                    lblCargoTotalDisp.append("From Outward No.:- "+OutwardFromNo+" To "+ OutwardToNo+"\n");
                }
                if(!OutwardCity.equals("")){
                    lblCargoTotalDisp.append("Outward City:- "+OutwardCity+"\n");
                }
                if(!WithAmt.equals("")){
                    lblCargoTotalDisp.append("C.Note With Crossing Amt. Only\n");
                }
                if(!WithoutAmt.equals("")){
                    lblCargoTotalDisp.append("C.Note Without Crossing Amt. Only\n");
                }
                if(!Hvinfo.equals("")){
                    lblCargoTotalDisp.append("C.Note Having Client Information Only\n");
                }
                if(!PendingMenifest.equals("")){
                    lblCargoTotalDisp.append("Outward Voucher Pending For Menifesting");
                }
                // Fetches the first page with empty CurDate, CurDoc and Action. tmpDate is
                // assigned after this call but is only read later, by the button handlers.
                NextPreviousBtn();
                tmpDate=intent.getStringExtra("OutwardFromDate");
            }
        }catch (Exception ignored){
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page forward. It shows Previous, clears the table so the new page
                // replaces the old one, and asks for rows relative to nextdocno with action N.
                isPrevClick=false;

                currentPage=currentPage+1;
                if(currentPage>=1){
                    btnPrevious.setVisibility(View.VISIBLE);
                }
                tbl.removeAllViews();

                curdate=tmpDate;
                curdoc=nextdocno;
                action="N";

                NextPreviousBtn();
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back, relative to previousdocno with action P. isPrevClick makes
                // fillReportData swap which end of the returned rows becomes previousdocno and
                // which becomes nextdocno. Previous is hidden again once currentPage is back at 0.
                isPrevClick=true;
                currentPage=currentPage-1;
                if(currentPage==0){
                    btnPrevious.setVisibility(View.INVISIBLE);
                }
                tbl.removeAllViews();

                curdate=tmpDate;
                curdoc=previousdocno;
                action="P";

                NextPreviousBtn();
            }
        });
    }
    /**
     * Sends one request per call. The progress dialog is shown as not cancelable and is dismissed
     * in the finally block, on both success and failure.
     */
    public void NextPreviousBtn() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(BranchOutwardLocalRegisterDetail.this, "Please Wait ...", "Fetching Data ...", true, false);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // keys and vals are parallel arrays of 14 entries, and each value is sent
                        // under the key at the same index. A new parameter must therefore go at
                        // the same position in both arrays. The values are read when the worker
                        // thread runs, after a click handler has already set the cursor fields.
                        String[] keys={"DeliveredBy","FromNo","ToNo","FromDate","ToDate","DestCity","WithAmt",
                                "WithoutAmt","HavingClientInfo","PendingOnly","RegCode","CurDate","CurDoc","Action"};

                        String[] vals={OutwardParty,OutwardFromNo,OutwardToNo,OutwardFromDate,OutwardToDate,OutwardCity,WithAmt,
                                WithoutAmt,Hvinfo,PendingMenifest,globalData.getRegCode(),curdate,curdoc,action
                        };
                        CallSoap callSoap=new CallSoap();
                        String result= callSoap.callWebService(keys,vals,"BrOutwardLocalGen","BrOutwardLocalGen");
                        // The reply string is parsed as XML, and XmlParserBranchUser collects its
                        // records into parser.list.
                        BufferedReader bufferedReader=new BufferedReader(new StringReader(result));
                        InputSource is=new InputSource(bufferedReader);
                        XmlParserBranchUser parser=new XmlParserBranchUser();
                        SAXParserFactory factory=SAXParserFactory.newInstance();
                        SAXParser saxParser=factory.newSAXParser();
                        XMLReader xmlReader=saxParser.getXMLReader();
                        xmlReader.setContentHandler(parser);
                        xmlReader.parse(is);

                        // Each model overwrites the arrays, so only the last one is kept. When the
                        // list is null, the arrays stay cleared, so no earlier page is drawn again.
                        List<DataModelBranchUser> list=parser.list;
                        arrDetail=null;
                        arrtotal=null;
                        if(list!=null) {
                            for (DataModelBranchUser dataModelBranchUser : list) {
                                arrHeader=dataModelBranchUser.getBrBookRegTitle().split("[|]");
                                arrDetail=dataModelBranchUser.getBrBookRegData().split("[~]");
                                arrtotal=dataModelBranchUser.getBrBoookRegGrandTotal().split("[|]");
                            }
                        }

                        // Views can only be changed on the UI thread, so drawing is posted there.
                        // The arrays are already filled before the post.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                fillReportData(R.id.tblBrInwCargoTotalRegDisplay);
                                // The footer is drawn only when totals came back and their first
                                // field is not empty.
                                if(arrtotal != null && !arrtotal[0].equals("")) {
                                    fillTableFooter(R.id.tblBrInwCargoTotalRegDisplay);
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Any failure in the call, the parsing or the splitting ends here with a
                        // short error toast, and nothing new is drawn.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        Loading.dismiss();
                    }
                }
            });
            t.start();
        } catch (Exception e) {
        }
    }
    /**
     * Header cells follow arrHeader's order, and each is followed by a blank spacer so their
     * positions match the data rows. Titles from index 5 onward are right-aligned. For example, 9
     * titles produce 18 views.
     */
    public void fillTableHeader(int tableId) {
        try {
            TableLayout tbl = findViewById(tableId);
            TableRow tblRow = new TableRow(getApplicationContext());
            tblRow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            TextView tvLbl;

            int length = arrHeader.length;
            for(int a=0;a<length;a++) {
                tvLbl = new TextView(getApplicationContext());
                tvLbl.setText(arrHeader[a]);
                tvLbl.setTextColor(getResources().getColor(R.color.btnTextColor));
                if(a>4){tvLbl.setGravity(Gravity.RIGHT);}
                tvLbl.setPadding(5, 0, 5, 0);
                tblRow.addView(tvLbl);
                tblRow.addView(addLabel(" ", "", "", "",false));
            }
            tbl.addView(tblRow);
        }catch (Exception e){e.printStackTrace();}
    }

    public void fillReportData(int tableId) {
        try{
            // The length is read before the header is drawn. A null arrDetail, which happens when
            // the reply had no list, therefore ends the method through the catch with nothing
            // drawn.
            int length = arrDetail.length;
            fillTableHeader(R.id.tblBrInwCargoTotalRegDisplay);

            // A page of exactly 200 rows shows Next. Any other count, such as 137, hides it.
            if(length==200){
                btnNext.setVisibility(View.VISIBLE);
            }
            if(length!=200){
                btnNext.setVisibility(View.INVISIBLE);
            }
            for(int a=0;a<length;a++){

                // The -1 limit keeps trailing empty fields, so "D7|a|b|c|d|e|f|g|" gives 9 fields
                // and arrData[8] is "" rather than out of range. A row with fewer than 9 fields
                // throws here, and the catch stops drawing the rows after it.
                String[] arrData=arrDetail[a].split("[|]", -1);

                // Going forward, the first row's document number becomes previousdocno, and each
                // later row overwrites nextdocno so it ends with the last row's number. After
                // Previous, the two roles swap. When only one row comes back, only the a==0 branch
                // runs, so the other number keeps its older value.
                if(!isPrevClick){
                    if(a==0){
                        previousdocno=arrData[0];
                    }else{
                        nextdocno=arrData[0];
                    }
                }else{
                    if(a==0){
                        nextdocno=arrData[0];
                    }else{
                        previousdocno=arrData[0];
                    }
                }

                TableRow tblRow = new TableRow(getApplicationContext());

                // Each row holds columns 0 to 8 with a spacer after each one, 18 views in all,
                // which matches a header of 9 titles. Column 6 is centered, and columns 7 and 8
                // are right-aligned.
                tblRow.addView(addLabel(arrData[0], "",""+(a+1),arrData[1],true));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[1], "","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[2], "","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[3], "","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[4], "","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[5], "","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[6], "center","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[7], "right","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tblRow.addView(addLabel(arrData[8], "right","","",false));
                tblRow.addView(addLabel(" ", "", "", "",false));
                tbl.addView(tblRow);
                rowNo = rowNo + 1;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = findViewById(tableId);
            TableRow tblRow = new TableRow(getApplicationContext());
            final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // The first total cell spans 12 columns of the table.
            params.span = 12;
            tblRow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            TextView tvLbl;

            int length = arrtotal.length;
            for(int a=0;a<length;a++) {
                tvLbl = new TextView(getApplicationContext());
                if(a==0){tvLbl.setLayoutParams(params);}
                tvLbl.setText(arrtotal[a]);
                tvLbl.setTextColor(Color.parseColor("#FFFFFF"));
                tvLbl.setPadding(5, 0, 5, 0);
                if(a==1){tvLbl.setGravity(Gravity.CENTER);}
                // Cell 1 is centered, and cells from index 2 onward are right-aligned, each
                // preceded by a spacer. For example, "Total|5|100|200" gives Total across 12
                // columns, then 5, spacer, 100, spacer, 200.
                if(a>1){tvLbl.setGravity(Gravity.RIGHT);tblRow.addView(addLabel(" ", "", "", "",false));}
                tblRow.addView(tvLbl);
            }
            tbl.addView(tblRow);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds one white, padded cell. An alignment of "center" or "right" sets the gravity, and any
     * other value leaves the TextView's default.
     */
    public TextView addLabel(String label, String alignment, String srno, String docno, Boolean isClick){
        TextView tvLbl = new TextView(getApplicationContext());
        tvLbl.setText(label);
        tvLbl.setTextColor(Color.parseColor("#FFFFFF"));
        if (alignment.equals("center")){
            tvLbl.setGravity(Gravity.CENTER);
        }else if(alignment.equals("right")) {
            tvLbl.setGravity(Gravity.RIGHT);
        }
        tvLbl.setPadding(5,0,5,0);

        return tvLbl;
    }
}
