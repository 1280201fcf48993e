/*
 * Collects filters for a branch outward register (date range, number range, city, party or
 * delivery boy, and four check flags) and opens one of two report screens with them as intent
 * extras. onCreate binds the views, sets both date labels to today, then starts three background
 * SOAP lookups. Those lookups fill arrCargoParty, arrDeliveryBoy and arrOutwardCity, and then fill
 * the autocomplete lists and adapters on the UI thread. The radio group decides whether edtParty
 * offers cargo parties or delivery boys, and the editor listeners clear typed text that matches no
 * loaded entry. Tapping a date label opens a DatePickerDialog through showDialog, and
 * isOutwardFromDate tells onDateSet which label to fill. The Show button checks connectivity and
 * isValidDate, maps the chosen name back to its account from the raw entries, and starts the
 * report activity.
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
import android.widget.DatePicker;
import android.widget.EditText;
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

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchOutwardRegister extends AppCompatActivity {

    /**
     * The checked button's label is compared with "Transhipment Outward" to choose the party list,
     * the validation array and the report screen; any other label is handled as the delivery-boy
     * case.
     */
    RadioGroup radioGrpOutwardType;
    TextView lblOutwardFromDate, lblOutwardToDate, lblCargoPartyAccount;
    AutoCompleteTextView edtOutwardCity, edtParty;
    EditText edtOutwardFromNo, edtOutwardToNo;
    Button btnShow;
    /**
     * Written only by onDateSet; onCreate declares a local currentDate of its own that hides this
     * field.
     */
    String currentDate;
    /**
     * Set by the two date-label listeners just before showDialog, and read in onDateSet to pick
     * which label gets the chosen date.
     */
    Boolean isOutwardFromDate = false;
    /**
     * Seed date for the picker; month is zero-based as in Calendar, so January is 0.
     */
    int day, month, year;
    GlobalData globalData;

    /**
     * Each adapter is built on the UI thread once its lookup finishes and stays null until then.
     */
    ArrayAdapter<String> adpPartyName, adpOutwardCity, adpDeliveryBoy;
    /**
     * Raw entries from the service: cargo-party and delivery-boy entries have the form
     * name|account, and city entries carry the name before the first comma. Each array is null
     * until its lookup sets it.
     */
    String arrCargoParty[], arrOutwardCity[], arrDeliveryBoy[];
    /**
     * Hold only the display names, which are the part of each raw entry before its separator, and
     * back the adapters.
     */
    List<String> lstCargoParty = new ArrayList<>();
    List<String> lstOutwardCity = new ArrayList<>();
    List<String> lstDeliveryBoy = new ArrayList<>();
    /**
     * A ticked box sends "1" as its check1..check4 extra, and an unticked one sends an empty
     * string.
     */
    CheckBox chk1, chk2, chk3, chk4;

    /**
     * Shared by both pickers; the same listener serves From and To, and the flag decides where the
     * result goes.
     */
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int Year, int monthOfYear, int dayOfMonth) {
            year = Year;
            month = monthOfYear;
            day = dayOfMonth;

            // DecimalFormat("00") pads to two digits, and month gets +1 because picker months are
            // zero-based: day 5 with month index 2 gives "05/03/" followed by the year, the
            // dd/MM/yyyy form that isValidDate parses.
            currentDate =  new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format((month + 1)) + "/" + year;

            if (isOutwardFromDate == true) {
                lblOutwardFromDate.setText(currentDate);
            } else {
                lblOutwardToDate.setText(currentDate);
            }

            if (isOutwardFromDate == true)
            {
                lblOutwardFromDate.setText(currentDate);
            }
            else
            {
                lblOutwardToDate.setText(currentDate);
            }
        }
    };

    /**
     * Back finishes the activity and still passes the event to the superclass, so default back
     * handling runs as well; other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_outward_register);

        radioGrpOutwardType = findViewById(R.id.radioBrGrpOutwardTypeFilter);
        lblOutwardFromDate = findViewById(R.id.lblBrOutwardFromDate);
        lblOutwardToDate = findViewById(R.id.lblBrOutwardToDate);
        edtOutwardFromNo = findViewById(R.id.lblBrOutwardFromNo);
        edtOutwardToNo = findViewById(R.id.lblBrOutwardToNo);
        edtParty = findViewById(R.id.edtBrTranshipmentParty);
        edtOutwardCity = findViewById(R.id.edtBrOutwardCity);

        lblCargoPartyAccount = findViewById(R.id.CargoPartyAccount);
        btnShow = findViewById(R.id.btnShow);
        chk1 = findViewById(R.id.chk1);
        chk2 = findViewById(R.id.chk2);
        chk3 = findViewById(R.id.chk3);
        chk4 = findViewById(R.id.chk4);

        // The application object is cast to GlobalData, and its getRegCode() value is the only
        // parameter sent with each of the three lookups.
        globalData = (GlobalData) getApplicationContext();
        Date date = Calendar.getInstance().getTime();
        // Uses the same dd/MM/yyyy pattern that onDateSet writes and isValidDate parses, so the
        // default labels are accepted as they are.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final String currentDate = dateFormat.format(date);

        lblOutwardFromDate.setText(currentDate);
        lblOutwardToDate.setText(currentDate);

        // Each loader shows its own progress dialog, starts a worker thread and returns at once,
        // so the lists fill in later in whatever order the replies arrive. This catch only sees
        // errors raised while starting them.
        try {
            GetPartyList();
            DeliveryBoyList();
            GetOutwardCity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        radioGrpOutwardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // The button is looked up again from the group instead of using checkedId, and its
                // label text decides the branch.
                int selectedId = radioGrpOutwardType.getCheckedRadioButtonId();
                RadioButton selectedRadioButtn = findViewById(selectedId);
                String selected = selectedRadioButtn.getText().toString();
                // Clearing the field keeps a name from one list from staying in the box after the
                // source list is switched.
                edtParty.setText("");

                if (selected.equals("Transhipment Outward")) {
                    // Threshold 1 makes suggestions appear after the first typed character.
                    edtParty.setAdapter(adpPartyName);
                    edtParty.setThreshold(1);
                    lblCargoPartyAccount.setText("Cargo Paty A/C");
                    edtParty.setHint("Select Cargo Party A/C");
                } else {
                    edtParty.setAdapter(adpDeliveryBoy);
                    edtParty.setThreshold(1);
                    lblCargoPartyAccount.setText("Delivery Boy Name");
                    edtParty.setHint("Select Delivery Boy Name");
                }
            }
        });

        lblOutwardFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with today's date. Activity.showDialog creates a dialog per
                // id only on its first use and reuses it afterwards, so this seed only affects the
                // first opening.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                isOutwardFromDate = true;
                // Id 1 is the From picker and id 2 the To picker; onCreateDialog builds the same
                // kind of dialog for both, and the separate ids keep them as separate managed
                // dialogs.
                showDialog(1);
            }
        });

        lblOutwardToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                isOutwardFromDate = false;
                showDialog(2);
            }
        });

        // On the Done action the typed text must exactly equal the name part of one loaded entry
        // (whole string, case-sensitive), or the field is cleared. A name picked from the dropdown
        // is inserted exactly, so it passes.
        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                int selectedId = radioGrpOutwardType.getCheckedRadioButtonId();
                RadioButton selectedRadioButtn = findViewById(selectedId);
                String selected = selectedRadioButtn.getText().toString();

                String parties[];
                Boolean isCargoPartyName = false;

                if (selected.equals("Transhipment Outward")) {
                    try {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Before the list has loaded, arrCargoParty is null and any typed text
                            // is discarded.
                            if (arrCargoParty != null) {
                                int itemPos = 0;
                                int arrLen = arrCargoParty.length;

                                for (itemPos = 0; itemPos < arrLen; itemPos++) {
                                    // split takes a regex, so the pipe sits in a character class
                                    // to be matched literally: "ABC|123" gives ["ABC", "123"], and
                                    // only index 0 is compared.
                                    parties = arrCargoParty[itemPos].split("[|]");
                                    if (parties[0].equals(edtParty.getText().toString())) {
                                        isCargoPartyName = true;
                                        break;
                                    }
                                }
                                // No entry matched, so the unknown name is removed instead of
                                // being sent with a default account.
                                if (isCargoPartyName == false) {
                                    edtParty.setText("");
                                }

                            } else {
                                edtParty.setText("");
                            }
                        }

                    } catch (Exception ex) {
                    }
                } else {
                    try {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (arrDeliveryBoy!= null) {
                                int itemPos = 0;
                                int arrLen = arrDeliveryBoy.length;

                                for (itemPos = 0; itemPos < arrLen; itemPos++) {
                                    // Delivery-boy entries use the same name|account layout, so
                                    // the lookup is identical apart from the array it reads.
                                    parties = arrDeliveryBoy[itemPos].split("[|]");
                                    if (parties[0].equals(edtParty.getText().toString())) {
                                        isCargoPartyName = true;
                                        break;
                                    }
                                }
                                if (isCargoPartyName == false) {
                                    edtParty.setText("");
                                }

                            } else {
                                edtParty.setText("");
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

        edtOutwardCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String cities[];

                // Only the Done action triggers the check; other editor actions leave the text
                // untouched.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int itemPos = 0;
                    // A null array gives length 0, so nothing matches and any typed city is
                    // cleared.
                    int arrLen = arrOutwardCity == null ? 0 : arrOutwardCity.length;
                    Boolean isCity = false;

                    for (itemPos = 0; itemPos < arrLen; itemPos++) {
                        // Only the part before the first comma is compared, which is the same part
                        // shown in the dropdown.
                        cities = arrOutwardCity[itemPos].split("[,]");
                        if (cities[0].equals(edtOutwardCity.getText().toString())) {
                            isCity = true;
                            break;
                        }
                    }
                    if (isCity == false) {
                        edtOutwardCity.setText("");
                    }
                }
                return false;
            }
        });

        // Validation runs in two stages, connectivity and then dates and numbers, and only when
        // both pass is an activity started.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyLibrary myLibrary = new MyLibrary();

                // Without a connection, only the network error toast is shown.
                if (myLibrary.isConnected(getApplicationContext()) == true) {
                    // isValidDate shows its own toast when it returns false, so nothing else
                    // happens here in that case.
                    if (isValidDate(lblOutwardFromDate.getText().toString(), lblOutwardToDate.getText().toString()) == true) {
                        // The account defaults to "0" and the name to empty when no party is typed
                        // or the text matches no entry, and the report screen receives these
                        // defaults as they are.
                        String selDeliveryBoyAccount = "0";
                        String selCargoPartyAccount = "0";
                        String selCargoPartyName = "";
                        String selOutwardFromNo = "";
                        String selOutwardToNo = "";
                        String selOutwardCity = "";
                        String check1 = "";
                        String check2 = "";
                        String check3 = "";
                        String check4 = "";

                        int selectId = radioGrpOutwardType.getCheckedRadioButtonId();
                        RadioButton rdoOutwardType = findViewById(selectId);

                        // Empty number and city fields are sent as empty strings rather than
                        // omitted.
                        if (!(edtOutwardFromNo.getText().toString().equals(""))) {
                            selOutwardFromNo = edtOutwardFromNo.getText().toString();
                        }
                        if (!(edtOutwardToNo.getText().toString().equals(""))) {
                            selOutwardToNo = edtOutwardToNo.getText().toString();
                        }
                        if (!(edtOutwardCity.getText().toString().equals(""))) {
                            selOutwardCity = edtOutwardCity.getText().toString();
                        }
                        if(chk1.isChecked())
                        {
                            check1 = "1";
                        }
                        if(chk2.isChecked())
                        {
                            check2 = "1";
                        }
                        if(chk3.isChecked())
                        {
                            check3 = "1";
                        }
                        if(chk4.isChecked())
                        {
                            check4 = "1";
                        }

                        // The label chooses both the raw array used for the account lookup and the
                        // target report activity.
                        if (rdoOutwardType.getText().toString().equals("Transhipment Outward")) {
                            if (!(edtParty.getText().toString().equals("")))
                            {
                                int itemPos = 0;
                                // A null array means no entries are loaded, so the loop is skipped
                                // and the defaults are kept.
                                int arrLen = arrCargoParty == null ? 0 : arrCargoParty.length;
                                String parties[];

                                for (itemPos = 0; itemPos < arrLen; itemPos++) {
                                    parties = arrCargoParty[itemPos].split("[|]");

                                    // On a match, "ABC|123" gives account "123" and partyName
                                    // "ABC". The first match wins, so a repeated name always
                                    // resolves to its earliest entry.
                                    if (parties[0].equals(edtParty.getText().toString())) {
                                        selCargoPartyAccount = parties[1];
                                        selCargoPartyName = parties[0];
                                        break;
                                    }
                                }
                            }

                            // Both report screens receive the same extra keys. Only the source of
                            // "account" differs: a cargo-party account here, and a delivery-boy
                            // account in the other branch.
                            Intent intent = new Intent(getApplicationContext(), BranchOutwardTranshipmentRegisterTotal.class);
                            intent.putExtra("OutwardFromNo", selOutwardFromNo);
                            intent.putExtra("OutwardToNo", selOutwardToNo);
                            intent.putExtra("OutwardFromDate", lblOutwardFromDate.getText().toString());
                            intent.putExtra("OutwardToDate", lblOutwardToDate.getText().toString());
                            intent.putExtra("account", selCargoPartyAccount);
                            intent.putExtra("partyName", selCargoPartyName);
                            intent.putExtra("OutwardCity", selOutwardCity);
                            intent.putExtra("check1",check1);
                            intent.putExtra("check2",check2);
                            intent.putExtra("check3",check3);
                            intent.putExtra("check4",check4);
                            startActivity(intent);
                        }
                        else
                        {

                            // Every label other than "Transhipment Outward" lands here and opens
                            // the local register with the delivery-boy account.
                            if (!(edtParty.getText().toString().equals("")))
                            {
                                int itemPos = 0;
                                int arrLen = arrDeliveryBoy == null ? 0 : arrDeliveryBoy.length;
                                String parties[];

                                for (itemPos = 0; itemPos < arrLen; itemPos++)
                                {
                                    parties = arrDeliveryBoy[itemPos].split("[|]");

                                    if (parties[0].equals(edtParty.getText().toString()))
                                    {
                                        selDeliveryBoyAccount = parties[1];
                                        selCargoPartyName = parties[0];
                                        break;
                                    }
                                }
                            }

                            // A name chosen from the NO DELIVERY BOY entry sends that text as both
                            // account and partyName.
                            Intent intent = new Intent(getApplicationContext(), BranchOutwardLocalRegisterTotal.class);
                            intent.putExtra("OutwardFromNo", selOutwardFromNo);
                            intent.putExtra("OutwardToNo", selOutwardToNo);
                            intent.putExtra("OutwardFromDate", lblOutwardFromDate.getText().toString());
                            intent.putExtra("OutwardToDate", lblOutwardToDate.getText().toString());
                            intent.putExtra("account", selDeliveryBoyAccount);
                            intent.putExtra("partyName", selCargoPartyName);
                            intent.putExtra("OutwardCity", selOutwardCity);
                            intent.putExtra("check1",check1);
                            intent.putExtra("check2",check2);
                            intent.putExtra("check3",check3);
                            intent.putExtra("check4",check4);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Uses a string resource here, while the other messages in this screen are
                    // inline text.
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called by showDialog for ids 1 and 2, and both return a picker that reports to getDate. The
     * year, month and day fields must already hold the seed date when this runs; any other id
     * gives null.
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
     * Checks run in order and stop at the first failure, each with its own toast. The order is:
     * From label still showing its prompt text, To label still showing its prompt, a To number
     * without a From number, a From number without a To number, and finally the day span. Both
     * numbers empty or both filled pass the number checks.
     */
    public Boolean isValidDate(String fromDate, String toDate) {
        try {
            if (fromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), android.widget.Toast.LENGTH_SHORT).show();
                return false;
            } else if (toDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), android.widget.Toast.LENGTH_SHORT).show();
                return false;
            } else if (edtOutwardFromNo.getText().toString().length() == 0 && edtOutwardToNo.getText().toString().length() != 0) {
                Toast.makeText(getApplicationContext(), "Enter From No...", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            } else if (edtOutwardToNo.getText().toString().length() == 0 && edtOutwardFromNo.getText().toString().length() != 0) {
                Toast.makeText(getApplicationContext(), "Enter To No...", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // A label that does not parse as dd/MM/yyyy throws, lands in the catch and returns
                // false with no toast.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date d1 = sdf.parse(fromDate);
                Date d2 = sdf.parse(toDate);

                long diff = d2.getTime() - d1.getTime();
                // The millisecond difference divided by 86,400,000 truncates to whole days. The
                // same From and To date gives 0 and passes, a From after the To gives a negative
                // count and is rejected, and a span of 31 days passes while 32 fails.
                long diffDays = diff / (24 * 60 * 60 * 1000);

                if (diffDays < 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorInvalidDateDiff), android.widget.Toast.LENGTH_SHORT).show();
                    return false;
                } else if (diffDays > 31) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorDateDiff), android.widget.Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets the cargo-party fields, shows a blocking progress dialog and fetches the list on a
     * worker thread. BrCargoPartyList is called with RegCode, the XML reply is parsed with SAX and
     * the result string is split into entries. Success fills lstCargoParty and attaches the
     * adapter to edtParty on the UI thread; failure shows a toast, opens BranchAdminHome and
     * finishes this screen.
     */
    public void GetPartyList() {
        try {
            arrCargoParty = null;
            adpPartyName = null;
            lstCargoParty = null;
            lstCargoParty = new ArrayList<String>();

            // The dialog is indeterminate and not cancelable, so the user cannot close it; the
            // finally block below dismisses it whether the fetch succeeds or fails.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Party List...", true, false);
            Thread threadPartyList = new Thread(new Runnable() {

                public void run() {
                    try {
                        String METHOD_NAME = "BrCargoPartyList";
                        String SOAP_ACTION = "BrCargoPartyList";

                        String[] arrParaName = {"RegCode"};
                        String[] arrParaVal = {globalData.getRegCode()};

                        // Any exception from the call or the parse goes to the outer catch, which
                        // takes the error path.
                        String response = new CallSoap().callWebService(arrParaName, arrParaVal, SOAP_ACTION, METHOD_NAME);

                        final BufferedReader bufferedReader = new BufferedReader(new StringReader(response));
                        InputSource input = new InputSource(bufferedReader);

                        XmlParserBranchUser myXmlHandler = new XmlParserBranchUser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(myXmlHandler);
                        // The handler collects parsed records in its list field, which is read
                        // right after parsing.
                        xr.parse(input);

                        List<DataModelBranchUser> data = myXmlHandler.list;
                        String strRes = "";

                        if (data != null) {
                            for (DataModelBranchUser objData : data) {
                                // If the parsed list holds several items, each one replaces
                                // arrCargoParty, so only the last item's result is used.
                                strRes = objData.getRetrieveCargoPartyListResult();
                                // A fallback entry is appended before splitting on "~": a result
                                // "A|1~B|2" becomes three entries, A|1, B|2 and NO CARGO PARTY|NO
                                // CARGO PARTY, whose name and account are both NO CARGO PARTY.
                                strRes += "~" +  "NO CARGO PARTY" + "|" + "NO CARGO PARTY" ;
                                arrCargoParty = strRes.split("[~]");
                            }
                        }

                        // The list and adapter are changed on the UI thread. If no record was
                        // parsed, arrCargoParty is still null, reading its length throws, the
                        // exception is printed and the dropdown stays empty.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    String parties[];
                                    int arrLen = arrCargoParty.length;

                                    for (int itemPos = 0; itemPos < arrLen; itemPos++) {
                                        parties = arrCargoParty[itemPos].split("[|]");
                                        lstCargoParty.add(parties[0]);
                                    }

                                    // The list is bound to the adapter, so the dropdown offers
                                    // exactly the names added above.
                                    adpPartyName = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstCargoParty);
                                    // The adapter is attached at once, whichever radio option is
                                    // checked; the radio listener swaps it later.
                                    edtParty.setAdapter(adpPartyName);
                                    edtParty.setThreshold(1);

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // The UI change has to run on the main thread, so the toast and navigation
                        // are posted there from the worker.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Cargo Party List. Please try again.", android.widget.Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    finally {
                        // Runs after either branch, so the dialog never stays up after the worker
                        // ends.
                        Loading.dismiss();
                    }
                }
            });
            threadPartyList.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as GetPartyList, using BrDBoyList and the delivery-boy result, with NO
     * DELIVERY BOY as the appended entry. It only builds adpDeliveryBoy; that adapter reaches
     * edtParty when the radio listener handles a non-transhipment choice.
     */
    public void DeliveryBoyList()
    {
        try
        {
            arrDeliveryBoy = null;
            adpDeliveryBoy = null;
            lstDeliveryBoy = null;
            lstDeliveryBoy = new ArrayList<String>();

            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Party List...", true, false);
            Thread threadDeliveryBoyList = new Thread(new Runnable() {

                public void run() {
                    try {
                        String METHOD_NAME = "BrDBoyList";
                        String SOAP_ACTION = "BrDBoyList";

                        String[] arrParaName = {"RegCode"};
                        String[] arrParaVal = {globalData.getRegCode()};

                        String response =  new CallSoap().callWebService(arrParaName, arrParaVal, SOAP_ACTION, METHOD_NAME);

                        final BufferedReader bufferedReader = new BufferedReader(new StringReader(response));
                        InputSource input = new InputSource(bufferedReader);

                        XmlParserBranchUser myXmlHandler = new XmlParserBranchUser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(myXmlHandler);
                        xr.parse(input);

                        List<DataModelBranchUser> data = myXmlHandler.list;
                        String strRes = "";

                        if (data != null) {
                            for (DataModelBranchUser objData : data) {
                                strRes = objData.getRetrieveDeliveryBoyListResult();
                                // The appended NO DELIVERY BOY|NO DELIVERY BOY entry gives the
                                // dropdown a selectable choice whose name and account are the same
                                // text.
                                strRes += "~" +  "NO DELIVERY BOY" + "|" + "NO DELIVERY BOY" ;
                                arrDeliveryBoy = strRes.split("[~]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    String parties[];
                                    // A null array here (no parsed record) throws, and the
                                    // exception is printed below, leaving adpDeliveryBoy null.
                                    int arrLen = arrDeliveryBoy.length;

                                    for (int itemPos = 0; itemPos < arrLen; itemPos++) {
                                        parties = arrDeliveryBoy[itemPos].split("[|]");
                                        lstDeliveryBoy.add(parties[0]);
                                    }

                                    adpDeliveryBoy = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstDeliveryBoy);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // A failure sends the user back to BranchAdminHome and finishes this
                        // screen, just like a cargo-party failure.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Cargo Party List. Please try again.", android.widget.Toast.LENGTH_SHORT).show();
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
            threadDeliveryBoyList.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches BrDestList, splits the centers string on "|" into city entries, and shows each
     * entry's name before its first comma. Unlike the other two loaders, it appends no fallback
     * entry and does not reset its array or list first.
     */
    public void GetOutwardCity() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Outward City List ...", true, false);
            Thread threadDest = new Thread(new Runnable() {
                public void run() {

                    try {
                        String METHOD_NAME = "BrDestList";
                        String SOAP_ACTION = "BrDestList";

                        String[] arrParaName = {"RegCode"};
                        String[] arrParaVal = {globalData.getRegCode()};

                        String response = new CallSoap().callWebService(arrParaName, arrParaVal, SOAP_ACTION, METHOD_NAME);

                        final BufferedReader bufferedReader = new BufferedReader(new StringReader(response));
                        InputSource input = new InputSource(bufferedReader);

                        XmlParserBranchUser myXmlHandler = new XmlParserBranchUser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(myXmlHandler);
                        xr.parse(input);

                        List<DataModelBranchUser> data = myXmlHandler.list;

                        if (data != null) {
                            for (DataModelBranchUser objData : data) {
                                // Each parsed record replaces the array, so only the last one
                                // counts: "X,Y|Z,W" gives the entries "X,Y" and "Z,W".
                                arrOutwardCity = objData.getCenters().split("[|]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                String cities[];
                                // A null array gives length 0, so an empty adapter is still
                                // attached instead of throwing.
                                int arrLen = arrOutwardCity == null ? 0 : arrOutwardCity.length;

                                for (int itemPos = 0; itemPos < arrLen; itemPos++) {
                                    // A single comma has no special meaning in a regex, so it
                                    // splits literally; "X,Y" shows as X.
                                    cities = arrOutwardCity[itemPos].split(",");
                                    lstOutwardCity.add(cities[0]);
                                }

                                adpOutwardCity = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstOutwardCity);
                                edtOutwardCity.setAdapter(adpOutwardCity);
                                edtOutwardCity.setThreshold(1);
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // Any failure in the call or the parse leaves this screen, so no partly
                        // loaded city list stays in use.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Destination list.Please try again.", android.widget.Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    finally {
                        // Dismisses the dialog on every outcome, after the UI updates have been
                        // posted.
                        Loading.dismiss();
                    }
                }
            });
            threadDest.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
