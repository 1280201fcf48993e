/*
 * Shows a paged branch inward cargo register. onCreate turns the intent's filter extras into a
 * summary label and loads the first page, and the Next and Previous buttons clear the table and
 * load a neighbouring page. NextPreviousBtn sends the filters plus a paging cursor (CurDate,
 * CurDoc, Action) to the BrInwardRegisterCargoGen SOAP call on a worker thread. It parses the XML
 * reply with SAX and splits it into header, detail and total arrays held in fields. Back on the UI
 * thread, fillReportData draws the header and rows and stores the page's first and last document
 * numbers, which the next button press sends as CurDoc; fillTableFooter then adds a totals row.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchInwardCargoRegisterDetail extends AppCompatActivity {

    TextView lblCargoTotalDisp;
    GlobalData globalData;
    Button btnNext, btnPrevious;
    /**
     * Filter values taken from the intent and sent unchanged with every page request.
     */
    String CargoInwFromNo = "", CargoInwToNo = "", CargoParty = "0", CargoPartyName = "", CargoInwCity = "", CargoFromDate = "", CargoToDate = "", TMode = "";
    TableLayout tbl;
    /**
     * Written by the worker thread and read on the UI thread only after runOnUiThread posts the
     * drawing step.
     */
    String[] arrDetail, arrtotal, arrSubTotal;
    String[] arrHeader;
    /**
     * Paging cursor sent with each request; all three stay empty for the first page.
     */
    String curdate = "", curdoc = "", action = "";
    /**
     * Set by fillReportData from the rows just drawn and sent as CurDoc by the next button press.
     */
    String doccount = "", nextdocno, previousdocno;
    Integer rowNo = 1;
    /**
     * Counts pages moved forward from the first page; Previous is hidden again when it returns to
     * 0.
     */
    Integer currentPage = 0;
    String tmpDate = "";
    /**
     * Tells fillReportData which end of the page becomes the next anchor and which becomes the
     * previous anchor.
     */
    Boolean isPrevClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_inward_cargo_register_detail);

        lblCargoTotalDisp = findViewById(R.id.lblBrInwCargoTotalRegDisplay);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);

        tbl = findViewById(R.id.tblBrInwCargoTotalRegDisplay);

        try {
            globalData = (GlobalData) this.getApplicationContext();
            Intent intent = getIntent();
            // getStringExtra returns null for a missing extra, so an absent extra used in the
            // equals checks below throws and the empty catch skips the first fetch.
            if (intent != null) {
                CargoInwFromNo = intent.getStringExtra("CargoInwFromNo");
                CargoInwToNo = intent.getStringExtra("CargoInwToNo");
                CargoFromDate = intent.getStringExtra("CargoFromDate");
                CargoToDate = intent.getStringExtra("CargoToDate");
                CargoParty = intent.getStringExtra("CargoParty");
                CargoPartyName = intent.getStringExtra("CargoPartyName");
                CargoInwCity = intent.getStringExtra("CargoInwCity");
                TMode = intent.getStringExtra("TMode");
                doccount = intent.getStringExtra("doccount");

                lblCargoTotalDisp.setText("From:-  " + CargoFromDate + " To " + CargoToDate + "\n");

                if (!CargoPartyName.equals("")) {
                    lblCargoTotalDisp.append("Cargo Party A/C:- " + CargoPartyName + "\n");
                }
                if (!CargoInwFromNo.equals("")) {
                    lblCargoTotalDisp.append("From Inward No.:- " + CargoInwFromNo + " To " + CargoInwToNo + "\n");
                }
                if (!CargoInwCity.equals("")) {
                    lblCargoTotalDisp.append("Cargo Inward City:- " + CargoInwCity + "\n");
                }
                if (!TMode.equals("")) {
                    lblCargoTotalDisp.append("T.Mode: " + TMode);
                }

                // Runs before tmpDate is set and while curdate, curdoc and action are still empty,
                // so the first request carries an empty cursor.
                NextPreviousBtn();
                tmpDate = intent.getStringExtra("CargoFromDate");
            }
        } catch (Exception e) {

        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrevClick = false;
                currentPage++;
                if (currentPage >= 1) {
                    btnPrevious.setVisibility(View.VISIBLE);
                }

                tbl.removeAllViews();
                // Every page after the first sends the from date as CurDate and the last document
                // number of the shown page as CurDoc, with action N.
                curdate = tmpDate;
                curdoc = nextdocno;
                action = "N";
                NextPreviousBtn();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrevClick = true;
                // Only reachable while Previous is visible, which is only when currentPage is
                // above 0, so the count does not drop below 0.
                currentPage--;
                if (currentPage == 0) {
                    btnPrevious.setVisibility(View.INVISIBLE);
                }

                tbl.removeAllViews();
                curdate = tmpDate;
                // With action P, the anchor sent is the document number that fillReportData stored
                // as previousdocno for the page now shown.
                curdoc = previousdocno;
                action = "P";
                NextPreviousBtn();
            }
        });
    }

    public void NextPreviousBtn() {
        try {

            // Cannot be cancelled by the user, so it stays up until the finally block of the
            // worker thread dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Data ...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] name = {"AccountId", "FromNo", "ToNo", "FromCity", "TMode", "FromDate", "ToDate", "RegCode", "CurDate", "CurDoc", "Action"};
                        // Paired with name by index, so the order here must match the parameter
                        // names above one for one.
                        String[] value = {CargoParty, CargoInwFromNo, CargoInwToNo, CargoInwCity, TMode, CargoFromDate, CargoToDate, globalData.getRegCode(), curdate, curdoc, action};

                        CallSoap callSoap = new CallSoap();
                        String result = callSoap.callWebService(name, value, "BrInwardRegisterCargoGen", "BrInwardRegisterCargoGen");

                        StringReader stringReaderReg = new StringReader(result);
                        BufferedReader bufferedReader = new BufferedReader(stringReaderReg);
                        InputSource inputSourceCargo = new InputSource(bufferedReader);

                        DataModelBranchUser dataModel;
                        XmlParserBranchUser xmlParser = new XmlParserBranchUser();
                        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                        reader.setContentHandler(xmlParser);
                        reader.parse(inputSourceCargo);

                        List<DataModelBranchUser> list = xmlParser.list;

                        // Cleared first, so a reply with no record draws no rows of the previous
                        // page again.
                        arrDetail = null;
                        arrtotal = null;
                        if (list != null) {
                            // If the reply holds several records, each overwrites the arrays, so
                            // only the last record is drawn.
                            for (Iterator<DataModelBranchUser> iterator = list.iterator(); iterator.hasNext(); ) {
                                dataModel = iterator.next();
                                arrHeader = dataModel.getBrBookRegTitle().split("[|]");
                                // Detail records are separated by "~" and the fields within a
                                // record by "|".
                                arrDetail = dataModel.getBrBookRegData().split("[~]");
                                arrtotal = dataModel.getBrBoookRegGrandTotal().split("[|]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                fillReportData(R.id.tblBrInwCargoTotalRegDisplay);
                                // The footer is drawn only when the reply carried totals whose
                                // first cell is non-empty.
                                if (arrtotal != null && !arrtotal[0].equals("")) {
                                    fillTableFooter(R.id.tblBrInwCargoTotalRegDisplay);
                                }

                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } finally {
                        Loading.dismiss();
                    }

                }
            });
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Adds one coloured row with a cell for each title in arrHeader, keeping the arrHeader left by
     * the last reply that had a record.
     */
    public void fillTableHeader(int layoutId) {
        try {
            int bgcolor = getResources().getColor(R.color.bgLblColor);
            TableLayout tbl = findViewById(layoutId);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(bgcolor);

            int cnt = arrHeader.length;
            for (int i = 0; i < cnt; i++) {
                TextView tv = new TextView(getApplicationContext());
                tv.setText(arrHeader[i]);
                tv.setTextColor(getResources().getColor(R.color.btnTextColor));

                // Titles 5 to 8 line up over the data columns that fillReportData aligns right or
                // centre.
                if (i > 4) {
                    tv.setGravity(Gravity.RIGHT);
                }
                tv.setPadding(5, 0, 5, 0);
                tr.addView(tv);

                // A spacer after each title puts title k in column 2k, the same column as field k
                // of every data row.
                tr.addView(addLabel(" ", "", "", "", false));

            }
            tbl.addView(tr);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void fillReportData(int layoutId) {
        try {
            TableRow tr1;

            // When the reply had no record, arrDetail is null and this read throws, so the catch
            // leaves the table empty without even a header, and Next keeps its earlier visibility.
            int rowCnt = arrDetail.length;

            fillTableHeader(R.id.tblBrInwCargoTotalRegDisplay);

            // Five rows means a full page, so Next is offered; any other count, including a short
            // last page, hides it.
            if (rowCnt == 5) {
                btnNext.setVisibility(View.VISIBLE);
            }
            if (rowCnt != 5) {
                btnNext.setVisibility(View.INVISIBLE);
            }


            for (int i = 0; i < rowCnt; i++) {

                // The -1 limit keeps trailing empty fields, so a record ending in "||" still
                // yields all nine fields; a record with fewer than nine fields throws, and the
                // rows added before it stay.
                String[] rowValue = arrDetail[i].split("[|]", -1);

                // The first and last document numbers of the page are the paging anchors
                if (isPrevClick == false) {
                    if (i == 0) {
                        previousdocno = rowValue[0];
                    } else {
                        // This branch runs for every row after the first, so the last row wins;
                        // for rows numbered 101 to 105, previousdocno becomes 101 and nextdocno
                        // 105. With one row, only previousdocno changes.
                        nextdocno = rowValue[0];
                    }
                } else {
                    if (i == 0) {
                        nextdocno = rowValue[0];
                    } else {
                        previousdocno = rowValue[0];
                    }
                }

                tr1 = new TableRow(getApplicationContext());

                // Fields 0 to 8 land in columns 0, 2, 4 and so on up to 16, each followed by a
                // spacer label.
                tr1.addView(addLabel(rowValue[0], "", String.valueOf(i + 1), rowValue[1], true));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[1], "", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[2], "", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[3], "", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[4], "", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[5], "right", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[6], "center", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[7], "center", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tr1.addView(addLabel(rowValue[8], "right", "", "", false));
                tr1.addView(addLabel(" ", "", "", "", false));

                tbl.addView(tr1);

                // Incremented for each drawn row and never reset between pages.
                rowNo = rowNo + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a totals row whose cells sit under the last data columns, using arrtotal from the
     * current reply.
     */
    public void fillTableFooter(int tableID) {
        try {
            int bgcolor = getResources().getColor(R.color.bgLblColor);
            TextView tv;
            TableLayout tbl = findViewById(tableID);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(bgcolor);

            // The first total spans 14 columns, covering data fields 0 to 6 and their spacers.
            // With three totals, the second lands in column 14 under field 7 and the third, after
            // a spacer, in column 16 under field 8.
            TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.span = 14;

            int colCount = arrtotal.length;
            for (int i = 0; i < colCount; i++) {
                tv = new TextView(getApplicationContext());

                if (i == 0) {
                    tv.setLayoutParams(params);
                }

                tv.setText(arrtotal[i]);

                tv.setTextColor(Color.parseColor("#FFFFFF"));
                tv.setPadding(5, 0, 5, 0);

                // Centred like field 7 of the data rows, which sits in the same column.
                if (i == 1) {
                    tv.setGravity(Gravity.CENTER);
                }

                if (i > 1) {
                    tv.setGravity(Gravity.RIGHT);

                    // The spacer goes before each total from index 2 on, keeping those totals on
                    // even columns like the data fields.
                    tr.addView(addLabel(" ", "", "", "", false));
                }

                tr.addView(tv);
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one white, padded cell from str; align "center" or "right" sets the gravity, and any
     * other value keeps the TextView default.
     */
    public TextView addLabel(String str, String align, String sno, String inwno, Boolean clickAttr) {
        TextView lbl = new TextView(getApplicationContext());
        lbl.setText(str);
        lbl.setTextColor(Color.parseColor("#FFFFFF"));

        if (align.equals("center")) {
            lbl.setGravity(Gravity.CENTER);
        } else if (align.equals("right")) {
            lbl.setGravity(Gravity.RIGHT);
        }

        lbl.setPadding(5, 0, 5, 0);
        return lbl;
    }
}
