/*
 * An Android screen that gathers filters for a branch counter booking summary (booking type, date
 * range, party, destination, product and transport mode) and opens BranchCounterBookingSummaryShow
 * with them as intent extras. On creation it fills the date labels with the first of the current
 * month and today. It then starts three worker threads that call a SOAP service with the app's
 * RegCode, parse the XML reply with SAX, and bind the results to the party, destination and mode
 * fields on the UI thread. The fields year, month, day and isFromDate carry state from the two
 * date labels' click handlers to the single date-set listener. If any list fails to load, the user
 * is sent to BranchAdminHome and this screen closes.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchCounterBookingSummary extends AppCompatActivity {

    RadioGroup radioGrpRptBookType;
    TextView lblFromDate,lblToDate;
    Button btnShow;
    /**
     * The date the picker opens on, set to today by each label's click handler, then overwritten
     * by getDate with the picked date.
     */
    int day,month,year;
    /**
     * Tells getDate which label receives the picked date: true for the from label, false for the
     * to label.
     */
    Boolean isFromDate=false;
    String currentDate;
    GlobalData globalData;
    Spinner cmbMode,cmbProduct;
    AutoCompleteTextView edtParty,edtToCenter;
    /**
     * arrCenter starts as an empty array, so the destination Done check loops zero times before
     * loading and clears the field instead of failing. arrParty stays null until the party list
     * arrives, and each entry is "name|account". Each arrMode entry is one mode name.
     */
    String[] arrCenter={},arrParty,arrMode;
    ArrayAdapter<String> adpCenter,adpParty,adpMode;
    /**
     * These lists back the autocomplete and spinner adapters. getpartyList replaces lstParty with
     * a new list before each fetch.
     */
    List<String> lstCenter=new ArrayList<String>();
    List<String> lstParty=new ArrayList<String>();
    List<String> lstMode=new ArrayList<String>();

    /**
     * The back key finishes the screen and is still passed to the superclass, whose result is
     * returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_counter_booking_summary);
        radioGrpRptBookType=findViewById(R.id.radioBrGrpBookRegTypeFilter);
        lblFromDate=findViewById(R.id.lblBrBookRegFromDate);
        lblToDate=findViewById(R.id.lblBrBookRegToDate);
        edtParty=findViewById(R.id.edtBrBookRegParty);
        edtToCenter=findViewById(R.id.edtBookDestination);
        cmbMode=findViewById(R.id.cmbBrBookTMode);
        cmbProduct=findViewById(R.id.cmbBrBookProductName);
        btnShow=findViewById(R.id.btnRptBookRegShow);
        // The application object supplies the RegCode that every service call sends.
        globalData=(GlobalData) getApplicationContext();
        Calendar calender = Calendar.getInstance();
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // The from date defaults to the first of the current month. Calendar.MONTH is zero-based,
        // so March gives 2 and the +1 makes it "03". DecimalFormat("00") pads a single digit to
        // two, giving "01/03/" followed by the year.
        lblFromDate.setText("01" + "/" + new DecimalFormat("00").format(calender.get(Calendar.MONTH) + 1) + "/" + calender.get(Calendar.YEAR));
        lblToDate.setText(dateFormat.format(date));

        try
        {
            // Each loader shows its own progress dialog, starts its own thread and returns at
            // once, so the lists fill in whatever order the replies arrive. Failures inside the
            // threads are handled there, so this catch only sees errors raised while starting
            // them.
            fillCenters();
            getpartyList();
            fillTMode();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with today rather than with the label's current text.
                // isFromDate is set before showDialog so that getDate writes to the from label.
                Calendar calender = Calendar.getInstance();
                year = calender.get(Calendar.YEAR);
                month = calender.get(Calendar.MONTH);
                day = calender.get(Calendar.DAY_OF_MONTH);
                isFromDate=true;
                // Activity.showDialog calls onCreateDialog only the first time an id is shown and
                // reuses that dialog afterward, so these seed values reach the picker on its first
                // opening.
                showDialog(1);
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calender = Calendar.getInstance();
                year = calender.get(Calendar.YEAR);
                month = calender.get(Calendar.MONTH);
                day = calender.get(Calendar.DAY_OF_MONTH);
                isFromDate=false;
                showDialog(2);
            }
        });

        // When the user presses Done, the typed party is kept only if it exactly matches the name
        // part of a loaded entry. Otherwise, or while the list is still null, the field is
        // cleared. Returning false lets the default Done handling still run, and any exception is
        // swallowed with the same result.
        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try
                {
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        if(arrParty==null)
                            edtParty.setText("");
                        else
                        {
                            int i,len;
                            Boolean isExists=false;
                            len=arrParty.length;
                            for(i=0;i<len;i++)
                            {
                                // The regex "[|]" matches a literal pipe, because a bare "|" would
                                // be an empty alternation. The comparison is exact and
                                // case-sensitive.
                                if(arrParty[i].split("[|]")[0].equals(edtParty.getText().toString()))
                                {
                                    isExists=true;
                                    break;
                                }
                            }
                            if(isExists==false)
                                edtParty.setText("");
                        }
                    }
                    return false;
                }
                catch (Exception ex)
                {
                    return false;
                }
            }
        });

        // The same Done check as for the party field, matched against the text before the first
        // comma of each center entry. arrCenter is never null, so no null guard is needed here.
        edtToCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    int i,len;
                    Boolean isExists=false;
                    len=arrCenter.length;
                    for(i=0;i<len;i++)
                    {
                        if(arrCenter[i].split("[,]")[0].equals(edtToCenter.getText().toString()))
                        {
                            isExists=true;
                            break;
                        }
                    }
                    if(isExists==false)
                        edtToCenter.setText("");
                }
                return false;
            }
        });

        // The handler requires a network connection first, then a valid date range; isValidDate
        // shows its own error toast. Only after both checks pass are the filters built and the
        // report screen started.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MyLibrary myLibrary=new MyLibrary();
                if(myLibrary.isConnected(getApplicationContext()))
                {
                    if(isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString()))
                    {
                        // party stays "0" when no party is typed, the party list has not loaded,
                        // or the typed name matches nothing. That value is sent as the account.
                        String bookingType="",party="0",partyName="",toCenter="",product="",tmode="";
                        int selectedBookType=radioGrpRptBookType.getCheckedRadioButtonId();
                        // The checked button, found from its id.
                        RadioButton radioButton = findViewById(selectedBookType);

                        // The booking type comes from the checked button's visible text. Any label
                        // other than the two shown leaves bookingType empty.
                        if(radioButton.getText().toString().equals("Cash Booking"))
                            bookingType="CASH";
                        else if (radioButton.getText().toString().equals("Credit Booking"))
                            bookingType="CREDIT";

                        // Finds the account for the typed party name. partyName is filled only on
                        // a match, so an unmatched name sends an empty partyName with account "0".
                        if(arrParty!=null && !edtParty.getText().toString().equals(""))
                        {
                            int i,len;
                            len=arrParty.length;
                            for(i=0;i<len;i++)
                            {
                                // each party entry is "name|account"
                                String arr[]=arrParty[i].split("[|]");
                                if(arr[0].equals(edtParty.getText().toString()))
                                {
                                    partyName=arr[0];
                                    party=arr[1];
                                    break;
                                }
                            }
                        }

                        // The destination is sent as typed, and an empty field sends an empty
                        // string.
                        if(!edtToCenter.getText().toString().equals(""))
                            toCenter=edtToCenter.getText().toString();

                        // "Select One" means no product filter. DOCUMENT and PARCEL are then
                        // shortened to "D" and "P", and any other product is sent by its full
                        // name. For example, PARCEL first becomes "PARCEL" and then "P".
                        if(!cmbProduct.getSelectedItem().toString().equals("Select One"))
                            product=cmbProduct.getSelectedItem().toString();

                        if(cmbProduct.getSelectedItem().toString().equals("DOCUMENT"))
                            product="D";
                        else if(cmbProduct.getSelectedItem().toString().equals("PARCEL"))
                            product="P";

                        // "Select One" sends an empty mode. Any other entry is sent by its name.
                        if(!cmbMode.getSelectedItem().toString().equals("Select One"))
                            tmode=cmbMode.getSelectedItem().toString();

                        // Dates are passed as the label text in dd/MM/yyyy form. DataFormat is
                        // always "1".
                        Intent intent = new Intent(getApplicationContext(), BranchCounterBookingSummaryShow.class);
                        intent.putExtra("DataFormat","1");
                        intent.putExtra("Bookingtype",bookingType);
                        intent.putExtra("fd", lblFromDate.getText().toString());
                        intent.putExtra("td",lblToDate.getText().toString());
                        intent.putExtra("account",party);
                        intent.putExtra("partyName",partyName);
                        intent.putExtra("toCenter",toCenter);
                        intent.putExtra("product",product);
                        intent.putExtra("tmode",tmode);
                        startActivity(intent);
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Ids 1 and 2 build identical pickers sharing the getDate listener. The target label is chosen
     * by isFromDate, not by the id. Any other id yields no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, getDate, year, month, day);
            case 2:
                return new DatePickerDialog(this, getDate, year, month, day);
        }
        return null;
    }

    /**
     * monthOfYear is zero-based, so day 5 with monthOfYear 0 gives "05/01/" followed by the year.
     * The result is stored in currentDate and written to the label selected by isFromDate.
     */
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int Year, int monthOfYear, int dayOfMonth) {
            year=Year;
            month=monthOfYear;
            day=dayOfMonth;
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;

            if(isFromDate)
                lblFromDate.setText(currentDate);
            else
                lblToDate.setText(currentDate);
        }
    };

    /**
     * Returns true only when neither label shows its placeholder string, both parse as dd/MM/yyyy,
     * and the to date is 0 to 31 days after the from date. Each rule that fails shows its own
     * toast and returns false. A parse failure is printed and returns false with no toast.
     */
    public Boolean isValidDate(String fDate,String tDate)
    {
        int dayDiff;
        Date d1,d2;
        Boolean isValid=false;
        try
        {
            if(fDate.equals(getResources().getString(R.string.selFromDate)))
            {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorFromDate),Toast.LENGTH_SHORT).show();
                return isValid;
            }
            else
            {
                if(tDate.equals(getResources().getString(R.string.selToDate)))
                {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorTodate),Toast.LENGTH_SHORT).show();
                    return isValid;
                }
                else
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    d1=dateFormat.parse(fDate);
                    d2=dateFormat.parse(tDate);
                    // The millisecond gap is divided by 86,400,000 in long arithmetic, which
                    // truncates toward zero, and then cast to int. For example, 01/03 to 31/03
                    // gives 30 and passes, while 01/01 to 15/02 gives 45 and is rejected.
                    dayDiff=(int)((d2.getTime()-d1.getTime())/(1000 * 60 * 60 * 24));

                    if(dayDiff<0)
                    {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorInvalidDateDiff),Toast.LENGTH_SHORT).show();
                        return isValid;
                    }
                    else if(dayDiff>31)
                    {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorDateDiff),Toast.LENGTH_SHORT).show();
                        return isValid;
                    }
                    else
                        return isValid=true;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return isValid;
    }

    public void fillCenters()
    {
        try
        {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
            // the destination list loads.
            final ProgressDialog Loading =  ProgressDialog.show(BranchCounterBookingSummary.this, "Please Wait ...", "Fetching Destination List ...", true,false);

            Thread loadingThread=new Thread(new Runnable() {
                String response;

                @Override
                public void run() {
                    try
                    {
                        String[] params = {"RegCode"};
                        String[] paramVal = {globalData.getRegCode()};
                        response=new CallSoap().callWebService(params,paramVal,"BrDestList","BrDestList");
                        XMLReader xr = null;
                        BufferedReader reader1=new BufferedReader(new StringReader(response));
                        InputSource inputSource1=new InputSource(reader1);
                        XmlParserBranchUser parser=new XmlParserBranchUser();
                        SAXParserFactory spf=SAXParserFactory.newInstance();
                        SAXParser sp=spf.newSAXParser();
                        xr=sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource1);
                        // The loop keeps only the last record's centers, because each pass
                        // overwrites arrCenter. With a null or empty list, arrCenter keeps its
                        // previous value, which is empty at start.
                        List<DataModelBranchUser> res=parser.list;
                        if(!(res==null))
                        {
                            for(DataModelBranchUser d:res)
                            {
                                // Centers arrive joined by '|'. Each center is a comma-separated
                                // entry whose first field is the name.
                                arrCenter=d.getCenters().split("[|]");
                            }
                        }
                        // Views may only be touched on the UI thread, so the adapter is built in a
                        // posted Runnable that reads the arrCenter value written above.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int i,len;

                                len=arrCenter.length;

                                for(i=0;i<len;i++)
                                {
                                    // Only the first comma field, the name, is offered as a
                                    // suggestion. The Done check compares against the same field.
                                    String arr[]=arrCenter[i].split(",");
                                    lstCenter.add(arr[0]);
                                }
                                adpCenter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstCenter);
                                edtToCenter.setAdapter(adpCenter);
                                // Suggestions appear after a single typed character.
                                edtToCenter.setThreshold(1);
                            }
                        });
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        // Any failure, whether in the call, the parse or the split, shows a toast,
                        // opens BranchAdminHome and finishes this screen.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Toast.makeText(getApplicationContext(), "Error while fetching Destination list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    finally {
                        // Runs on both success and failure, so the progress dialog never stays
                        // open.
                        Loading.dismiss();
                    }
                }
            });
            loadingThread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads transport modes from the BrProductList call in the same way fillCenters loads
     * destinations, with the reply split on '|' into arrMode.
     */
    public void fillTMode()
    {
        try
        {
            final ProgressDialog Loading =  ProgressDialog.show(BranchCounterBookingSummary.this, "Please Wait ...", "Fetching T.Mode...", true,false);

            Thread loadingThread=new Thread(new Runnable() {
                String response;

                @Override
                public void run() {
                    try
                    {
                        String[] params = {"RegCode"};
                        String[] paramVal = {globalData.getRegCode()};
                        response=new CallSoap().callWebService(params,paramVal,"BrProductList","BrProductList");
                        XMLReader xr = null;
                        BufferedReader reader1=new BufferedReader(new StringReader(response));
                        InputSource inputSource1=new InputSource(reader1);
                        XmlParserBranchUser parser=new XmlParserBranchUser();
                        SAXParserFactory spf=SAXParserFactory.newInstance();
                        SAXParser sp=spf.newSAXParser();
                        xr=sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource1);
                        List<DataModelBranchUser> res=parser.list;
                        if(!(res==null))
                        {
                            for(DataModelBranchUser d:res)
                            {
                                arrMode=d.getBrProductListResult().split("[|]");
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try
                                {
                                    int i,len;

                                    len=arrMode.length;
                                    for(i=0;i<len;i++)
                                    {
                                        // The entries were already split on '|', so arr[0] is the
                                        // whole entry.
                                        String arr[]=arrMode[i].split("[|]");
                                        lstMode.add(arr[0]);
                                    }

                                    adpMode = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.style_spinner_text, lstMode);
                                    cmbMode.setAdapter(adpMode);
                                    // Starts on "Select One" when the list holds it. The Show
                                    // handler treats that entry as no mode.
                                    cmbMode.setSelection(adpMode.getPosition("Select One"));
                                    cmbMode.setPrompt("T.Mode");
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Toast.makeText(getApplicationContext(), "Error while fetching T.Mode.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    finally {
                        Loading.dismiss();
                    }
                }
            });
            loadingThread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads credit parties from the BrCreditPartyList call. Records are separated by '~' and each
     * is "name|account".
     */
    public void getpartyList()
    {
        try
        {
            // Clears the previous party state before fetching. While arrParty is null, the Done
            // check clears the party field and Show sends account "0".
            arrParty=null;adpParty=null;lstParty=null;lstParty=new ArrayList<String>();

            final ProgressDialog Loading =  ProgressDialog.show(BranchCounterBookingSummary.this, "Please Wait ...", "Fetching Party List...", true,false);

            Thread loadingThread=new Thread(new Runnable() {
                String response;

                @Override
                public void run() {
                    try
                    {
                        String[] params = {"RegCode"};
                        String[] paramVal = {globalData.getRegCode()};
                        response=new CallSoap().callWebService(params,paramVal,"BrCreditPartyList","BrCreditPartyList");
                        XMLReader xr = null;
                        BufferedReader reader1=new BufferedReader(new StringReader(response));
                        InputSource inputSource1=new InputSource(reader1);
                        XmlParserBranchUser parser=new XmlParserBranchUser();
                        SAXParserFactory spf=SAXParserFactory.newInstance();
                        SAXParser sp=spf.newSAXParser();
                        xr=sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource1);
                        List<DataModelBranchUser> res=parser.list;
                        if(!(res==null))
                        {
                            for(DataModelBranchUser d:res)
                            {
                                // As with centers, only the last record's list is kept.
                                arrParty=d.getRetrievePartyListResult().split("[~]");
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int i,len;
                                try
                                {
                                    // If no record arrived, arrParty is still null here. The
                                    // exception is caught and printed, and no adapter is set.
                                    len=arrParty.length;
                                    for(i=0;i<len;i++) {
                                        String arr[]=arrParty[i].split("[|]");
                                        lstParty.add(arr[0]);
                                    }

                                    adpParty = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstParty);
                                    edtParty.setAdapter(adpParty);
                                    edtParty.setThreshold(1);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Toast.makeText(getApplicationContext(), "Error while fetching Party List. Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    finally {
                        // Dismisses the party dialog whether the load succeeded or failed.
                        Loading.dismiss();
                    }
                }
            });
            loadingThread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
