/*
 * Lets a branch user choose a date range and, optionally, a party and a destination, then opens
 * BranchDelStatusDisplay with those choices. onCreate fills the from date with the first of the
 * current month and the to date with today. It then starts two worker threads that fetch the
 * destination and party lists over CallSoap, parse them with XmlParserBranchUser, and fill the two
 * autocomplete adapters on the UI thread. Both date labels share one DatePickerDialog listener,
 * and isFromDate decides which label it writes to. The Show button checks the network and the date
 * range, turns the typed party name into its id through arrParty, and passes five extras to the
 * next screen.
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

public class BranchDelStatus extends AppCompatActivity {

    TextView lblFromDate,lblToDate;
    AutoCompleteTextView edtParty,edtToCenter;
    Button btnShow;
    ArrayAdapter<String> adpParty,adpCenter;
    GlobalData globalData;
    /**
     * Starting date for the picker dialogs. The click handlers set these to today before
     * showDialog, and the date-set listener overwrites them with the picked date.
     */
    int day, month, year;
    /**
     * Tells the shared getDate listener which label receives the picked date. It must be set
     * before showDialog is called.
     */
    Boolean isFromDate = false;
    String currentDate;
    /**
     * arrParty holds "name|id" entries and stays null until the party fetch finishes. arrCenter
     * starts empty so that the adapter loop in fillCenters adds nothing when no model was parsed.
     */
    String[] arrParty,arrCenter={};
    List<String> lstCenter=new ArrayList<>();
    List<String> lstParty=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_del_status);

        lblFromDate = findViewById(R.id.lblBrDelStatusFromDate);
        lblToDate = findViewById(R.id.lblBrDelStatusToDate);
        edtParty = findViewById(R.id.edtBrDelStatus);
        edtToCenter = findViewById(R.id.edtBrDelStatusDest);
        btnShow = findViewById(R.id.btnBrDelStatus);

        globalData = (GlobalData) getApplicationContext();

        //fill from and to date
        Calendar cal = Calendar.getInstance();
        Date currentdate = Calendar.getInstance().getTime();
        DateFormat dtFmt = new SimpleDateFormat("dd/MM/yyyy");
        // Calendar.MONTH is zero-based, so the +1 turns index 2 into 3, and DecimalFormat("00")
        // pads it to "03". The resulting from date always starts at day "01".
        lblFromDate.setText("01/"+new DecimalFormat("00").format(cal.get(Calendar.MONTH) + 1)+"/" + cal.get(Calendar.YEAR));
        lblToDate.setText(dtFmt.format(currentdate));

        // Both calls start their own worker thread and return at once, so arrParty stays unset
        // and arrCenter empty until the replies arrive.
        try{
            fillCenters();
            getpartyList();
        }catch(Exception e){
            e.printStackTrace();
        }
        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity.showDialog calls onCreateDialog only the first time for each id and
                // reuses that dialog afterwards. These values of today therefore only seed the
                // first opening of each picker.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                isFromDate = true;
                showDialog(1);
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                isFromDate = false;
                showDialog(2);
            }
        });

        // On the Done key, the text is cleared unless it exactly equals the name part of some
        // arrParty entry. While arrParty is still null, any text is cleared. Returning false
        // leaves the event unconsumed, so the default Done handling still runs.
        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try{
                        if (arrParty != null)
                        {
                            int i = 0;
                            Boolean validParty = false;
                            for (i = 0; i < arrParty.length; i++) {
                                // The pattern "[|]" is a character class, so the pipe is matched
                                // literally instead of acting as regex alternation.
                                String[] splitParty = arrParty[i].split("[|]");
                                if (splitParty[0].equals(edtParty.getText().toString()))
                                {
                                    validParty = true;
                                    break;
                                }
                            }
                            if (validParty == false)
                            {
                                edtParty.setText("");
                            }
                        }
                        else
                        {
                            edtParty.setText("");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyLibrary myLibrary = new MyLibrary();
                if(myLibrary.isConnected(getApplicationContext())){
                    // isValidDate shows its own toast on failure, so no extra message is needed
                    // here.
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        // With no party, no party list loaded, or a name that matches no entry,
                        // the account id sent is "0" and the party name is empty.
                        String currentparty = "", currentpartyId = "0", currentToCenter = "";

                        //get party name and id
                        if (arrParty != null && !edtParty.getText().toString().equals("")) {
                            //splits party name and id
                            for (int i = 0; i < arrParty.length; i++) {
                                String[] splitcurrentparty = arrParty[i].split("[|]");
                                //checks selected name is party name or not
                                if (splitcurrentparty[0].equals(edtParty.getText().toString())) {
                                    //gets account id
                                    currentparty = splitcurrentparty[0];
                                    currentpartyId = splitcurrentparty[1];
                                    break;
                                }
                            }
                        }
                        //get to center
                        if (!edtToCenter.getText().toString().equals("")) {
                            currentToCenter = edtToCenter.getText().toString();
                        }
                        // These extra keys ("fd", "td", "account", "partyName", "toCenter") must
                        // match the ones BranchDelStatusDisplay reads in its onCreate.
                        Intent intent = new Intent(getApplicationContext(), BranchDelStatusDisplay.class);
                        intent.putExtra("fd", lblFromDate.getText().toString());
                        intent.putExtra("td", lblToDate.getText().toString());
                        intent.putExtra("account", currentpartyId);
                        intent.putExtra("partyName", currentparty);
                        intent.putExtra("toCenter", currentToCenter);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Ids 1 and 2 build identical dialogs. Keeping two ids gives each label its own cached
        // dialog instance, and any other id yields null.
        switch (id) {
            case 1:
                return new DatePickerDialog(this,
                        getDate, year, month, day);
            case 2:
                return new DatePickerDialog(this,
                        getDate, year, month, day);
        }
        return null;
    }

    /**
     * Shared by both pickers. It stores the picked date and writes it as zero-padded dd/MM/yyyy,
     * with month + 1 because DatePicker months are zero-based. For example, day 5 with month index
     * 0 becomes "05/01/" followed by the year.
     */
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int curyear,
                              int curmonth, int curday) {
            year = curyear;
            month = curmonth;
            day = curday;
            currentDate = new DecimalFormat("00").format(day) + "/"
                    + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    };

    //checks valid date
    public Boolean isValidDate(String strFromDate, String strToDate) {
        Boolean validDate = true;
        try {
            if (strFromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                validDate = false;
            } else if (strToDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                validDate = false;
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date d1 = dateFormat.parse(strFromDate);
                Date d2 = dateFormat.parse(strToDate);
                long diff = d2.getTime() - d1.getTime();
                // 1000*60*60*24 is 86,400,000 ms, and integer division gives whole days. Both
                // dates parse to midnight, so 01/01 to 01/02 gives 31 (accepted) and 01/01 to
                // 02/02 gives 32 (rejected).
                int days = (int) (diff / (1000 * 60 * 60 * 24));

                if (days < 0) { //total days should not be less than 0
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    validDate = false;
                } else if (days > 31) { //total days should not be greater than 31
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                    validDate = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return validDate;
    }

    //fills destination control
    public void fillCenters() {
        try {
            // The progress dialog is indeterminate and not cancelable, so it blocks the screen
            // until the worker's finally block dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Destination List ...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        String keys[] = {"RegCode"};
                        String vals[] = {globalData.getRegCode()};

                        CallSoap callSoap = new CallSoap();
                        // A null reply makes the StringReader constructor throw, which leads into
                        // the catch below and the return to BranchAdminHome.
                        String result = callSoap.callWebService(keys, vals, "BrDestList", "BrDestList");
                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);

                        XmlParserBranchUser xmlParser = new XmlParserBranchUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();
                        XMLReader reader = parser.getXMLReader();
                        reader.setContentHandler(xmlParser);
                        reader.parse(is);

                        List<DataModelBranchUser> lst = xmlParser.list;
                        if (lst != null) {
                            for (final DataModelBranchUser mdl : lst) {
                                // Each parsed model overwrites arrCenter, so only the last model's
                                // "|"-separated centers are kept.
                                arrCenter = mdl.getCenters().split("[|]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {

                                //adds to combo
                                int i = 0;
                                for (i = 0; i < arrCenter.length; i++) {
                                    // Each center entry is comma-separated, and only its first
                                    // field is offered as a suggestion and later sent as the
                                    // destination.
                                    String[] splitCenter = arrCenter[i].split(",");
                                    lstCenter.add(splitCenter[0]);
                                }
                                // The adapter is built on the UI thread because it is attached to
                                // a view. lstCenter is filled on the same thread just before.
                                adpCenter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstCenter);
                                edtToCenter.setAdapter(adpCenter);
                                //start suggesting after 1 character
                                edtToCenter.setThreshold(1);

                            }

                        });
                    } catch (Exception ex) {
                        // Any failure, whether network, SOAP or XML, shows a toast, opens
                        // BranchAdminHome and closes this screen.
                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Destination list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } finally {
                        // Runs on the worker thread right after the UI work has been posted, so
                        // the dialog may close before the adapter is filled.
                        Loading.dismiss();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//fills party autocomplete control
    public void getpartyList() {
        try {
            arrParty = null;
            adpParty = null;
            lstParty = null;
            lstParty = new ArrayList<>();

            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Party List...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    try {
                        String keys[] = {"RegCode"};
                        String vals[] = {globalData.getRegCode()};

                        CallSoap callSoap = new CallSoap();
                        String result = callSoap.callWebService(keys, vals, "BrAllAccount", "BrAllAccount");
                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);

                        XmlParserBranchUser xmlParser = new XmlParserBranchUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();
                        XMLReader reader = parser.getXMLReader();
                        reader.setContentHandler(xmlParser);
                        reader.parse(is);

                        List<DataModelBranchUser> lst = xmlParser.list;
                        if (lst != null) {
                            for (final DataModelBranchUser mdl : lst) {
                                // Parties are separated by "~", each entry being "name|id". A
                                // later model overwrites an earlier one.
                                arrParty = mdl.getRetrievePartyListResult().split("[~]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    int i = 0;

                                    // If no model was parsed, arrParty is still null. The
                                    // resulting exception is caught just below, and the party
                                    // field gets no suggestions.
                                    for (i = 0; i < arrParty.length; i++) {
                                        String[] splitParty = arrParty[i].split("[|]");
                                        // Only the name part is shown. The id is recovered from
                                        // arrParty when Show is pressed.
                                        lstParty.add(splitParty[0]);
                                    }

                                    adpParty = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_autocomp, lstParty);
                                    edtParty.setAdapter(adpParty);

                                    edtParty.setThreshold(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The same failure handling as the destination fetch: a toast, a return to
                        // BranchAdminHome, and this screen finishes.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Party List. Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } finally {
                        Loading.dismiss();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
