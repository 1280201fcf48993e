/*
 * Shows the inward local register one page at a time, using filters passed in the launching
 * Intent. Each page comes from the BrInwardRegisterLocalGen SOAP method, called on a background
 * thread by NextPreviousBtn, with the reply parsed by XmlParserBranchUser. The first fetch sends
 * empty paging values. The Next and Previous buttons clear the table and send the document number
 * saved at one end of the current page, with action "N" or "P". fillReportData saves those end
 * numbers while drawing rows and shows Next only when a full page of five records arrives.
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

public class BranchInwardLocalRegisterDetail extends AppCompatActivity {

    TextView lblLocalTotalDisp;
    GlobalData globalData;

    /**
     * curdate, curdoc and action are empty on the first fetch and set by the buttons before every
     * later fetch.
     */
    String LocalInwFromNo="",LocalInwToNo="",LocalParty="0",LocalPartyName="",LocalFromDate="",LocalToDate="",curdate="",curdoc="",action="";
    /**
     * Overwritten by each fetch; arrDetail and arrtotal are cleared first, but arrHeader keeps the
     * last captions received.
     */
    String[] arrHeader,arrDetail,arrSubTotal,arrtotal;
    String doccount="";

    /**
     * Document numbers at the two ends of the drawn page, used as the CurDoc of the next Next or
     * Previous request.
     */
    String previousdocno,nextdocno;
    String tmpDate="";
    TableLayout tbl;

    Integer rowNo=1;
    Button btnNext,btnPrevious;
    /**
     * Next clicks minus Previous clicks; the Previous button is hidden when this returns to 0.
     */
    Integer currentPage=0;
    /**
     * Tells fillReportData which end of the page becomes the next anchor and which the previous.
     */
    Boolean isPrevClick=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_inward_local_register_detail);
        lblLocalTotalDisp =findViewById(R.id.lblBrInwLocalTotalRegDisplay);
        btnNext=findViewById(R.id.btnNext);
        btnPrevious=findViewById(R.id.btnPrevious);
        tbl=findViewById(R.id.tblBrInwLocalTotalRegDisplay);

        try {
            globalData = (GlobalData) getApplicationContext();

            Intent intent=getIntent();
            if(intent!=null)
            {
                LocalInwFromNo=intent.getStringExtra("LocalInwFromNo");
                LocalInwToNo=intent.getStringExtra("LocalInwToNo");
                LocalFromDate=intent.getStringExtra("LocalFromDate");
                LocalToDate=intent.getStringExtra("LocalToDate");
                LocalParty=intent.getStringExtra("LocalParty");
                LocalPartyName=intent.getStringExtra("LocalPartyName");
                doccount=intent.getStringExtra("doccount");

                lblLocalTotalDisp.setText("From:-  "+LocalFromDate+" To "+LocalToDate+"\n");
                if(!LocalPartyName.equals(""))
                {
                    lblLocalTotalDisp.append("Local Franchisee A/C:- "+LocalPartyName+"\n");
                }
                if (!LocalInwFromNo.equals("")){
                    lblLocalTotalDisp.append("From Inward No.:- "+LocalInwFromNo+" To "+LocalInwToNo);
                }

                // First fetch, with curdate, curdoc and action still empty.
                NextPreviousBtn();
                // tmpDate is read only by the button handlers, which send it as CurDate on every
                // paging request.
                tmpDate=intent.getStringExtra("LocalFromDate");

            }
        }
        catch (Exception ex)
        {

        }

        // The button listeners are set outside the try block, so they are attached even when
        // reading the extras fails.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick=false;
                currentPage=currentPage+1;
                if(currentPage>=1){
                    btnPrevious.setVisibility(View.VISIBLE);
                }
                // Removes the header too; fillReportData redraws it once the new page arrives.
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
                isPrevClick=true;
                currentPage=currentPage-1;
                if (currentPage==0){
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
     * Fetches one page with the current paging fields. The progress dialog blocks the screen until
     * the finally block dismisses it.
     */
    public void NextPreviousBtn()
    {
        try {
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...",
                    "Fetching Data ...", true, false);
            Thread background = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Names and values are matched by position; CurDate, CurDoc and Action
                        // carry the paging state.
                        String[] param = new String[]{"AccountId", "FromNo", "ToNo", "FromDate", "ToDate", "RegCode", "CurDate", "CurDoc", "Action"};
                        String[] paramval = new String[]{LocalParty, LocalInwFromNo, LocalInwToNo, LocalFromDate, LocalToDate, globalData.getRegCode(), curdate, curdoc, action};

                        CallSoap callSoap = new CallSoap();
                        String xml = callSoap.callWebService(param, paramval,"BrInwardRegisterLocalGen", "BrInwardRegisterLocalGen");

                        BufferedReader StrReader = new BufferedReader(new StringReader(xml));
                        InputSource inputSource = new InputSource(StrReader);

                        XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(myXMLHandler);
                        xr.parse(inputSource);

                        List<DataModelBranchUser> list = myXMLHandler.list;
                        // Cleared first, so a reply with no record draws no rows of the previous
                        // page again.
                        arrDetail = null;
                        arrtotal = null;
                        if(list != null)
                        {
                            // Only the last record in the list survives, because each pass
                            // overwrites the arrays.
                            for (final DataModelBranchUser dataModel : list)
                            {
                                arrHeader = dataModel.getBrBookRegTitle().split("[|]");
                                arrDetail=dataModel.getBrBookRegData().split("[~]");
                                arrtotal=dataModel.getBrBoookRegGrandTotal().split("[|]");
                            }
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                fillReportData(R.id.tblBrInwLocalTotalRegDisplay);
                                // Skips the footer when there was no record, or when the totals
                                // string was empty and split into one empty element.
                                if (arrtotal != null && !arrtotal[0].equals("")) {
                                    fillTableFooter(R.id.tblBrInwLocalTotalRegDisplay);
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    finally{
                        Loading.dismiss();
                    }
                }
            });
            background.start();
        }
        catch (Exception ex)
        {

        }
    }

    public void fillTableHeader(int tblId)
    {
        try
        {
            TableLayout table=findViewById(tblId);
            TableRow tr=new TableRow(getApplicationContext());

            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            TextView field;
            int count=arrHeader.length;

            for(int i=0;i<count;i++)
            {
                field= new TextView(getApplicationContext());
                field.setText(arrHeader[i]);
                field.setTextColor(getResources().getColor(R.color.btnTextColor));

                if(i>3)
                {
                    field.setGravity(Gravity.RIGHT);
                }

                field.setPadding(5,0,5,0);
                tr.addView(field);
                tr.addView(addLabel(" ","","","",false));
            }

            table.addView(tr);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Draws the header and one row per record and records the page-end document numbers. If
     * arrDetail is null, reading its length throws, so nothing is drawn and the button visibility
     * stays as it was.
     */
    public void fillReportData(int tblId)
    {
        try {
            int count = arrDetail.length;
            fillTableHeader(R.id.tblBrInwLocalTotalRegDisplay);
            // Five records means a full page and shows Next; any other count hides it. For
            // example, three records is treated as the last page.
            if (count==5) {
                btnNext.setVisibility(View.VISIBLE);
            }
            if (count!=5){
                btnNext.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < count; i++) {

                String[] dataArr = arrDetail[i].split("[|]", -1);

                // Keep the document numbers at both ends of the page for paging
                if(isPrevClick==false) {
                    if (i == 0) {
                        previousdocno = dataArr[0];
                    } else {
                        nextdocno = dataArr[0];
                    }
                }
                else {
                    if (i == 0){
                        nextdocno = dataArr[0];
                    }
                    else {
                        previousdocno = dataArr[0];
                    }
                }


                TableRow row = new TableRow(getApplicationContext());
                // This class's addLabel ignores the id, content description and clickable
                // arguments, so the first cell is plain text with no click action.
                row.addView(addLabel(dataArr[0], "", String.valueOf(i + 1), dataArr[0], true));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[1], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[2], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[3], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[4], "center", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[5], "center", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[6], "center", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[7], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));

                // Rows go to tbl, the layout found in onCreate, which has the same id the header
                // uses.
                tbl.addView(row);

                rowNo++;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the totals row. The first total spans seven columns, covering data fields 0 to 3 and
     * their spacers, so each later total lines up under a data column.
     */
    public void fillTableFooter(int tblId)
    {
        try{
            TableLayout table=findViewById(tblId);
            TableRow tr=new TableRow(getApplicationContext());
            TableRow.LayoutParams p=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // Trace for five totals: total 0 fills columns 0 to 6. Totals 1 to 3, each after a
            // spacer, land in columns 8, 10 and 12, centered like data fields 4 to 6. Total 4
            // lands in column 14, right-aligned like data field 7.
            p.span=7;
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));


            TextView field;
            int count=arrtotal.length;

            for(int i=0;i<count;i++)
            {
                field= new TextView(getApplicationContext());
                if(i==0){
                    field.setLayoutParams(p);
                }
                field.setText(arrtotal[i]);
                field.setTextColor(Color.parseColor("#FFFFFF"));
                field.setPadding(5,0,5,0);
                if (i>=1 && i<=3)
                {
                    field.setGravity(Gravity.CENTER);
                    tr.addView(addLabel(" ","","","",false));

                }

                if(i>3)
                {
                    field.setGravity(Gravity.RIGHT);
                    tr.addView(addLabel(" ","","","",false));
                }
                tr.addView(field);
            }


            table.addView(tr);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only labelText and align take effect here. align may be "center" or "right"; any other value
     * keeps the default gravity.
     */
    public TextView addLabel(String labelText, String align, String id, String contentDesc, Boolean isClickable)
    {
        TextView field= new TextView(getApplicationContext());

        field.setText(labelText);
        field.setTextColor(Color.parseColor("#FFFFFF"));

        if(align.equals("center")) {
            field.setGravity(Gravity.CENTER);
        }
        else if(align.equals("right"))
        {
            field.setGravity(Gravity.RIGHT);
        }
        field.setPadding(5,0,5,0);
        return field;
    }

}
