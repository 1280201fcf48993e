/*
 * Records, reloads and deletes a branch return entry for a consignment (C.Note) number by calling
 * SOAP services through CallSoap on worker threads and parsing each XML reply with XmlParser into
 * DataModel rows. onCreate starts three loads at once, for franchisee accounts, destinations and
 * return reasons, and each load fills the adapter of its spinner or autocomplete field. A lookup
 * clears the form, then fills the read-only document labels and, when a saved entry exists, the
 * editable fields and retId. Save sends every field as one tilde-joined record, and delete runs
 * only once retId is non-zero and the user confirms. Worker threads write the shared arrays,
 * cNoteNo and retId, and UI-thread runnables read them; the static lblDate and currentDate let the
 * static date-picker fragment write the chosen date.
 */
package com.elvanix.marutiaircouriers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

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

public class BranchReturn extends AppCompatActivity{
    EditText edtBarcodeNo;
    /**
     * Static so that the static SelectDateFragment can set its text; it refers to the view that
     * the most recent onCreate assigned.
     */
    static TextView lblDate;
    SearchableSpinner cmbFrName;
    EditText edtTime;
    AutoCompleteTextView edtDest;
    Spinner cmbRetReasons;
    EditText edtRemarks;
    TextView lblRefNo,lblOrigin,lblDest,lblNorWght,lblVolWght,lblTmode,lblClientInfo;
    Button btnGet,btnSave,btnReset,btnDelete;
    MyLibrary objMylib;
    /**
     * Holds only the name part of each "name|id" row, in the same order as arrAccdata, so an index
     * into this list is also an index into arrAccdata.
     */
    List<String> lstAccData = new ArrayList<>();
    ArrayAdapter<String> adpAccData;
    /**
     * arrAccdata keeps the raw "name|id" account rows; arrDocdata keeps the looked-up document
     * fields split on '|', and resetAllData sets it back to null.
     */
    String[] arrAccdata,arrDocdata;
    List<String> lstDest = new ArrayList<>();
    ArrayAdapter<String> adpDest;
    String[] arrDest;
    List<String> lstRetReasons = new ArrayList<>();
    ArrayAdapter<String> adpRetReasons;
    /**
     * arrRetData keeps the fields of an existing return entry split on '|'; index 0 is its numeric
     * id.
     */
    String[] arrRetReasons,arrRetData;
    /**
     * Zero means no saved entry is loaded; the delete handler refuses to run while it is zero.
     */
    Long retId=0L;
    GlobalData globalData;
    /**
     * accID is the id part of the chosen franchisee row; cNoteNo is the number that resetAllData
     * read from the barcode field just before clearing it.
     */
    String accID,cNoteNo;
    /**
     * Last date picked in the dialog, formatted as dd/MM/yyyy.
     */
    static String currentDate;

    //for barcode scanning
    final static int REQUEST_CAMERA_PERMISSION = 125;//for barcode

    //below method is used to finish activity when user press on device "back" button..
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished first, and the event is then still handed to the superclass,
        // whose result is returned.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_return);

        //fetching views from branch return layout file
        edtBarcodeNo = findViewById(R.id.edtBrRetAwbNo);
        lblDate = findViewById(R.id.lblBrRetRetDate);
        cmbFrName = findViewById(R.id.cmbBrRetFrName);
        edtTime = findViewById(R.id.edtBrRetTime);
        edtDest = findViewById(R.id.edtBrRetCity);
        cmbRetReasons = findViewById(R.id.cmbBrRetReason);
        edtRemarks = findViewById(R.id.edtBrRetRemarks);

        lblRefNo = findViewById(R.id.lblBrRetRefNo);
        lblOrigin = findViewById(R.id.lblBrRetOrigin);
        lblDest = findViewById(R.id.lblBrRetDest);
        lblNorWght = findViewById(R.id.lblBrRetNorWght);
        lblVolWght = findViewById(R.id.lblBrRetVolWght);
        lblTmode = findViewById(R.id.lblBrRetTmode);
        lblClientInfo = findViewById(R.id.lblBrRetClientInfo);

