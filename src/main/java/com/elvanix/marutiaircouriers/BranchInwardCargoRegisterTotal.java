/*
 * Shows a totals table for the inward cargo register, filtered by the values another screen passes
 * in the launching Intent. onCreate reads those values and writes them into a summary label. It
 * then calls the BrInwardRegisterCargoTotal SOAP method on a background thread and parses the XML
 * reply with XmlParserBranchUser into caption, record and grand-total arrays. Back on the UI
 * thread, fillReportData draws the header and one row per record, and fillTableFooter adds the
 * totals row. Tapping a row's first cell opens BranchInwardCargoRegisterDetail with the same
 * filters, narrowed to that cell's text.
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

public class  BranchInwardCargoRegisterTotal extends AppCompatActivity {
    TextView lblCargoTotalDisp;
    GlobalData globalData;

    /**
     * Filter values taken from the Intent extras. They are sent to the service as parameters and
     * forwarded unchanged when a row is tapped; the defaults shown here are replaced by whatever
     * the extras hold.
     */
    String CargoInwFromNo="",CargoInwToNo="",CargoParty="0",CargoPartyName="",CargoInwCity="",CargoFromDate="",CargoToDate="",TMode="";
    /**
     * Filled on the background thread from the parsed reply and read later on the UI thread. They
     * stay null when the reply holds no record.
     */
    String[] arrHeader,arrDetail,arrSubTotal,arrtotal;

    Integer rowNo=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_inward_cargo_register_total);
        lblCargoTotalDisp =findViewById(R.id.lblBrInwCargoTotalRegDisplay);

        try {
            globalData = (GlobalData) getApplicationContext();

            Intent intent=getIntent();
            if(intent!=null)
            {
                // getStringExtra returns null for an absent extra. The equals calls below would
                // then throw, the empty outer catch would swallow the exception, and no fetch
                // would start.
                CargoInwFromNo=intent.getStringExtra("CargoInwFromNo");
                CargoInwToNo=intent.getStringExtra("CargoInwToNo");
                CargoFromDate=intent.getStringExtra("CargoFromDate");
                CargoToDate=intent.getStringExtra("CargoToDate");
                CargoParty=intent.getStringExtra("CargoParty");
                CargoPartyName=intent.getStringExtra("CargoPartyName");
                CargoInwCity=intent.getStringExtra("CargoInwCity");
                TMode=intent.getStringExtra("TMode");

                // The label always shows the date range; each later line is added only when its
                // filter is non-empty.
                lblCargoTotalDisp.setText("From:-  "+CargoFromDate+" To "+CargoToDate+"\n");
                if(!CargoPartyName.equals(""))
                {
                    lblCargoTotalDisp.append("Cargo Party A/C:- "+CargoPartyName+"\n");
                }
                if (!CargoInwFromNo.equals("")){
                    lblCargoTotalDisp.append("From Inward No.:- "+CargoInwFromNo+" To "+CargoInwToNo+"\n");
                }
                if (!CargoInwCity.equals(""))
                {
                    lblCargoTotalDisp.append("Cargo Inward City:- "+CargoInwCity+"\n");
                }
                if (!TMode.equals(""))
                {
                    lblCargoTotalDisp.append("T.Mode: "+TMode);
                }

                // Indeterminate and not cancelable, so the screen is blocked until the finally
                // block dismisses it, whether the fetch succeeds or fails.
                final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...",
                        "Fetching Data ...", true, false);
                Thread background = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // param and paramval are matched by position, so the Nth name is sent
                            // with the Nth value; reordering one array without the other
                            // mismatches every parameter.
                            String[] param = new String[]{"AccountId", "FromNo", "ToNo", "FromCity", "TMode", "FromDate", "ToDate", "RegCode"};
                            String[] paramval = new String[]{CargoParty, CargoInwFromNo, CargoInwToNo, CargoInwCity, TMode, CargoFromDate, CargoToDate, globalData.getRegCode()};

                            CallSoap callSoap = new CallSoap();
                            String xml = callSoap.callWebService(param, paramval,"BrInwardRegisterCargoTotal", "BrInwardRegisterCargoTotal");

                            BufferedReader StrReader = new BufferedReader(new StringReader(xml));
                            InputSource inputSource = new InputSource(StrReader);

                            XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(myXMLHandler);
                            xr.parse(inputSource);

                            List<DataModelBranchUser> list = myXMLHandler.list;
                            if(list != null)
                            {
                                // Each pass overwrites all three arrays, so only the last record
                                // in the list is shown. An empty list leaves them null, and
                                // drawing then fails inside the try blocks of the fill methods.
                                for (final DataModelBranchUser dataModel : list)
                                {
                                    // Captions and grand totals are separated by '|'. Records are
                                    // separated by '~', and each record is split on '|' later in
                                    // fillReportData.
                                    arrHeader = dataModel.getBrBookRegTitle().split("[|]");
                                    arrDetail=dataModel.getBrBookRegData().split("[~]");
                                    arrtotal=dataModel.getBrBoookRegGrandTotal().split("[|]");
                                }
                            }
                            // Views may only be changed on the UI thread, so drawing is posted
                            // there after parsing.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    fillReportData(R.id.tblBrInwCargoTotalRegDisplay);
                                    // An empty grand-total string splits into a single empty
                                    // element, so this test skips the footer when the service
                                    // sends no totals.
                                    if (arrtotal != null && !arrtotal[0].equals("")) {
                                        fillTableFooter(R.id.tblBrInwCargoTotalRegDisplay);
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


        }
        catch (Exception ex)
        {

        }
    }


    /**
     * Each caption is followed by a blank spacer label, so header cells alternate caption and
     * spacer like the data rows. Captions from the third on are right-aligned to sit over the
     * numeric columns.
     */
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

                if(i>1)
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
     * Draws the header first and then one row per record. If arrDetail is null, reading its length
     * throws, the exception is printed, and the table is left empty.
     */
    public void fillReportData(int tblId)
    {
        try {
            TableLayout table = findViewById(tblId);
            int count = arrDetail.length;

            fillTableHeader(R.id.tblBrInwCargoTotalRegDisplay);

            for (int i = 0; i < count; i++) {

                // The -1 limit keeps trailing empty fields, so "a|b||" yields four entries and
                // indexes 0 to 3 stay valid. A record with fewer than four fields throws, and the
                // rows after it are not drawn.
                String[] dataArr = arrDetail[i].split("[|]", -1);
                TableRow row = new TableRow(getApplicationContext());
                // The first cell is clickable with id i+1, which is never 0, so it always gets
                // txtOnClick. Its content description carries column 1's value, later sent as
                // doccount.
                row.addView(addLabel(dataArr[0], "", String.valueOf(i + 1), dataArr[1], true));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[1], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[2], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(dataArr[3], "right", "", "", false));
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
     * Builds one totals row. The first total spans two table columns, so each later total lands
     * under a data column.
     */
    public void fillTableFooter(int tblId)
    {
        try{
            TableLayout table=findViewById(tblId);
            TableRow tr=new TableRow(getApplicationContext());
            TableRow.LayoutParams p=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // Trace for four totals: total 0 covers columns 0 and 1, total 1 sits in column 2, and
            // totals 2 and 3, each preceded by a spacer, land in columns 4 and 6. These are the
            // columns of data fields 1, 2 and 3.
            p.span=2;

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
                if (i==1)
                {
                    field.setGravity(Gravity.RIGHT);

                }

                // Total 1 needs no spacer because the span already fills the gap. Every later
                // total gets a spacer before it to skip the spacer column.
                if(i>1)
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
     * Finds the tapped label by the numeric id addLabel gave it and sends its text as both from
     * and to date, so the next screen covers that single value. The other filters pass through
     * unchanged, and doccount comes from the label's content description.
     */
    public View.OnClickListener txtOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try {
                TextView tv = findViewById(v.getId());

                Intent intent=new Intent(getApplicationContext(),BranchInwardCargoRegisterDetail.class);
                intent.putExtra("CargoInwFromNo",CargoInwFromNo);
                intent.putExtra("CargoInwToNo",CargoInwToNo);
                intent.putExtra("CargoFromDate",tv.getText().toString());
                intent.putExtra("CargoToDate",tv.getText().toString());
                intent.putExtra("CargoParty",CargoParty);
                intent.putExtra("CargoPartyName",CargoPartyName);
                intent.putExtra("CargoInwCity",CargoInwCity);
                intent.putExtra("TMode",TMode);
                intent.putExtra("doccount",tv.getContentDescription().toString());

                startActivity(intent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds one white text cell. align may be "center" or "right"; any other value keeps the
     * default gravity.
     */
    public TextView addLabel(String labelText, String align, String id, String contentDesc, Boolean isClickable)
    {
        TextView field= new TextView(getApplicationContext());

        field.setText(labelText);
        field.setTextColor(Color.parseColor("#FFFFFF"));
        // When isClickable is true, id must parse as an int or parseInt throws NumberFormatException.
        // When it is false, id and contentDesc are ignored, so "" is accepted.
        if(isClickable)
        {
            field.setPaintFlags(field.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            field.setId(Integer.parseInt(id));
            field.setContentDescription(contentDesc);

            // An id of 0 gives an underlined cell with no click action; row ids here start at 1.
            if(Integer.parseInt(id) != 0)
            {
                field.setOnClickListener(txtOnClick);
            }
        }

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
