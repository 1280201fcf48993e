/*
 * Runs a cash-booking form for a branch user. At start, three worker threads each make a SOAP call
 * with the RegCode from the application object: one loads destination names, one loads T.Mode
 * entries, and one loads the booking defaults (C.Note number, SGST/CGST/IGST percentages and
 * default weight). Focus-loss listeners turn each amount into formatted text and then re-run
 * calcSubTotal, which ends by calling calcNetAmount. Together they keep InsAmt, the subtotal,
 * FuelAmt and SubTotal2 derived from the other fields. Save validates and trims the form, then
 * posts four '~'-joined strings plus RegCode. Any failed load sends the user to BranchAdminHome.
 */
package com.elvanix.marutiaircouriers;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchCashBooking extends AppCompatActivity {

    Button btnSave,btnReset;
    AutoCompleteTextView edtToStn;
    /**
     * The T.Mode spinner is filled by fillTMode. The document-type spinner is filled in onCreate
     * with fixed entries.
     */
    Spinner cmbTmode,cmbDocType;
    TextView lblBookDate;
    EditText edtBarcodeNo,edtWeight,edtPieces,edtSName,edtSadd1,edtSadd2,edtSCity,edtSMob,edtSGstNo;
    EditText edtRName,edtRadd1,edtRadd2,edtRCity,edtRMob,edtRGstNo,edtRemarks,edtDecValue,edtGrossAmt;
    EditText edtPodChrg,edtDelChrg,edtInsPerc,edtInsAmt,edtSubTotal,edtFuelPerc,edtFuelAmt,edtSubTotal2;
    EditText edtSgstPerc,edtSgstAmt,edtCgstPerc,edtCgstAmt,edtIgstPerc,edtIgstAmt,edtTotalTax,edtTotalAmt;

    /**
     * Date picker state. The label's click listener sets it to today, onCreateDialog reads it, and
     * onDateSet overwrites it with the picked date. The month is 0-based, as in Calendar.
     */
    int year,month,day;

    /**
     * Raw pieces of the '|'-split list replies. Each stays null if the parser's list is null or
     * empty. Only the last list item's text is kept.
     */
    String[] arrDest,arrMode;
    /**
     * sQuery is shared: resetControls fills it with the booking-data reply and verifyData with the
     * save result, and each sets it to "" first. defWght stays empty until the booking-data reply
     * arrives.
     */
    String sQuery,defWght;

    /**
     * Destination names in reply order. The destination field keeps its text only when it equals
     * one of these entries exactly.
     */
    List<String> lstDest=new ArrayList<>();
    List<String> lstTMode=new ArrayList<>();
    List<String> lstDocType=new ArrayList<>();
    ArrayAdapter<String> adpDest,adpMode,adpDocType;
    /**
     * The application object, cast in onCreate. Its RegCode is the only parameter of each load
     * call and the last parameter of the save call.
     */
    GlobalData globalData;
    /**
     * Set from the booking-data reply and reset to zero by resetControls. The values actually sent
     * come from the edtSgstPerc, edtCgstPerc and edtIgstPerc text, not from these fields.
     */
    float sgstPerc,cgstPerc,igstPerc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_cash_booking);

        // Every view is bound once here. The listeners and the worker threads below read these
        // fields directly.
        edtToStn=findViewById(R.id.edtBookToStn);
        cmbTmode=findViewById(R.id.cmbBookTMode);
        cmbDocType=findViewById(R.id.cmbBookDocType);
        lblBookDate=findViewById(R.id.lblBookDate);
        edtBarcodeNo=findViewById(R.id.edtBookCnoteNo);
        edtWeight=findViewById(R.id.edtBookWeight);
        edtPieces=findViewById(R.id.edtBookPieces);
        edtSName=findViewById(R.id.edtBookSenderName);
        edtSadd1=findViewById(R.id.edtBookSadd1);
        edtSadd2=findViewById(R.id.edtBookSadd2);
        edtSCity=findViewById(R.id.edtBookScity);
        edtSMob=findViewById(R.id.edtBookSmobile);
        edtSGstNo=findViewById(R.id.edtBookSgstNo);
        edtRName=findViewById(R.id.edtBookReceiverName);
        edtRadd1=findViewById(R.id.edtBookRadd1);
        edtRadd2=findViewById(R.id.edtBookRadd2);
        edtRCity=findViewById(R.id.edtBookRcity);
        edtRMob=findViewById(R.id.edtBookRmobile);
        edtRGstNo=findViewById(R.id.edtBookRgstNo);
        edtRemarks=findViewById(R.id.edtBookRemarks);
        edtDecValue=findViewById(R.id.edtBookDecValue);
        edtGrossAmt=findViewById(R.id.edtBookCourChrg);
        edtPodChrg=findViewById(R.id.edtBookPodChrg);
        edtDelChrg=findViewById(R.id.edtBookDelChrg);
        edtInsPerc=findViewById(R.id.edtBookInsPerc);
        edtInsAmt=findViewById(R.id.edtBookInsAmt);
        edtSubTotal=findViewById(R.id.edtBookSubTotal1);
        edtFuelPerc=findViewById(R.id.edtBookFuelPerc);
        edtFuelAmt=findViewById(R.id.edtBookFuelAmt);
        edtSubTotal2=findViewById(R.id.edtBookSubTotal2);
        edtSgstPerc=findViewById(R.id.edtBookSGSTPerc);
        edtSgstAmt=findViewById(R.id.edtBookSGSTAmt);
        edtCgstPerc=findViewById(R.id.edtBookCGSTPerc);
        edtCgstAmt=findViewById(R.id.edtBookCGSTAmt);
        edtIgstPerc=findViewById(R.id.edtBookIGSTPerc);
        edtIgstAmt=findViewById(R.id.edtBookIGSTAmt);
        edtTotalTax=findViewById(R.id.edtBookTotalTax);
        edtTotalAmt=findViewById(R.id.edtBookTotalAmt);
        btnSave=findViewById(R.id.btnCashBookSave);
        btnReset=findViewById(R.id.btnCashBookReset);

        try {
            // If the application class is not GlobalData, the cast throws ClassCastException. The
            // catch below turns that into a toast and finish().
            globalData=(GlobalData)getApplicationContext();
            // fillCenters, fillTMode and resetControls each start their own thread and progress
            // dialog, then return at once. Their replies may therefore arrive in any order.
            fillCenters();
            fillTMode();

            // Document types are fixed in code and are never fetched.
            lstDocType.add("DOCUMENTS");
            lstDocType.add("PARCEL");
            adpDocType=new ArrayAdapter<>(getApplicationContext(),R.layout.style_spinner_text,lstDocType);
            cmbDocType.setAdapter(adpDocType);
            // DOCUMENTS is index 0, which is the same position that resetControls selects with
            // setSelection(0).
            cmbDocType.setSelection(adpDocType.getPosition("DOCUMENTS"));
            cmbDocType.setPrompt("Select Document Type");

            resetControls();

        }catch(Exception ex1){
            ex1.printStackTrace();
            Toast.makeText(getApplicationContext(),"Error Occured While Loading Entry...",Toast.LENGTH_SHORT).show();
            finish();
        }

        lblBookDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reseeds year, month and day from today before the date dialog is
                // shown.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // showDialog routes to onCreateDialog. The activity builds that dialog on the
                // first call and keeps it for later calls.
                showDialog(1);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Boolean result of verifyData is ignored here. The save outcome comes later
                // as a toast from its worker thread.
                verifyData();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetControls();
            }
        });

        edtToStn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field, the text is uppercased and must equal a list entry
                // exactly. For example, "del" becomes "DEL" and stays only if "DEL" is in lstDest.
                // Until fillCenters has filled the list, any text is cleared.
                if(hasFocus==false){
                    edtToStn.setText(edtToStn.getText().toString().toUpperCase());
                    int intIndex=lstDest.indexOf(edtToStn.getText().toString());
                    if(intIndex==-1){ edtToStn.setText("");}
                }
            }
        });

        edtWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtWeight.getText().toString().equals("")){
                        // An empty weight takes defWght, which is itself empty until the
                        // booking-data reply has arrived.
                        edtWeight.setText(defWght);
                    }
                    else {
                        // Weight keeps three decimals, so "1.5" becomes "1.500".
                        edtWeight.setText(convertToFloat(edtWeight.getText().toString(),"0.000"));
                    }
                }
            }
        });

        edtPieces.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtPieces.getText().toString().equals("")){
                        edtPieces.setText("1");
                    }
                }
            }
        });

        // Each amount listener writes number text before calling calcSubTotal. That method parses
        // these fields with Double.parseDouble, which throws on empty text.
        edtDecValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtDecValue.getText().toString().equals("")){
                        edtDecValue.setText("0.00");
                    }
                    else{
                        // Other text goes through convertToFloat, so "1500" becomes "1500.00" and
                        // a lone "." becomes "0.00".
                        edtDecValue.setText(convertToFloat(edtDecValue.getText().toString(),"0.00"));
                    }
                    calcSubTotal();
                }
            }
        });

        edtGrossAmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtGrossAmt.getText().toString().equals("")){
                        edtGrossAmt.setText("0.00");
                    }
                    else{
                        edtGrossAmt.setText(convertToFloat(edtGrossAmt.getText().toString(),"0.00"));
                    }
                    calcSubTotal();
                }
            }
        });

        edtPodChrg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtPodChrg.getText().toString().equals("")){
                        edtPodChrg.setText("0.00");
                    }
                    else{ edtPodChrg.setText(convertToFloat(edtPodChrg.getText().toString(),"0.00")); }
                    calcSubTotal();
                }
            }
        });

        edtDelChrg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtDelChrg.getText().toString().equals("")){
                        edtDelChrg.setText("0.00");
                    }
                    else{
                        edtDelChrg.setText(convertToFloat(edtDelChrg.getText().toString(),"0.00"));
                    }
                    calcSubTotal();
                }
            }
        });

        edtInsPerc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtInsPerc.getText().toString().equals("")){
                        edtInsPerc.setText("0.00");
                    }
                    else{
                        edtInsPerc.setText(convertToFloat(edtInsPerc.getText().toString(),"0.00"));
                    }
                    calcSubTotal();
                }
            }
        });
        // A hand-typed InsAmt does not last. calcSubTotal at once recomputes it from DecValue and
        // InsPerc.
        edtInsAmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtInsAmt.getText().toString().equals("")){
                        edtInsAmt.setText("0.00");
                    }
                    else{
                        edtInsAmt.setText(convertToFloat(edtInsAmt.getText().toString(),"0.00"));
                    }
                    calcSubTotal();
                }
            }
        });

        // The subtotal is derived. Leaving this field recomputes it from the charges and replaces
        // whatever was typed.
        edtSubTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    calcSubTotal();
                }
            }
        });

        // A fuel change affects only the second stage, so calcNetAmount is called directly instead
        // of calcSubTotal.
        edtFuelPerc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtFuelPerc.getText().toString().equals("")){
                        edtFuelPerc.setText("00");
                    }
                    else {
                        edtFuelPerc.setText(convertToFloat(edtFuelPerc.getText().toString(), "0.00"));
                    }
                    calcNetAmount();
                }
            }
        });

        // A typed fuel amount is overwritten by calcNetAmount with the subtotal times FuelPerc
        // over 100.
        edtFuelAmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtFuelAmt.getText().toString().equals("")){
                        edtFuelAmt.setText("0.00");
                    }
                    else {
                        edtFuelAmt.setText(convertToFloat(edtFuelAmt.getText().toString(), "0.00"));
                    }
                    calcNetAmount();
                }
            }
        });

        edtSubTotal2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    calcNetAmount();
                }
            }
        });

        edtSgstPerc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtSgstPerc.getText().toString().equals("")){
                        edtSgstPerc.setText("0.00");
                    }
                    else{
                        edtSgstPerc.setText(convertToFloat(edtSgstPerc.getText().toString(),"0.00"));
                    }

                    // The text was just formatted by convertToFloat or set to "0.00", so
                    // parseFloat cannot fail here. A nonzero SGST clears the IGST percentage.
                    if(Float.parseFloat(edtSgstPerc.getText().toString())!=0.00f){
                        edtIgstPerc.setText("0.00");
                    }

                    calcNetAmount();
                }
            }
        });

        edtCgstPerc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtCgstPerc.getText().toString().equals("")){
                        edtCgstPerc.setText("0.00");
                    }
                    else{
                        edtCgstPerc.setText(convertToFloat(edtCgstPerc.getText().toString(),"0.00"));
                    }

                    // A nonzero CGST clears both the IGST percentage and the IGST amount.
                    if(Float.parseFloat(edtCgstPerc.getText().toString())!=0.00f){
                        edtIgstPerc.setText("0.00");
                        edtIgstAmt.setText("0.00");
                    }
                    calcNetAmount();
                }
            }
        });

        edtIgstPerc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(edtIgstPerc.getText().toString().equals("")){
                        edtIgstPerc.setText("0.00");
                    }
                    else{
                        edtIgstPerc.setText(convertToFloat(edtIgstPerc.getText().toString(),"0.00"));
                    }

                    // A nonzero IGST zeroes both the SGST and CGST percentages, the reverse of the
                    // two listeners above.
                    if(Float.parseFloat(edtIgstPerc.getText().toString())!=0.00f){
                        edtSgstPerc.setText("0.00");
                        edtCgstPerc.setText("0.00");
                    }
                    calcNetAmount();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back finishes the activity, and super still handles the key afterwards.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * The id is ignored. Any id gets a date dialog seeded from the current year, month and day
     * fields, reporting to getDate.
     */
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(this, getDate, year, month, day);
    }

    /**
     * Stores the picked date and shows it as dd/MM/yyyy, the same pattern resetControls uses. The
     * month is 0-based, so day 5 with month index 0 shows "05/01/" followed by the year.
     */
    DatePickerDialog.OnDateSetListener getDate=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int sel_year, int sel_month, int sel_day) {
            year = sel_year;
            month = sel_month;
            day = sel_day;
            lblBookDate.setText(new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format((month + 1)) + "/" + year);
        }
    };

    /**
     * Loads destination names on a worker thread in three steps: one BrDestList SOAP call with
     * RegCode, a SAX parse into XmlParserBranchUser's list, then UI-thread filling of lstDest and
     * the autocomplete adapter. The progress dialog is dismissed in finally on both the success
     * path and the failure path.
     */
    private void fillCenters(){
        try{
            // The dialog is indeterminate and not cancelable, so the user waits until finally
            // dismisses it.
            final ProgressDialog Loading=ProgressDialog.show(this,"Please Wait ...","Fetching Destination List ...",true,false);
            Thread trd=new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String[] arrParamName={"RegCode"};
                        String[] arrParamVal= {globalData.getRegCode()};
                        // The blocking network call runs here, off the UI thread.
                        String res=new CallSoap().callWebService(arrParamName,arrParamVal,"BrDestList","BrDestList");

                        BufferedReader bufReader=new BufferedReader(new StringReader(res));
                        InputSource isrc=new InputSource(bufReader);

                        XmlParserBranchUser myXMLHandler=new XmlParserBranchUser();
                        SAXParserFactory spf=SAXParserFactory.newInstance();
                        SAXParser sp=spf.newSAXParser();
                        XMLReader xr=sp.getXMLReader();

                        xr.setContentHandler(myXMLHandler);
                        xr.parse(isrc);

                        // The handler's list may be null, for example when no matching element was
                        // parsed. In that case arrDest stays null and the check below fails the
                        // fetch.
                        List<DataModelBranchUser> list=myXMLHandler.list;
                        if(list!=null){
                            // Each item overwrites arrDest, so only the last item's centers string
                            // counts.
                            for (DataModelBranchUser dataModelBranchUser : list) {
                                // The character class "[|]" matches a literal pipe, because split
                                // takes a regex in which a bare "|" would match the empty string.
                                // For example, "A,1|B,2" gives {"A,1","B,2"}.
                                arrDest=dataModelBranchUser.getCenters().split("[|]");
                            }
                        }
                        // A reply without the list fails like any other fetch, in the catch below.
                        if(arrDest==null) throw new IllegalStateException("No destination list");

                        // lstDest and the view are touched only inside runOnUiThread. The worker
                        // only fetches and parses.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int intDest=arrDest.length;
                                for(int a=0;a<intDest;a++){
                                    // Only the text before the first comma becomes the destination
                                    // name, so "A,1" adds "A".
                                    String[] arrSplit=arrDest[a].split(",");
                                    lstDest.add(arrSplit[0]);
                                }
                                adpDest=new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_list_autocomp,lstDest);
                                edtToStn.setAdapter(adpDest);
                                // Suggestions appear after one typed character.
                                edtToStn.setThreshold(1);
                            }
                        });

                    }catch(Exception ex1){
                        ex1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Error while fetching Destination list.Please try again.",Toast.LENGTH_SHORT).show();
                                // Any failure in the call or the parse leaves this screen for
                                // BranchAdminHome.
                                Intent intent=new Intent(getApplicationContext(),BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    finally {
                        // Runs after both the success path and the failure path. The UI runnables
                        // posted above may still run after the dialog is gone.
                        Loading.dismiss();
                    }
                }
            });
            trd.start();
        }catch(Exception ex1){ex1.printStackTrace();}
    }

    /**
     * Loads the T.Mode spinner the same way fillCenters loads destinations, using a BrProductList
     * call. The only differences are the reply field read and where a missing list is caught.
     */
    private void fillTMode(){
        try{
            final ProgressDialog Loading=ProgressDialog.show(this,"Please Wait ...","Fetching T.Mode...",true,false);
            Thread trd=new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String[] arrParamName={"RegCode"};
                        String[] arrParamVal= {globalData.getRegCode()};
                        String res=new CallSoap().callWebService(arrParamName,arrParamVal,"BrProductList","BrProductList");

                        BufferedReader bufReader=new BufferedReader(new StringReader(res));
                        InputSource isrc=new InputSource(bufReader);

                        XmlParserBranchUser myXMLHandler=new XmlParserBranchUser();
                        SAXParserFactory spf=SAXParserFactory.newInstance();
                        SAXParser sp=spf.newSAXParser();
                        XMLReader xr=sp.getXMLReader();

                        xr.setContentHandler(myXMLHandler);
                        xr.parse(isrc);

                        List<DataModelBranchUser> list=myXMLHandler.list;
                        if(list!=null){
                            for (DataModelBranchUser dataModelBranchUser : list) {
                                // As with arrDest, the last item wins.
                                arrMode=dataModelBranchUser.getBrProductListResult().split("[|]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    int intCnt=arrMode.length;
                                    for(int a=0;a<intCnt;a++){
                                        // Each piece came from a '|' split already, so this second
                                        // split returns the piece whole and arrSplit[0] is the
                                        // full entry.
                                        String[] arrSplit=arrMode[a].split("[|]");
                                        // A "Select One" entry is left out, so spinner position 0
                                        // holds the first real mode.
                                        if(!arrSplit[0].equals("Select One")){
                                            lstTMode.add(arrSplit[0]);
                                        }
                                    }
                                    adpMode=new ArrayAdapter<String>(getApplicationContext(),R.layout.style_spinner_text,lstTMode);
                                    cmbTmode.setAdapter(adpMode);
                                    cmbTmode.setPrompt("T.Mode");
                                }catch(Exception ex1){
                                    // A reply without the list (arrMode still null) failed like any other fetch.
                                    ex1.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"Error while fetching T.Mode.Please try again.",Toast.LENGTH_SHORT).show();
                                    Intent intent=new Intent(getApplicationContext(),BranchAdminHome.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                    }catch(Exception ex1){
                        ex1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Error while fetching T.Mode.Please try again.",Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(getApplicationContext(),BranchAdminHome.class);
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
            trd.start();
        }catch(Exception ex1){ex1.printStackTrace();}
    }

    /**
     * Clears the form to its defaults and refetches the booking data with a BrBookingData call.
     * The form fields are cleared at once, while the fetched values land later on the UI thread.
     * Called at start, by the Reset button and after a successful save.
     */
    private void resetControls(){
        try{
            edtToStn.setText("");
            // Selects position 0 of each spinner. For T.Mode this is the first listed mode, or
            // nothing if its adapter is not yet set.
            cmbTmode.setSelection(0);
            cmbDocType.setSelection(0);
            edtBarcodeNo.setText("");
            Date dt=Calendar.getInstance().getTime();
            // The booking date defaults to today in dd/MM/yyyy, and the label text is sent as is
            // by the save call.
            @SuppressLint("SimpleDateFormat") DateFormat df=new SimpleDateFormat("dd/MM/yyyy");
            lblBookDate.setText(df.format(dt));
            edtWeight.setText("");
            edtPieces.setText("");
            edtSName.setText("");
            edtSadd1.setText("");
            edtSadd2.setText("");
            edtSCity.setText("");
            edtSMob.setText("");
            edtSGstNo.setText("");
            edtRName.setText("");
            edtRadd1.setText("");
            edtRadd2.setText("");
            edtRCity.setText("");
            edtRMob.setText("");
            edtRGstNo.setText("");
            edtRemarks.setText("");
            // Amount fields start at "0" so the calc methods can parse them before any listener
            // has formatted them.
            edtDecValue.setText("0");
            edtGrossAmt.setText("0");
            edtPodChrg.setText("0");
            edtDelChrg.setText("0");
            edtInsPerc.setText("0");
            edtInsAmt.setText("0");
            edtSubTotal.setText("0");
            edtFuelPerc.setText("0");
            edtFuelAmt.setText("0");
            edtSubTotal2.setText("0");
            edtSgstAmt.setText("0");
            edtCgstAmt.setText("0");
            edtIgstPerc.setText("0");
            edtIgstAmt.setText("0");
            edtTotalTax.setText("");
            edtTotalAmt.setText("");

            sgstPerc=0.0f;
            cgstPerc=0.0f;
            igstPerc=0.0f;
            // Cleared so that an empty weight cannot take the previous default while the new reply
            // is pending.
            defWght="";
            sQuery="";

            final ProgressDialog Loading=ProgressDialog.show(this,"Please Wait","Loading Data",true,false);
            Thread trd=new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String[] arrParamName={"RegCode"};
                        String[] arrParamVal= {globalData.getRegCode()};
                        // The blocking network call runs on the worker thread.
                        String res=new CallSoap().callWebService(arrParamName,arrParamVal,"BrBookingData","BrBookingData");

                        BufferedReader bufReader=new BufferedReader(new StringReader(res));
                        InputSource isrc=new InputSource(bufReader);

                        XmlParser myXMLHandler=new XmlParser();
                        SAXParserFactory spf=SAXParserFactory.newInstance();
                        SAXParser sp=spf.newSAXParser();
                        XMLReader xr=sp.getXMLReader();
                        xr.setContentHandler(myXMLHandler);
                        xr.parse(isrc);

                        // The same last-item-wins rule applies. A null or empty list leaves sQuery
                        // as "", whose split gives one element, so arrSplt[1] throws into the UI
                        // catch.
                        List<DataModel> list=myXMLHandler.list;
                        if(list!=null){
                            for (DataModel dataModel : list) {
                                sQuery=dataModel.getArea();
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // A reply of "ERROR" leaves the form as cleared. Any other reply
                                    // must hold at least five '|' fields: C.Note number, SGST %, CGST
                                    // %, IGST %, default weight. For example "123|9|9|18|0.500" fills
                                    // barcode 123, SGST 9, CGST 9, keeps IGST 18 only in igstPerc, and
                                    // sets defWght to "0.500". A reply without them failed like any
                                    // other load.
                                    if(!sQuery.equals("ERROR")) {
                                        String[] arrSplt = sQuery.split("[|]");
                                        edtBarcodeNo.setText(arrSplt[0]);
                                        edtSgstPerc.setText(arrSplt[1]);
                                        edtCgstPerc.setText(arrSplt[2]);
                                        // Focus moves to the destination field once the defaults
                                        // are in place.
                                        edtToStn.requestFocus();

                                        sgstPerc = Float.parseFloat(arrSplt[1]);
                                        cgstPerc = Float.parseFloat(arrSplt[2]);
                                        igstPerc = Float.parseFloat(arrSplt[3]);
                                        defWght = arrSplt[4];
                                    }
                                }catch(Exception ex1){
                                    ex1.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"Loading Data.Please try again.",Toast.LENGTH_SHORT).show();
                                    // A malformed reply leaves the screen in the same way a failed
                                    // fetch does.
                                    Intent intent=new Intent(getApplicationContext(),BranchAdminHome.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                    }catch(Exception ex1){
                        ex1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Loading Data.Please try again.",Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(getApplicationContext(),BranchAdminHome.class);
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
            trd.start();
        }catch(Exception ex1){}
    }

    /**
     * First stage of the charge chain. InsAmt = DecValue × InsPerc / 100, then subtotal = GrossAmt
     * + POD charge + DelChrg + InsAmt, then calcNetAmount runs the second stage. For example,
     * DecValue 2000 and InsPerc 1.50 give InsAmt 30.00. With GrossAmt 100, POD 10 and DelChrg 5,
     * the subtotal is 145.00. Every field read must already hold a number.
     */
    private void calcSubTotal(){
        Double d1,d2;
        d1=Double.parseDouble(edtDecValue.getText().toString())*Double.parseDouble(edtInsPerc.getText().toString())/100.00;
        edtInsAmt.setText(convertToFloat(String.valueOf(d1),"0.00"));

        // InsAmt is read back from the field just written, so the subtotal uses the two-decimal
        // amount rather than d1.
        d2=Double.parseDouble(edtGrossAmt.getText().toString())+
                Double.parseDouble(edtPodChrg.getText().toString())+
                Double.parseDouble(edtDelChrg.getText().toString())+
                Double.parseDouble(edtInsAmt.getText().toString());

        edtSubTotal.setText(convertToFloat(String.valueOf(d2),"0.00"));

        calcNetAmount();
    }

    /**
     * Second stage. FuelAmt = subtotal × FuelPerc / 100 and SubTotal2 = subtotal + FuelAmt.
     * Continuing the example, subtotal 145.00 with FuelPerc 10.00 gives FuelAmt 14.50 and
     * SubTotal2 159.50.
     */
    private void calcNetAmount(){
        Double d1;
        d1=Double.parseDouble(edtSubTotal.getText().toString())*Double.parseDouble(edtFuelPerc.getText().toString());
        d1=d1/100.0;
        edtFuelAmt.setText(convertToFloat(String.valueOf(d1),"0.00"));

        // As with InsAmt, the fuel amount is read back from its field in two-decimal form.
        d1=Double.parseDouble(edtSubTotal.getText().toString())+Double.parseDouble(edtFuelAmt.getText().toString());
        edtSubTotal2.setText(convertToFloat(String.valueOf(d1),"0.00"));
    }

    /**
     * Parses as float, then formats with the pattern using DecimalFormat's default HALF_EVEN
     * rounding, so "2.125" with "0.00" gives "2.12", not "2.13". Float keeps about seven
     * significant digits: 123456.78 comes back unchanged, but 12345678.91 becomes 12345679.00.
     * Text that is not a number, such as a lone "." or "-", counts as 0. The decimal point is
     * always ".", whatever the phone's language, because the totals parse these values back.
     */
    private String convertToFloat(String str,String strFormat){
        Float value=0f;
        try{ value=Float.parseFloat(str); }catch(NumberFormatException ex1){}
        DecimalFormat formatter=new DecimalFormat(strFormat,DecimalFormatSymbols.getInstance(Locale.US));
        return (formatter.format(value));
    }

    /**
     * Fills defaults, trims and checks the form on the UI thread, then saves it on a worker thread
     * with one CashBooking call. It returns false on every path. The save result arrives only as a
     * toast, and a SUCCESS reply also runs resetControls.
     */
    private Boolean verifyData(){
        // Cleared so that a reply with an empty list falls through the switch below with no toast.
        sQuery="";

        if(edtWeight.getText().toString().equals("")){
            // If defWght is still empty, the weight stays empty and is sent that way.
            edtWeight.setText(defWght);
        }
        if(edtPieces.getText().toString().equals("")){
            edtPieces.setText("1");
        }

        // Names, addresses, cities and GstNo fields are trimmed and uppercased. Mobile numbers and
        // remarks are only trimmed.
        edtToStn.setText(edtToStn.getText().toString().trim().toUpperCase());
        edtSName.setText(edtSName.getText().toString().trim().toUpperCase());
        edtSadd1.setText(edtSadd1.getText().toString().trim().toUpperCase());
        edtSadd2.setText(edtSadd2.getText().toString().trim().toUpperCase());
        edtSCity.setText(edtSCity.getText().toString().trim().toUpperCase());
        edtSMob.setText(edtSMob.getText().toString().trim());
        edtSGstNo.setText(edtSGstNo.getText().toString().trim().toUpperCase());
        edtRName.setText(edtRName.getText().toString().trim().toUpperCase());
        edtRadd1.setText(edtRadd1.getText().toString().trim().toUpperCase());
        edtRadd2.setText(edtRadd2.getText().toString().trim().toUpperCase());
        edtRCity.setText(edtRCity.getText().toString().trim().toUpperCase());
        edtRMob.setText(edtRMob.getText().toString().trim());
        edtRGstNo.setText(edtRGstNo.getText().toString().trim().toUpperCase());
        edtRemarks.setText(edtRemarks.getText().toString().trim());

        // The connectivity check comes before the required-field checks, so when offline the user
        // sees only the network message.
        if(!new MyLibrary().isConnected(getApplicationContext())){
            Toast.makeText(getApplicationContext(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
            return false;
        }

        // Required fields, checked in this order, are destination, C.Note / barcode, sender name
        // and receiver name. The first empty one gets focus and stops the save.
        if(edtToStn.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Specify Destination Name...",Toast.LENGTH_SHORT).show();
            edtToStn.requestFocus();
            return false;
        }
        if(edtBarcodeNo.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Specify C.Note / Barcode Number...",Toast.LENGTH_SHORT).show();
            edtBarcodeNo.requestFocus();
            return false;
        }
        if(edtSName.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Specify Sender Name...",Toast.LENGTH_SHORT).show();
            edtSName.requestFocus();
            return false;
        }
        if(edtRName.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Specify Receiver Name...",Toast.LENGTH_SHORT).show();
            edtRName.requestFocus();
            return false;
        }

        final ProgressDialog Loading=ProgressDialog.show(this,"Please Wait ...","Adding Cash Booking...",true,false);
        Thread trd=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // CnoteDetail holds 7 '~'-joined values: destination, T.Mode, document type,
                    // date, barcode, weight and pieces. SenderDetail holds 6 and ReceiverDetail
                    // holds 7, ending with remarks. TaxChargesDetail holds 13, from DecValue
                    // through the three GST percentages. InsAmt, FuelAmt and both subtotals are
                    // sent as the form shows them.
                    String[] arrParamName={"CnoteDetail","SenderDetail","ReceiverDetail","TaxChargesDetail","RegCode"};
                    // If the T.Mode spinner has no adapter, getSelectedItem() returns null and
                    // toString() throws into the catch below, which shows the generic error toast.
                    String[] arrParamVal= {edtToStn.getText().toString()+"~"+cmbTmode.getSelectedItem().toString()+"~"+
                            cmbDocType.getSelectedItem().toString()+"~"+lblBookDate.getText().toString()+"~"+
                            edtBarcodeNo.getText().toString()+"~"+edtWeight.getText().toString()+"~"+edtPieces.getText().toString(),
                            edtSName.getText().toString()+"~"+edtSadd1.getText().toString()+"~"+edtSadd2.getText().toString()+"~"+
                                    edtSCity.getText().toString()+"~"+edtSMob.getText().toString()+"~"+
                                    edtSGstNo.getText().toString(),
                            edtRName.getText().toString()+"~"+edtRadd1.getText().toString()+"~"+edtRadd2.getText().toString()+"~"+
                                    edtRCity.getText().toString()+"~"+edtRMob.getText().toString()+"~"+edtRGstNo.getText().toString()+"~"+
                                    edtRemarks.getText().toString(),
                            edtDecValue.getText().toString()+"~"+edtGrossAmt.getText().toString()+"~"+edtPodChrg.getText().toString()+"~"+
                                    edtDelChrg.getText().toString()+"~"+edtInsPerc.getText().toString()+"~"+edtInsAmt.getText().toString()+"~"+
                                    edtSubTotal.getText().toString()+"~"+edtFuelPerc.getText().toString()+"~"+edtFuelAmt.getText().toString()+"~"+
                                    edtSubTotal2.getText().toString()+"~"+edtSgstPerc.getText().toString()+"~"+edtCgstPerc.getText().toString()+"~"+
                                    edtIgstPerc.getText().toString(),
                            globalData.getRegCode()};
                    // The blocking save call runs here on the worker thread.
                    String res=new CallSoap().callWebService(arrParamName,arrParamVal,"CashBooking","CashBooking");

                    BufferedReader bufReader=new BufferedReader(new StringReader(res));
                    InputSource isrc=new InputSource(bufReader);

                    XmlParser myXMLHandler=new XmlParser();
                    SAXParserFactory spf=SAXParserFactory.newInstance();
                    SAXParser sp=spf.newSAXParser();
                    XMLReader xr=sp.getXMLReader();
                    xr.setContentHandler(myXMLHandler);
                    xr.parse(isrc);

                    List<DataModel> list=myXMLHandler.list;
                    if(list!=null){
                        for (DataModel dataModel : list) {
                            sQuery=dataModel.getArea();
                        }
                    }

                    // Only these four replies are handled. Any other text, including the "" left
                    // when the reply list is empty, shows nothing and only dismisses the dialog.
                    switch(sQuery){
                        case "NOTFOUND":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            "Master Shipper Detail is Missing...Cash Booking is not Possible...",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "DUPLICATE":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            "Duplicate C.Notes / Barcode Number...\nChange It",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "ERROR":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            "Some Error Occured While Adding Cash Booking...\nPlease Try After Sometime...",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "SUCCESS":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            "Cash Booking Entry Added Successfully...",Toast.LENGTH_SHORT).show();
                                    // Reset clears the form and loads fresh booking data,
                                    // including a new C.Note number from the reply.
                                    resetControls();
                                }
                            });
                            break;
                    }

                }catch(Exception ex1){
                    // A network or parse failure keeps the form as it is, so the user can retry
                    // the save.
                    ex1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error while Adding Cash Booking.Please try again.",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                finally {
                    Loading.dismiss();
                }
            }
        });
        trd.start();

        return false;
    }
}