        btnGet = findViewById(R.id.btnBrRetGet);
        btnSave = findViewById(R.id.btnBrRetSave);
        btnReset = findViewById(R.id.btnBrRetReset);
        btnDelete = findViewById(R.id.btnBrRetDelete);

        //get the current date from system
        Date date = Calendar.getInstance().getTime();
        // Same dd/MM/yyyy pattern as resetAllData and populateSetDate, so the date label holds one
        // format unless a loaded entry puts the server's own text there.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        lblDate.setText(df.format(date));

        //create object of customized all methods class
        try {
            objMylib = new MyLibrary();
            globalData = (GlobalData)getApplicationContext();
            //call method....
            retrieveFrAcc();//retrieve franchisee account list
            retrieveDestList();//retrieve destinations list
            retrieveReasons();//retrieve return reason list
        }catch (Exception e){e.printStackTrace();}

        //Barcode edittext editor action listener
        edtBarcodeNo.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // retrieveReturnDocDetail always returns false, so the editor action is never
                // reported as consumed.
                return retrieveReturnDocDetail();
            }
        });

        //button get click
        btnGet.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                //call method.....
                retrieveReturnDocDetail();
            }
        });

        //Return Date date picker click
        lblDate.setOnClickListener(new TextView.OnClickListener(){
            public void onClick(View v){
                // The fragment writes its result straight into the static lblDate, so nothing
                // comes back to this listener.
                DialogFragment datePicker = new SelectDateFragment();
                datePicker.show(getFragmentManager(), "DatePicker");
            }
        });

        //button save click
        btnSave.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                //check internet connection
                if(!objMylib.isConnected(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }
                //validations....
                if(edtBarcodeNo.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"Enter C.Note No...",Toast.LENGTH_SHORT).show();
                    edtBarcodeNo.requestFocus();
                    return;
                }else if(!edtBarcodeNo.getText().toString().matches("[0-9]*[1-9][0-9]*")){
                    // A zero number, e.g. "0000", or one with anything but digits is no C.Note.
                    Toast.makeText(getApplicationContext(),"Enter Valid C.Note No...",Toast.LENGTH_SHORT).show();
                    edtBarcodeNo.requestFocus();
                    return;
                }else if(lblDate.getText().toString().equals(getResources().getString(R.string.lblrecDate))){
                    Toast.makeText(getApplicationContext(),"Enter Proper Return Date...",Toast.LENGTH_SHORT).show();
                    lblDate.callOnClick();
                    return;
                }else if(cmbRetReasons.getSelectedItem().toString().equals("Select One")){
                    Toast.makeText(getApplicationContext(),"Enter Proper Return Reason...",Toast.LENGTH_SHORT).show();
                    cmbRetReasons.requestFocus();
                    return;
                }else{
                    // With no franchisee chosen accID is left as it was, which is an empty string
                    // after any resetAllData call.
                    if(!cmbFrName.getSelectedItem().toString().equals("Select One")) {
                        // indexOf finds the name's position in lstAccData, which is the same row
                        // in arrAccdata; field 1 after splitting on '|' is the account id, e.g.
                        // row "X|17" gives accID "17".
                        accID = arrAccdata[lstAccData.indexOf(cmbFrName.getSelectedItem().toString())].split("[|]")[1];
                    }
                }
                // Indeterminate and not cancelable; the finally block below dismisses it whether
                // the upload succeeds or throws.
                final ProgressDialog Loading = ProgressDialog.show(BranchReturn.this, "Please Wait", "Uploading Data", true, false);
                final Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            String[] PropertyName = {"RetData"};
                            // Eleven fields joined by '~': C.Note, region code, return date, time,
                            // accID, destination text, reason, remarks, the return date a second
                            // time, client info label, destination label.
                            String[] PropertyValue = {edtBarcodeNo.getText().toString() + "~" + globalData.getRegCode() + "~" + lblDate.getText().toString() + "~" + edtTime.getText().toString() + "~" + accID +"~"+edtDest.getText().toString()+"~"+cmbRetReasons.getSelectedItem().toString()+"~"+edtRemarks.getText().toString()+"~"+lblDate.getText().toString()+"~"
                                    +lblClientInfo.getText().toString()+"~"+lblDest.getText().toString()};
                            // The same string is passed as both the method name and the action of
                            // the web service call.
                            String webresp = new CallSoap().callWebService(PropertyName, PropertyValue, "RTOCNote", "RTOCNote");

                            // The reply string is read through a SAX parser with XmlParser as
                            // content handler, and the parsed rows end up in myParser.list.
                            BufferedReader in = new BufferedReader(new StringReader(webresp));
                            InputSource isp = new InputSource(in);
                            XmlParser myParser = new XmlParser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(myParser);
                            xr.parse(isp);
                            List<DataModel> list = myParser.list;

                            if (list != null) {
                                for (DataModel model : list) {
                                    // Each returned row gives one toast: "SUCCESS" clears the form
                                    // on the UI thread, any other text reports an error; a null or
                                    // empty list shows nothing and only dismisses the dialog.
                                    if (model.getArea().equals("SUCCESS")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(),"Document Return Entry Uploaded Successfully...", Toast.LENGTH_SHORT).show();
                                                resetAllData();
                                            }
                                        });
                                    }
                                    else{
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(),"Some Error Occured While Uploading POD Scan...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"Some Error Occured...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }finally {Loading.dismiss(); }
                    }
                });
                t.start();
            }
        });

        //button reset click
        btnReset.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                //call method...
                resetAllData();
            }
        });

        //button delete clicked
        btnDelete.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                //check internet connection
                if(!objMylib.isConnected(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }
                // retId becomes non-zero only when a lookup finds a saved entry, and resetAllData
                // sets it back to zero, so delete only works on an entry opened through the
                // lookup.
                if(retId==0L){
                    Toast.makeText(getApplicationContext(),"Open Old Entry that You Want to Delete...",Toast.LENGTH_SHORT).show();
                    edtBarcodeNo.requestFocus();
                    return;
                }
                //call method....
                showInputDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that do not belong to the scanner, and those
        // go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was backed out of without reading a code.
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            } else {
                // The scanned text goes through the same lookup as a typed number, including its
                // empty and zero or non-numeric checks.
                edtBarcodeNo.setText(result.getContents());
                retrieveReturnDocDetail();//call method...
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //scan awb barcode
    public void scanBarcode(View v){

        // Runtime camera permission exists only from API 23 (M) upward; on a request this method
        // does not start the scan, so the user has to tap scan again after granting.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA},REQUEST_CAMERA_PERMISSION);
        }else{
            new IntentIntegrator(BranchReturn.this).initiateScan();
        }
    }

    //method to reset all data
    private void resetAllData(){
        // The field value is stored in cNoteNo before the field is cleared; the lookup sends that
        // stored value and delete uses it as its key.
        cNoteNo = "";
        cNoteNo = edtBarcodeNo.getText().toString();
        edtBarcodeNo.setText("");
        Date date = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        lblDate.setText(df.format(date));
        edtTime.setText("");
        edtDest.setText("");
        // retrieveFrAcc does not add "Select One" itself, so this relies on the server list
        // containing it. ArrayAdapter.getPosition returns -1 when the text is absent.
        cmbFrName.setSelection(adpAccData.getPosition("Select One"));
        // Index 0 is the "Select One" placeholder added in retrieveReasons.
        cmbRetReasons.setSelection(0);
        edtRemarks.setText("");

        lblRefNo.setText("");
        lblOrigin.setText("");
        lblDest.setText("");
        lblNorWght.setText("");
        lblVolWght.setText("");
        lblTmode.setText("");
        lblClientInfo.setText("");
        // Clearing these, along with accID and retId below, means a later save or delete cannot
        // reuse data from the entry shown before.
        arrDocdata=null;
        accID = "";
        // Back to zero so the delete button refuses until another saved entry is loaded.
        retId = 0L;
        edtBarcodeNo.requestFocus();
    }

    //method to retreive franchisee accounts
    private void retrieveFrAcc(){
        // Started on the UI thread from onCreate; the worker thread below dismisses it in its
        // finally block.
        final ProgressDialog Loading = ProgressDialog.show(BranchReturn.this,"Please Wait", "Loading Franchisee Accounts", true, false);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    String[] parname = {"RegCode"};
                    String[] parvalue = {globalData.getRegCode()};
                    String webresp = new CallSoap().callWebService(parname, parvalue, "RetreivePodFranchiseeAccount", "RetreivePodFranchiseeAccount");

                    //pass to parser to parse xml receives from webservice
                    BufferedReader in = new BufferedReader(new StringReader(webresp));
                    InputSource isp = new InputSource(in);
                    XmlParser myParser = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myParser);
                    xr.parse(isp);
                    List<DataModel> list = myParser.list;

                    //getting the data from list...
                    if (list != null) {
                        for (DataModel model : list){
                            // Only the last row's area survives the loop; it is split on '~' into
                            // "name|id" strings.
                            arrAccdata = model.getArea().split("[~]");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //creating customized arraylist and updating the spinner...
                                int Cnt = arrAccdata.length;
                                for (int i = 0; i < Cnt; i++) {
                                    String[] row =arrAccdata[i].split("[|]");
                                    // Names are appended to the existing list; this method is only
                                    // called once from onCreate, so the list starts empty.
                                    lstAccData.add(row[0]);
                                }
                                adpAccData = new ArrayAdapter<String>(getApplicationContext(), R.layout.style_spinner_text,lstAccData);
                                cmbFrName.setAdapter(adpAccData);
                                // Selects the "Select One" row when the server's list contains it.
                                cmbFrName.setSelection(adpAccData.getPosition("Select One"));
                                cmbFrName.setTitle("Select Franchisee Account");
                                cmbFrName.setPositiveButton("Done");
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error While Retreive Franchisee Accounts...Please Try After Sometime...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Called from the worker thread after the error toast is posted, so the whole
                    // screen closes when the accounts cannot be loaded.
                    finish();
                }finally {Loading.dismiss();}
            }
        });
        t.start();
    }

    //method to retreive destinations
    private void retrieveDestList(){
        final ProgressDialog Loading = ProgressDialog.show(BranchReturn.this,"Please Wait", "Loading Destinations", true, false);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    String[] parname = {"RegCode"};
                    String[] parvalue = {globalData.getRegCode()};
                    String webresp = new CallSoap().callWebService(parname, parvalue, "BrDestList", "BrDestList");

                    //pass to parser to parse xml receives from webservice
                    BufferedReader in = new BufferedReader(new StringReader(webresp));
                    InputSource isp = new InputSource(in);
                    XmlParser myParser = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myParser);
                    xr.parse(isp);
                    List<DataModel> list = myParser.list;

                    //getting the data from list...
                    if (list != null) {
                        for (DataModel model : list){
                            // As with accounts, only the last row counts; destinations arrive as
                            // one '|'-separated string.
                            arrDest = model.getArea().split("[|]");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //creating customized arraylist and updating the autocomplete field...
                                int Cnt = arrDest.length;
                                for (int i = 0; i < Cnt; i++) {
                                    lstDest.add(arrDest[i]);
                                }
                                adpDest = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp,lstDest);
                                edtDest.setAdapter(adpDest);
                                // With a threshold of 1, suggestions appear once the first
                                // character is typed.
                                edtDest.setThreshold(1);//will start suggesting destinations from 1st character...
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error While Retreive Destinations....Please Try After Sometime...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }finally {Loading.dismiss();}
            }
        });
        t.start();
    }

    //method to retrieve return reasons
    private void retrieveReasons(){
        final ProgressDialog Loading = ProgressDialog.show(BranchReturn.this,"Please Wait", "Loading Return Reasons", true, false);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    String[] parname = {"DelType"};
                    // Asks the service for the NONDELIVERED list, which fills the return reason
                    // spinner.
                    String[] parvalue = {"NONDELIVERED"};
                    String webresp = new CallSoap().callWebService(parname, parvalue, "BrDelNotesIsDeliver", "BrDelNotesIsDeliver");

                    //pass to parser to parse xml receives from webservice
                    BufferedReader in = new BufferedReader(new StringReader(webresp));
                    InputSource isp = new InputSource(in);
                    XmlParser myParser = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myParser);
                    xr.parse(isp);
                    List<DataModel> list = myParser.list;

                    //getting the data from list...
                    if (list != null) {
                        for (DataModel model : list){
                            arrRetReasons = model.getArea().split("[|]");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //creating customized arraylist and updating the spinner...
                                int Cnt = arrRetReasons.length;

                                // Added before the server's reasons so the placeholder is always
                                // index 0, which resetAllData and the save check rely on.
                                lstRetReasons.add("Select One");
                                for (int i = 0; i < Cnt; i++) {
                                    lstRetReasons.add(arrRetReasons[i]);
                                }
                                adpRetReasons = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp,lstRetReasons);
                                cmbRetReasons.setAdapter(adpRetReasons);
                                cmbRetReasons.setSelection(adpRetReasons.getPosition("Select One"));
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error While Retreive Delivery Proof.Please Try After Sometime", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }finally {Loading.dismiss();}
            }
        });
        t.start();
    }

    //method to retrieve detail of return document
    private Boolean retrieveReturnDocDetail(){
        // Validation runs before resetAllData, so an empty or invalid number leaves the form as it
        // was and returns before any call is made.
        try{
        // These are the same empty and zero or non-numeric checks the save handler uses, applied
        // before the form is cleared.
        if(edtBarcodeNo.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Enter C.Note No...",Toast.LENGTH_SHORT).show();
            return false;
        }else if(!edtBarcodeNo.getText().toString().matches("[0-9]*[1-9][0-9]*")){
            Toast.makeText(getApplicationContext(),"Enter Valid C.Note No...",Toast.LENGTH_SHORT).show();
            return false;
        }
        //check internet connection
        if(!objMylib.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        }

            // Clears the form and copies the typed number into cNoteNo; the lookup below sends
            // that copy because the field is now empty.
            resetAllData();//call method...

        }catch (Exception e){e.printStackTrace();}
        // An exception caught above does not stop the lookup from starting here.
        final ProgressDialog Loading = ProgressDialog.show(BranchReturn.this,"Please Wait", "Retrieving Return Detail...", true, false);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    // Restores the number saved by resetAllData in the field, on the UI thread,
                    // and the lookup sends that C.Note rather than the now-empty field.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            edtBarcodeNo.setText(cNoteNo);
                        }
                    });
                    // The lookup is keyed by the C.Note and the logged-in region code from
                    // GlobalData.
                    String[] parname = {"cNoteNo","regCode"};
                    String[] parvalue = {cNoteNo,globalData.getRegCode()};
                    String webresp = new CallSoap().callWebService(parname, parvalue, "RetrieveReturnDocDetail", "RetrieveReturnDocDetail");

                    //pass to parser to parse xml receives from webservice
                    BufferedReader in = new BufferedReader(new StringReader(webresp));
                    InputSource isp = new InputSource(in);
                    XmlParser myParser = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myParser);
                    xr.parse(isp);
                    List<DataModel> list = myParser.list;

                    //getting the data from list...
                    if (list != null) {
                        for (DataModel model : list){
                            // The area holds the document fields by position: 1 reference, 3
                            // origin, 4 destination, 5 normal weight, 6 volume weight, 7 mode, 9
                            // client info; add1 holds the saved return entry.
                            arrDocdata = model.getArea().split("[|]");
                            arrRetData = model.getAdd1().split("[|]");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // "ERROR" in the first field leaves the form as
                                        // resetAllData left it.
                                        if(arrDocdata[0].equals("ERROR")){
                                            return;
                                        }

                                        // An empty first field means no document was found, and
                                        // the labels stay blank.
                                        if(!arrDocdata[0].equals("")){
                                            lblRefNo.setText(arrDocdata[1].equals("")?"-":arrDocdata[1]);
                                            lblOrigin.setText(arrDocdata[3].equals("")?"-":arrDocdata[3]);
                                            lblDest.setText(arrDocdata[4].equals("")?"-":arrDocdata[4]);
                                            // Weights are parsed as floats and a zero shows "-":
                                            // "0.00" becomes "-", "1.5" is shown as given; text
                                            // that is not a number throws, and the catch below
                                            // leaves the remaining labels unset.
                                            lblNorWght.setText(Float.parseFloat(arrDocdata[5])==0f?"-":arrDocdata[5]);
                                            lblVolWght.setText(Float.parseFloat(arrDocdata[6])==0f?"-":arrDocdata[6]);
                                            lblTmode.setText(arrDocdata[7].equals("")?"-":arrDocdata[7]);
                                            lblClientInfo.setText(arrDocdata[9].equals("")?"-":arrDocdata[9]);
                                        }
                                        // A non-empty id means a return was already saved for this
                                        // C.Note; parsing it into retId is what allows delete.
                                        if(!arrRetData[0].equals("")){
                                            retId = Long.parseLong(arrRetData[0]);
                                            // A blank saved date keeps today's date, which
                                            // resetAllData just set.
                                            if(!arrRetData[1].trim().equals(""))
                                            lblDate.setText(arrRetData[1]);
                                            edtTime.setText(arrRetData[2].trim());
                                            edtDest.setText(arrRetData[3].trim());
                                            // Field 5 is matched by franchisee name and field 6 by
                                            // trimmed reason text; getPosition gives -1 when the
                                            // text is not in the adapter, and field 4 is not used.
                                            cmbFrName.setSelection(adpAccData.getPosition(arrRetData[5]));
                                            cmbRetReasons.setSelection(adpRetReasons.getPosition(arrRetData[6].trim()));
                                            edtRemarks.setText(arrRetData[7].trim());
                                        }
                                    }catch (Exception e){e.printStackTrace();}
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error While Getting Return Detail...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }finally {Loading.dismiss();}
            }
        });
        t.start();
        // Gives false before the worker finishes, so the result never reflects whether a document
        // was found.
        return false;
    }

    //method to delete return record from server
    private void deleteRetRecord(){
        // Reached only from the confirm dialog, which is shown only while retId is non-zero.
        final ProgressDialog Loading = ProgressDialog.show(BranchReturn.this,"Please Wait", "Deleting C.Note Return Entry", true, false);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    String[] parname = {"CNoteNo","RegCode"};
                    // Delete is keyed by the C.Note plus the region code, not by retId. The C.Note
                    // is the one loaded (kept in cNoteNo), even if the field was edited since.
                    String[] parvalue = {cNoteNo,globalData.getRegCode()};
                    // Reply handling is the same as save: one toast per returned row, and
                    // "SUCCESS" also clears the form.
                    String webresp = new CallSoap().callWebService(parname, parvalue, "RTOCNoteDelete", "RTOCNoteDelete");

                    //pass to parser to parse xml receives from webservice
                    BufferedReader in = new BufferedReader(new StringReader(webresp));
                    InputSource isp = new InputSource(in);
                    XmlParser myParser = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myParser);
                    xr.parse(isp);
                    List<DataModel> list = myParser.list;

                    //getting the data from list...
                    if (list != null) {
                        for (DataModel model : list){
                            // On success resetAllData sets retId to zero, so the same entry cannot
                            // be deleted twice from this screen.
                            if (model.getArea().equals("SUCCESS")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"Document Return Entry Deleted Successfully...", Toast.LENGTH_SHORT).show();
                                        resetAllData();
                                    }
                                });
                            }
                            else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"Some Error Occured While Deleting...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Some Error Occured While Deleting \nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                        }
                    });
                }finally {Loading.dismiss();}
            }
        });
        t.start();
    }

    //show dialog before delete particular record
    protected void showInputDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(BranchReturn.this);
        // Inflated with a null parent because the AlertDialog becomes the parent through setView.
        View promptView = layoutInflaterAndroid.inflate(R.layout.dialogmessage, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(BranchReturn.this);
        alertDialogBuilderUserInput.setView(promptView);

        TextView lblConfirmDialog = promptView.findViewById(R.id.lblConfirmDialog);
        lblConfirmDialog.setText("Are You Sure ??\nDo You Want to Delete This Document Return Entry???");
        lblConfirmDialog.setTextSize(19);

        // The positive button is labelled "Cancel" and the negative one "Delete", so deletion
        // starts from the negative button; the dialog cannot be dismissed by tapping outside it or
        // pressing back.
        alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //call method...
                        deleteRetRecord();
                    }
                });

        // getButton returns the buttons only after show(), so all styling below has to come after
        // this call.
        AlertDialog alertD = alertDialogBuilderUserInput.create();
        alertD.show();
        alertD.getWindow().setBackgroundDrawableResource(R.drawable.logout_bos_style);

        //adjust the width of buttons...
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // 30dp by 100dp converted to pixels with the display density, e.g. density 2.0 gives 60 by
        // 200 px.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100f, getResources().getDisplayMetrics());
        params.weight = 0.5f;
        // 80 px on the right of the negative button and, below, on the left of the positive button
        // keep the two buttons apart.
        params.setMargins(0, 0,80, 0);

        Button negativeButton = alertD.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(getResources().getColor(R.color.btnBgColor));
        negativeButton.setPadding(5, 0, 5, 0);
        negativeButton.setLayoutParams(params);
        negativeButton.setTypeface(null, Typeface.BOLD);
        // applyDimension turns 6sp into pixels and setTextSize reads the number as sp again, e.g.
        // scaled density 2.0 gives 12, set as 12sp.
        negativeButton.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        negativeButton.setTextColor(getResources().getColor(R.color.btnTextColor));

        TableRow.LayoutParams params1 = new TableRow.LayoutParams();
        params1.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
        params1.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100f, getResources().getDisplayMetrics());
        params1.weight = 0.5f;
        params1.setMargins(80, 0,0, 0);

        Button positiveButton = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.btnBgColor));
        positiveButton.setPadding(5, 0, 5, 0);
        positiveButton.setTypeface(null, Typeface.BOLD);
        positiveButton.setLayoutParams(params1);
        positiveButton.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        positiveButton.setTextColor(getResources().getColor(R.color.btnTextColor));
    }

    // CLASS FOR DATE PICKER...
    public static class SelectDateFragment extends DialogFragment implements  DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        /**
         * The month passed in is zero-based, as in Calendar.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            populateSetDate(year , month , day);
        }

        public void populateSetDate(int year, int month, int day) {
            DecimalFormat precision = new DecimalFormat("00");
            // DecimalFormat "00" pads to two digits and the month is shifted by one, e.g. day 5
            // and month index 0 give "05/01/" followed by the year.
            currentDate = precision.format(day)+"/" +precision.format(month+1)+"/"+year;
            lblDate.setText(currentDate);
        }
    }
}
