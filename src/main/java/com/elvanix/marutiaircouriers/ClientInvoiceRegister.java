/*
 * Shows an invoice register for the user's account between two optional dates, fetched from the
 * BrInvoiceRegisterGen SOAP call. Tapping a date label opens a date picker, and the shared
 * listener writes the chosen date into whichever label isFromDate names. Show checks the pair with
 * isValidDate, then a background thread sends the request, parses the XML with a SAX handler and
 * fills the arrHeader, arrDetail and arrtotal fields. Back on the UI thread, fillReportData clears
 * the table and adds the header and one row per record, and fillTableFooter then adds the totals
 * row.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientInvoiceRegister extends AppCompatActivity{

    /**
     * The application object cast to GlobalData, which supplies the account id and RegCode sent
     * with each request.
     */
    GlobalData gd;
    String currentDate;
    Button btnShow;
    /**
     * The date shown when a picker is first built; month is zero-based as in Calendar, so the
     * dialog and the listener use it as it stands.
     */
    int day, month, year;
    TextView lblFromDate,lblToDate;
    /**
     * The bill numbers and acctype are not set anywhere in this class, so the request sends them
     * as empty strings.
     */
    String billfromno="", billtono="", fromDate="", toDate="", acctype="";
    /**
     * Set by each label's click handler before the dialog opens, so getDate knows whether to fill
     * the from or the to label.
     */
    Boolean isFromDate=false;
    /**
     * Header titles split on '|'.
     */
    String[] arrHeader;
    /**
     * Detail records split on '~'; each record is split on '|' again in fillReportData.
     */
    String[] arrDetail;
    /**
     * Grand-total cells split on '|'; they feed fillTableFooter.
     */
    String[] arrtotal;
    String[] arrSubTotal;
    /**
     * Goes up by one for each detail row drawn and is never reset, so it keeps counting across
     * repeated loads.
     */
    Integer rowNo=1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity, and the key event still goes on to the superclass.
        if (keyCode== KeyEvent.KEYCODE_BACK){finish();}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_client_invoice_register);
        lblFromDate = findViewById(R.id.lblBrInvoiceRegFromDate);
        lblToDate = findViewById(R.id.lblBrInvoiceRegToDate);
        btnShow = findViewById(R.id.btnRptBookRegShow);
        gd = (GlobalData) getApplicationContext();
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads today's date into the shared fields for onCreateDialog; with managed
                // dialogs that method runs only the first time an id is shown, so later openings
                // reuse the earlier dialog.
                final Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                // Must be set before showDialog, because the shared getDate listener reads it when
                // a date is picked.
                isFromDate=true;
                showDialog(1);
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                isFromDate=false;
                showDialog(2);
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Validation runs on the UI thread before any network work; on failure
                    // isValidDate has already shown a toast, so nothing else happens.
                    if (isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString())) {

                        // The spinner cannot be cancelled by the user; only the finally block
                        // below closes it.
                        final ProgressDialog Loading = ProgressDialog.show(ClientInvoiceRegister.this, "Please Wait ...", "Fetching Data ...", true, false);
                        // The SOAP call and parsing run off the main thread; views are touched
                        // again only through runOnUiThread.
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Names and values are matched by position, so both arrays
                                    // must keep the same order and length.
                                    String[] param = {"FromNo", "ToNo", "FromDate", "ToDate", "AccountId", "AccType", "RegCode"};
                                    // A label that still shows its placeholder text is sent as an
                                    // empty date, which lets the register run with no date filter.
                                    String[] paramVal = {billfromno, billtono, (lblFromDate.getText().toString().equals("Select From Date") ? "" : lblFromDate.getText().toString()), (lblToDate.getText().toString().equals("Select To Date") ? "" : lblToDate.getText().toString() ), gd.getAccountId(), acctype, gd.getRegCode()};
                                    CallSoap callSoap = new CallSoap();
                                    String xmlResponse = callSoap.callWebService(param,paramVal,"BrInvoiceRegisterGen","BrInvoiceRegisterGen");

                                    // The XML text is wrapped in a reader so the SAX parser can
                                    // read it as an InputSource.
                                    BufferedReader br = new BufferedReader(new StringReader(xmlResponse));
                                    InputSource is = new InputSource(br);

                                    XmlParserBranchUser userXMLHandler = new XmlParserBranchUser();
                                    SAXParserFactory spf = SAXParserFactory.newInstance();
                                    SAXParser sp = spf.newSAXParser();
                                    XMLReader xr = sp.getXMLReader();
                                    xr.setContentHandler(userXMLHandler);
                                    xr.parse(is);

                                    // The handler leaves its parsed items in its public list field
                                    // once parse returns.
                                    List<DataModelBranchUser> list = userXMLHandler.list;
                                    if(list!=null ) {
                                        // Each item overwrites all three arrays, so only the last
                                        // item's strings are kept; a null or empty list leaves the
                                        // values from the previous load, or null on the first.
                                        for (DataModelBranchUser model : list) {
                                            arrHeader = model.getBrBookRegTitle().split("[|]");
                                            arrDetail = model.getBrBookRegData().split("[~]");
                                            arrtotal = model.getBrBoookRegGrandTotal().split("[|]");
                                        }
                                    }

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // On a first load with no data arrDetail is null, so
                                            // fillReportData clears the table, then throws and
                                            // catches, and nothing is drawn.
                                            fillReportData(R.id.tblAccountBillRegDisplay);
                                            // An empty grand-total string splits to one empty
                                            // element, e.g. "" gives [""], so this check leaves
                                            // the footer out, as it does when no item came back.
                                            if (arrtotal != null && !arrtotal[0].equals("")) fillTableFooter(R.id.tblAccountBillRegDisplay);
                                        }
                                    });

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Any failure in the call, the parse or the split
                                            // shows a single generic error toast.
                                            Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } finally {
                                    // Runs on success and on failure alike, so the spinner never
                                    // stays open after the thread ends.
                                    Loading.dismiss();
                                }
                            }
                        });
                        t.start();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by both date dialogs; the target label depends on isFromDate at the time a date is
     * picked.
     */
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            ClientInvoiceRegister.this.year = year;
            ClientInvoiceRegister.this.month = month;
            ClientInvoiceRegister.this.day = dayOfMonth;
            // Pads the day and the one-based month to two digits: day 5 with month index 2 gives
            // "05/03/" followed by the year.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month+1)+"/"+year;
            if(isFromDate){
                lblFromDate.setText(currentDate);
            }else{
                lblToDate.setText(currentDate);
            }
        }
    };

    /**
     * Builds one coloured header row in which each title is followed by two blank spacer labels,
     * matching the three-views-per-field layout of the detail rows. Titles after index 3 are
     * right-aligned, and exceptions are printed and otherwise ignored.
     */
    public void fillTableHeader(int id) {
        try {
            TableLayout table = findViewById(id);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            int len=arrHeader.length;
            for (int iCtr = 0; iCtr < len; iCtr++) {
                TextView l = new TextView(getApplicationContext());
                l.setText(arrHeader[iCtr]);
                l.setTextColor(getResources().getColor(R.color.btnTextColor));
                if(iCtr>3) l.setGravity(Gravity.RIGHT);
                l.setPadding(5, 0, 5, 0);
                row.addView(l);
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
            }
            table.addView(row);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the table, adds the header and then one row per '~' record. Each record is split on
     * '|' and its fields 0 to 11 are each followed by two spacers, giving 36 views per row. Field
     * 0 keeps the default alignment, field 1 is centred and the rest are right-aligned. A trailing
     * '~' adds no empty record, because split drops trailing empty strings. A record with fewer
     * than 12 fields throws inside the loop, so rows drawn before it stay and the loop stops.
     */
    public void fillReportData(int id) {
        try {
            TableLayout table = findViewById(id);
            table.removeAllViews();
            int len1 = arrDetail.length;
            // The header goes in right after the table is cleared so that it sits above every data
            // row.
            fillTableHeader(R.id.tblAccountBillRegDisplay);
            for (int iCtr1 = 0; iCtr1 < len1; iCtr1++) {
                String arr[]=arrDetail[iCtr1].split("[|]");
                TableRow row = new TableRow(getApplicationContext());
                row.addView(addLabel(arr[0],"","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));


                row.addView(addLabel(arr[1],"center","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[2],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[3],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[4],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[5],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[6],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[7],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[8],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[9],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));


                row.addView(addLabel(arr[10],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                row.addView(addLabel(arr[11],"right","","",false));
                row.addView(addLabel(" ","","","",false));
                row.addView(addLabel(" ","","","",false));

                table.addView(row);
                rowNo=rowNo+1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Adds a totals row whose first cell spans 12 columns. Cell 1 is right-aligned with no
     * spacers, and from cell 2 on each cell is right-aligned and preceded by two spacers. For
     * "Total|10|20" this gives a wide "Total" cell, then "10", then two spacers and "20".
     */
    public void fillTableFooter(int id) {
        try {
            TableLayout table = findViewById(id);
            TableRow row = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.span = 12;
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            int len=arrtotal.length;
            for (int iCtr = 0; iCtr < len; iCtr++) {
                TextView l = new TextView(getApplicationContext());
                if(iCtr==0) l.setLayoutParams(params);
                l.setText(arrtotal[iCtr]);
                l.setTextColor(Color.parseColor("#FFFFFF"));
                l.setPadding(5, 0, 5, 0);
                if(iCtr==1) l.setGravity(Gravity.RIGHT);
                if(iCtr>1) {
                    l.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ", "", "", "", false));
                    row.addView(addLabel(" ", "", "", "", false));
                }
                row.addView(l);


            }
            table.addView(row);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //Function to add the label
    public TextView addLabel(String labelText,String align,String labelTag,String labelStyle,Boolean isTaxable)
    {
        TextView l=new TextView(getApplicationContext());
        l.setText(labelText);
        l.setTextColor(Color.parseColor("#FFFFFF"));
        l.setPadding(5, 0, 5, 0);

        if(align.equals("center"))
        {
            l.setGravity(Gravity.CENTER);
        }
        else if(align.equals("right"))
        {
            l.setGravity(Gravity.RIGHT);
        }
        return l;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id)
        {
            case 1:
                return new DatePickerDialog(this,getDate,year,month,day);
            case 2:
                return new DatePickerDialog(this,getDate,year,month,day);
        }
        return null;

    }
    /**
     * Rejects the pair when only one label still shows its placeholder, showing a toast for
     * whichever date is missing; both set or both unset returns true. The order of the two dates
     * is not checked, and an exception while reading resources returns false.
     */
    public Boolean isValidDate(String fDate,String tDate)
    {
        try {
            if ( (fDate.equals(getResources().getString(R.string.selFromDate)) && !tDate.equals(getResources().getString(R.string.selToDate))) ) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!fDate.equals(getResources().getString(R.string.selFromDate)) && tDate.equals(getResources().getString(R.string.selToDate)) ) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
