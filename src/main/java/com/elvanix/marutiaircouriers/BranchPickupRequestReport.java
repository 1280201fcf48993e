/*
 * Shows a filter screen for a branch pickup request report and opens
 * BranchPickupRequestReportDetail with the chosen filters as intent extras. On creation it fills
 * default dates and starts two background SOAP calls that fetch the party and mobile-user lists,
 * parse the XML replies with SAX, and feed the names into two autocomplete fields on the UI
 * thread. The date labels share the year/month/day fields and the isFromDate flag with one
 * DatePickerDialog listener, which writes the picked date back as dd/MM/yyyy. The Show button
 * checks the network and the date range, then maps the typed party and user names back to their
 * ids through the raw record arrays.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchPickupRequestReport extends AppCompatActivity {
    /**
     * Set by whichever date label was tapped and read by getDate to decide which label receives
     * the picked date.
     */
    Boolean isFromDate = false;
    TextView lblFromDate, lblToDate;
    /**
     * Raw records from the service after splitting on "~"; each is further split on "|", with
     * field 0 the name and field 1 the id sent to the detail screen, and for parties field 2 is
     * the code shown when the checkbox is on.
     */
    String[] arrParty, arrUser;
    /**
     * Display strings built in the same index order as arrParty, so index i here and in arrParty
     * describe the same party; the Show handler relies on that alignment.
     */
    List<String> lstParty = new ArrayList<String>();
    List<String> lstUser = new ArrayList<String>();
    ArrayAdapter<String> adpUser;
    /**
     * Shared by the label click handlers, onCreateDialog and getDate; month is zero-based as
     * Calendar uses it.
     */
    int year;
    int month;
    int day;
    GlobalData globalData;
    AutoCompleteTextView edtParty, edtUser;
    String currentDate;
    Button btnShow;
    RadioGroup radioGrpRptPickType;
    CheckBox chkLoad;
    ArrayAdapter<String> adpParty;

    /**
     * Finishes the screen on Back but still passes the key to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_pickup_request_report);
        chkLoad = findViewById(R.id.chkBrPickUpReport);
        radioGrpRptPickType = findViewById(R.id.radioBrGrpPickupRegTypeFilter);
        lblFromDate = findViewById(R.id.lblBrPickupRegFromDate);
        lblToDate = findViewById(R.id.lblBrPickupRegToDate);
        edtParty = findViewById(R.id.edtBrPickupRegParty);
        edtUser = findViewById(R.id.edtBrPikcupRegUser);
        btnShow = findViewById(R.id.btnRptPickupRegShow);
        // The application object supplies the RegCode that both list fetches send to the service.
        globalData = (GlobalData) getApplicationContext();
        // from date defaults to the first of the current month, to date to today
        Calendar cal = Calendar.getInstance();
        Date today = Calendar.getInstance().getTime();
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Calendar.MONTH is zero-based, so 1 is added and padded; for month index 0 this gives
        // "01/01/" followed by the year.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
        lblToDate.setText(sdf.format(today));
        // Both calls only start background threads and return at once, so the lists stay empty
        // until their UI posts run.
        try {
            getpartyList();
            getuserList();
        } catch (Exception e) {
            e.printStackTrace();
        }
//change listener and load customer with code
        chkLoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The party entries change format between plain names and "code - name", so text
                // typed in the old format is cleared rather than left unmatched.
                edtParty.setText("");
                if (isChecked)
                    loadAccData(true);
                else
                    loadAccData(false);
            }
        });


        lblFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date currently shown in the label.
                final Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                isFromDate = true;
                // Dialog ids 1 and 2 build the same picker; only isFromDate tells getDate which
                // label to update.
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
                isFromDate = false;
                showDialog(2);
            }
        });
        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the text must equal a party as shown in lstParty (its name, or "code -
                // name" when loaded with code), or it is cleared; returning false leaves the rest
                // of the Done handling to the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        if (arrParty == null) {
                            edtParty.setText("");
                            return false;
                        }
                        int i;
                        int mx = arrParty.length;
                        Boolean isOk = false;
                        for (i = 0; i < mx; i++) {
                            if (lstParty.get(i).equals(edtParty.getText().toString())) {
                                isOk = true;
                                break;
                            }
                        }


                        if (!isOk) {
                            edtParty.setText("");
                            return false;
                        }
                    } catch (Exception ex) {

                    }
                }
                return false;
            }
        });
        // Same Done check as the party field: the text must equal an entry of lstUser, which holds
        // user names only, or it is cleared.
        edtUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        if (arrUser == null) {
                            edtUser.setText("");
                            return false;
                        }
                        int i;
                        int mx = arrUser.length;
                        Boolean isOk = false;
                        for (i = 0; i < mx; i++) {
                            if (lstUser.get(i).equals(edtUser.getText().toString())) {
                                isOk = true;
                                break;
                            }
                        }


                        if (!isOk) {
                            edtUser.setText("");
                            return false;
                        }
                    } catch (Exception ex) {

                    }
                }
                return false;
            }
        });
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first; without a connection nothing is validated and
                // only a toast is shown.
                Boolean isConnected = new MyLibrary().isConnected(getApplicationContext());
                if (isConnected) {
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {

                        String pick = "";
                        String acc = "0";
                        String user = "0";
                        String partyname = "";
                        String username = "";
                        // The checked button's label text picks the report type; pick stays empty
                        // if the text matches none of the three labels.
                        int selectedId = radioGrpRptPickType.getCheckedRadioButtonId();
                        RadioButton radioButton = findViewById(selectedId);
                        if (radioButton.getText().toString().equals("User Wise"))
                            pick = "USER";
                        else if (radioButton.getText().toString().equals("Account Wise"))
                            pick = "ACCOUNT";
                        else if (radioButton.getText().toString().equals("Date Wise"))
                            pick = "DATE";

                        // The match is made on the display text in lstParty, so it works in both
                        // checkbox modes; with record "A|12|C01" and text "C01 - A", partyname
                        // becomes "A" and acc "12".
                        if (arrParty != null && !edtParty.getText().toString().equals("")) {
                            int i;
                            int mx = arrParty.length;

                            for (i = 0; i < mx; i++) {
                                String party[] = arrParty[i].split("[|]");
                                if (lstParty.get(i).equals(edtParty.getText().toString())) {
                                    partyname = party[0];
                                    acc = party[1];
                                    break;
                                }
                            }
                        }
                        // acc stays "0" when no record matched or the party list has not loaded,
                        // and the field is then cleared so the screen agrees with what is sent.
                        if (acc.equals("0"))
                            edtParty.setText("");
                        // Users are matched on the name field of each raw record directly; with
                        // record "U1|7" and text "U1", username becomes "U1" and user "7".
                        if (arrUser != null && !edtUser.getText().toString().equals("")) {
                            int i;
                            int mx = arrUser.length;

                            for (i = 0; i < mx; i++) {
                                String users[] = arrUser[i].split("[|]");
                                if (users[0].equals(edtUser.getText().toString())) {
                                    username = users[0];
                                    user = users[1];
                                    break;
                                }
                            }
                        }
                        // As with the party, an unmatched or unloaded user leaves "0" and clears
                        // the field.
                        if (user.equals("0"))
                            edtUser.setText("");
                        // account and user carry "0", and the two names stay empty, when no match
                        // was found.
                        Intent intent = new Intent(getApplicationContext(), BranchPickupRequestReportDetail.class);
                        intent.putExtra("PickupType", pick);
                        intent.putExtra("fd", lblFromDate.getText().toString());
                        intent.putExtra("td", lblToDate.getText().toString());
                        intent.putExtra("account", acc);
                        intent.putExtra("partyName", partyname);
                        intent.putExtra("user", user);
                        intent.putExtra("userName", username);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Stores the picked values in the shared fields and formats them to match the dd/MM/yyyy
     * pattern that isValidDate parses; day 5 of month index 0 gives "05/01/" followed by the year.
     */
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearIn, int monthIn, int dayOfMonth) {
            year = yearIn;
            month = monthIn;
            day = dayOfMonth;
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate)
                lblFromDate.setText(currentDate);
            else
                lblToDate.setText(currentDate);
        }
    };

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
     * Returns true only when both labels hold real dates, the to date is not before the from date,
     * and the gap is at most 31 days; each rejection shows its own toast.
     */
    public Boolean isValidDate(String fromDate, String toDate) {
        try {
            // The labels are compared with the placeholder strings, which mean no date was chosen.
            if (fromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (toDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                return false;
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = dateFormat.parse(fromDate);
            Date date2 = dateFormat.parse(toDate);


            long difference = date2.getTime() - date1.getTime();
            // Integer division truncates the millisecond gap to whole days; the 1st of a 31-day
            // month to the 1st of the next gives 31 and passes, one more day gives 32 and fails.
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            if (days < 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                return false;
            } else if (days > 31) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                return false;
            } else
                return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // <-------retrieving list of party ------->
    public void getpartyList() {
        try {

            // Clears the previous results so a fresh call starts from empty state before the reply
            // arrives.
            arrParty = null;
            adpParty = null;
            lstParty = null;
            lstParty = new ArrayList<String>();

            // Indeterminate and not cancelable, so it blocks the screen until the finally block
            // dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Party List...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {

                        String[] arrParam = new String[]{"RegCode"};
                        String[] arrParamVal = new String[]{globalData.getRegCode()};

                        // Parameter names and values are paired by index; the reply is an XML
                        // string handed to the SAX parser below.
                        String result = new CallSoap().callWebService(arrParam, arrParamVal, "BrCreditPartyListWithCode", "BrCreditPartyListWithCode");
                        BufferedReader bufferedReader = new BufferedReader(new StringReader(result));
                        InputSource inputSource = new InputSource(bufferedReader);
                        XmlParserBranchUser parser = new XmlParserBranchUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser p = factory.newSAXParser();
                        XMLReader reader = p.getXMLReader();
                        // never resolve external entities
                        reader.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        reader.setContentHandler(parser);
                        reader.parse(inputSource);
                        List<DataModelBranchUser> list = parser.list;

                        // Each model overwrites arrParty, so the last one's result wins; with a
                        // null or empty list arrParty stays null, the UI runnable throws on
                        // length, the exception is printed and the field gets no suggestions.
                        if (list != null)
                            for (DataModelBranchUser model : list) {
                                arrParty = model.getRetrievePartyListResult().split("[~]");
                            }

                        // The adapter must be set on the UI thread, so list building is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    int i;
                                    int mx = arrParty.length;
                                    for (i = 0; i < mx; i++) {
                                        String parties[] = arrParty[i].split("[|]");
                                        // Only the name is shown at first, matching the unchecked
                                        // code checkbox.
                                        lstParty.add(parties[0]);

                                    }

                                    adpParty = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstParty);
                                    edtParty.setAdapter(adpParty);

                                    // Suggestions appear after one typed character.
                                    edtParty.setThreshold(1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any fetch or parse failure shows a toast, opens BranchAdminHome and
                        // closes this screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Party List. Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } finally {
                        // Runs on both the success and failure paths, so the progress dialog is
                        // always closed once the thread ends.
                        Loading.dismiss();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // <-------retrieving list of Mobile User ------->
    public void getuserList() {
        try {
            // Runs alongside the party fetch, so two progress dialogs can be open at once.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching User List ...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {

                        String[] arrParam = new String[]{"RegCode"};
                        String[] arrParamVal = new String[]{globalData.getRegCode()};

                        String result = new CallSoap().callWebService(arrParam, arrParamVal, "BrMobileUserList", "BrMobileUserList");
                        BufferedReader bufferedReader = new BufferedReader(new StringReader(result));
                        InputSource inputSource = new InputSource(bufferedReader);
                        XmlParserBranchUser parser = new XmlParserBranchUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser p = factory.newSAXParser();
                        XMLReader reader = p.getXMLReader();
                        // never resolve external entities
                        reader.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        reader.setContentHandler(parser);
                        reader.parse(inputSource);
                        List<DataModelBranchUser> users = parser.list;

                        if (users != null)
                            for (DataModelBranchUser user : users) {
                                // Same last-model-wins rule as the party list; arrUser stays null
                                // when no model is returned.
                                arrUser = user.getRetrieveMobileUserListResult().split("[~]");
                            }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    int i;
                                    int mx = arrUser.length;
                                    for (i = 0; i < mx; i++) {
                                        String users[] = arrUser[i].split("[|]");
                                        // lstUser gets only the name field, so the Done check and
                                        // the suggestions both use names.
                                        lstUser.add(users[0]);

                                    }

                                    adpUser = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstUser);
                                    edtUser.setAdapter(adpUser);

                                    edtUser.setThreshold(1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception ex) {

                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching User list.Please try again.", Toast.LENGTH_SHORT).show();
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

    //  to load customer party list
    private void loadAccData(final Boolean isWithCode) {
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait", "Fetching Data", true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                lstParty.clear();
                                int i;
                                // If arrParty is still null because the fetch has not finished or
                                // failed, this throws, the exception is printed and lstParty stays
                                // cleared.
                                int mx = arrParty.length;
                                for (i = 0; i < mx; i++) {
                                    String accounts[] = arrParty[i].split("[|]");
                                    // With code, each record needs a third field; a record lacking
                                    // it throws, stopping the rebuild with lstParty partly filled
                                    // and the adapter not replaced.
                                    if (isWithCode)
                                        lstParty.add((accounts[2] + " - " + accounts[0]).trim());
                                    else
                                        lstParty.add(accounts[0]);

                                }

                                adpParty = null;
                                // A new adapter is set so the autocomplete filters on the rebuilt
                                // strings.
                                adpParty = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstParty);
                                edtParty.setAdapter(adpParty);
                                edtParty.setThreshold(1);


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Loading.dismiss();
                }
            }
        });
        thread.start();
    }
}
