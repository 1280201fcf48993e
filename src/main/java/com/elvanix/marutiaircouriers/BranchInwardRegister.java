/*
 * Collects the filters for a branch inward register report and opens a totals screen for either
 * cargo inward or local inward entries, depending on the selected radio button. On creation it
 * sets each date pair to the first of the current month and today. It then starts four background
 * SOAP fetches (cargo parties, franchisee parties, destination cities, transport modes); each
 * parses an XML reply into a delimited array and fills an autocomplete field or spinner on the UI
 * thread. Tapping a date label opens a shared date picker. The panel that is visible, together
 * with a from/to flag set by the tap, decides which label receives the picked date. The show
 * buttons check connectivity and validate the inputs, turn a typed party name into its id, and
 * start the totals activity with the filters as intent extras.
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
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class BranchInwardRegister extends AppCompatActivity {

    /**
     * Switches between the cargo and local filter panels by matching the checked button's text.
     */
    RadioGroup radioGrpInwardType;
    /**
     * Date labels hold dd/MM/yyyy text. The validators parse that text directly, so whatever a
     * label shows is the date that gets sent.
     */
    TextView lblCargoFromDate, lblCargoToDate, lblLocalFromDate, lblLocalToDate;
    LinearLayout CargoInwardLL, LocalInwardLL;
    AutoCompleteTextView edtCargoParty, edtFranchiseeParty, edtCargoInwardCity;
    Spinner cmbMode;
    EditText edtCargoFromInwNo, edtCargoToInwNo, edtLocalFromInwNo, edtLocalToInwNo;
    Button btnCargoShow, btnLocalShow;
    /**
     * Raw records from the web service. Party entries carry the name in field 0 and the id in
     * field 1, separated by a pipe. City entries carry the name before the first comma. Mode
     * entries are used whole.
     */
    String[] arrCargoParty, arrFranchiseeParty, arrCargoInwardCity, arrMode;
    GlobalData globalData;
    /**
     * Set by the label tap that opens the picker: true for a from-date label, false for a to-date
     * label. onDateSet reads it to choose the target label.
     */
    Boolean isCargoFromDate = false, isLocalFromDate = false;
    /**
     * Shared between the label tap handlers, onCreateDialog and onDateSet. Month is zero-based, as
     * Calendar returns it, so January is 0.
     */
    int day, month, year;
    /**
     * The last date picked, formatted as dd/MM/yyyy before it is written to a label.
     */
    String currentDate;
    ArrayAdapter<String> adpCargoParty, adpFranchiseeParty, adpCargoInwardCity, adpMode;
    /**
     * Backing lists for the suggestion and spinner adapters. Each fetch fills its list on the UI
     * thread once the reply has been parsed.
     */
    List<String> lstCargoParty = new ArrayList<String>();
    List<String> lstFranchiseeParty = new ArrayList<String>();
    List<String> lstCargoInwardCity = new ArrayList<String>();
    List<String> lstMode = new ArrayList<String>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this screen. The call still falls through to the default key
        // handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_inward_register);

        radioGrpInwardType = findViewById(R.id.radioBrGrpInwardTypeFilter);
        CargoInwardLL = findViewById(R.id.CargoInwardLL);
        LocalInwardLL = findViewById(R.id.LocalInwardLL);


        lblCargoFromDate = findViewById(R.id.lblBrCargoInwardFromDate);
        lblCargoToDate = findViewById(R.id.lblBrCargoInwardToDate);
        lblLocalFromDate = findViewById(R.id.lblBrLocalInwardFromDate);
        lblLocalToDate = findViewById(R.id.lblBrLocalInwardToDate);


        edtCargoParty = findViewById(R.id.edtBrCargoParty);
        edtFranchiseeParty = findViewById(R.id.edtBrLocalParty);

        edtCargoInwardCity = findViewById(R.id.edtBrCargoCity);
        cmbMode = findViewById(R.id.cmbBrCargoInwardTMode);

        edtCargoFromInwNo = findViewById(R.id.lblBrCargoInwardFromNo);
        edtCargoToInwNo = findViewById(R.id.lblBrCargoInwardToNo);
        edtLocalFromInwNo = findViewById(R.id.lblBrLocalInwardFromNo);
        edtLocalToInwNo = findViewById(R.id.lblBrLocalInwardToNo);
        btnCargoShow = findViewById(R.id.btnRptCargoInwardShow);
        btnLocalShow = findViewById(R.id.btnRptLocalInwardShow);

        // The application object cast to GlobalData. Every fetch reads the registration code from
        // it and sends it as the only SOAP parameter.
        globalData = (GlobalData) getApplicationContext();

        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        // Builds the first day of the current month with a two-digit month. For example, Calendar
        // month index 2 becomes "03", giving "01/03/" followed by the four-digit year.
        String firstOfMonth = "01/" + new DecimalFormat("00").format((cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.YEAR);

        // Both panels start with the same default range, from the first of the month to today.
        // This stays inside the 31-day limit the validators enforce.
        lblCargoFromDate.setText(firstOfMonth);
        lblCargoToDate.setText(dateFormat.format(date));
        lblLocalFromDate.setText(firstOfMonth);
        lblLocalToDate.setText(dateFormat.format(date));


        // Each call below shows its own progress dialog and starts its own thread, so the four
        // requests run at the same time and may finish in any order. The catch here only covers
        // starting them; failures inside a thread are handled in that thread.
        try {


            GetCargopartyList("1");
            GetFranchiseePartyList("1");
            GetCargoInwardCity("1");

            fillTMode();


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the "Cargo Inward" text is checked here. If another button is checked by default,
        // the layout's own visibility settings stay in effect until the user changes the
        // selection.
        final RadioButton radioSelected = findViewById(radioGrpInwardType.getCheckedRadioButtonId());
        if (radioSelected.getText().toString().equals("Cargo Inward")) {
            LocalInwardLL.setVisibility(View.INVISIBLE);
            CargoInwardLL.setVisibility(View.VISIBLE);
        }

        // Shows exactly one panel by comparing the checked button's text with the two labels. Any
        // other text leaves the visibility unchanged.
        radioGrpInwardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = radioGrpInwardType.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                if (radioButton.getText().toString().equals("Cargo Inward")) {
                    LocalInwardLL.setVisibility(View.INVISIBLE);
                    CargoInwardLL.setVisibility(View.VISIBLE);
                } else if (radioButton.getText().toString().equals("Local Inward")) {
                    CargoInwardLL.setVisibility(View.INVISIBLE);
                    LocalInwardLL.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each date label seeds the picker fields with today's date, records whether it is a
        // from-date, and opens dialog id 1 for from-dates or id 2 for to-dates.
        lblCargoFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // Only the cargo flag changes here. onDateSet uses the visible panel to decide
                // which of the two flags to read.
                isCargoFromDate = true;
                showDialog(1);
            }
        });

        lblCargoToDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                isCargoFromDate = false;
                showDialog(2);

            }
        });

        lblLocalFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                isLocalFromDate = true;
                showDialog(1);

            }
        });

        lblLocalToDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                isLocalFromDate = false;
                showDialog(2);
            }
        });

        // When the user presses Done, the typed text must exactly match a party name (field 0,
        // case-sensitive) from the fetched list, or the field is cleared. If the list has not
        // arrived yet, the array is null and the text is always cleared. Returning false lets the
        // keyboard's default Done handling continue.
        edtCargoParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Boolean recFound;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        if (arrCargoParty == null) {
                            edtCargoParty.setText("");
                            return false;
                        } else {

                            recFound = false;
                            int len = arrCargoParty.length;
                            for (int i = 0; i < len; i++) {
                                String[] str = arrCargoParty[i].split("[|]");
                                if (str[0].equals(edtCargoParty.getText().toString())) {
                                    recFound = true;
                                    break;
                                }
                            }
                            if (!recFound) {
                                edtCargoParty.setText("");
                                return false;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
                return false;
            }
        });

        // Same exact-match check as the cargo party field, run against the franchisee party
        // records.
        edtFranchiseeParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Boolean recFound;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        if (arrFranchiseeParty == null) {
                            edtFranchiseeParty.setText("");
                            return false;
                        } else {

                            recFound = false;
                            int len = arrFranchiseeParty.length;
                            for (int i = 0; i < len; i++) {
                                String[] str = arrFranchiseeParty[i].split("[|]");
                                if (str[0].equals(edtFranchiseeParty.getText().toString())) {
                                    recFound = true;
                                    break;
                                }
                            }
                            if (!recFound) {
                                edtFranchiseeParty.setText("");
                                return false;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
                return false;
            }
        });

        // City names are the text before the first comma of each record. A null array gives a
        // length of zero, so any input is cleared until the city list has loaded.
        edtCargoInwardCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Boolean recFound;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    recFound = false;
                    int len = arrCargoInwardCity == null ? 0 : arrCargoInwardCity.length;
                    for (int i = 0; i < len; i++) {
                        String[] str = arrCargoInwardCity[i].split("[,]");
                        if (str[0].equals(edtCargoInwardCity.getText().toString())) {
                            recFound = true;
                            break;
                        }
                    }
                    if (!recFound) {
                        edtCargoInwardCity.setText("");
                        return false;
                    }
                }
                return false;
            }
        });

        // Opens the cargo totals only when the device is online and the date and number checks
        // pass. Every failed check shows its own toast and does nothing else.
        btnCargoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (new MyLibrary().isConnected(getApplicationContext())) {

                    if (isValidDateCargo(lblCargoFromDate.getText().toString(), lblCargoToDate.getText().toString())) {
                        // Defaults sent when a filter is left blank. A party id of "0" means every
                        // party, and empty strings leave the other filters unset.
                        String selCargoParty = "0", prtName = "", cargoFromInwNo = "", cargoToInwNo = "", cargoInwCity = "", tMode = ""; //0 = no selection of parties
                        // Finds the id for the typed name by scanning the records for an exact
                        // field-0 match. If nothing matches, the id stays "0" and the name stays
                        // empty, so the report is not filtered by party.
                        if (!edtCargoParty.getText().toString().equals("")) {
                            String p[];
                            int len = arrCargoParty == null ? 0 : arrCargoParty.length;
                            for (int i = 0; i < len; i++) {
                                p = arrCargoParty[i].split("[|]");
                                if (p[0].equals(edtCargoParty.getText().toString())) {
                                    prtName = p[0];
                                    selCargoParty = p[1];
                                    break;
                                }

                            }
                        }

                        // Each empty field falls back to the empty default above. A non-empty
                        // field is passed through as typed, with no numeric parsing.
                        cargoFromInwNo = (!edtCargoFromInwNo.getText().toString().equals("") ? edtCargoFromInwNo.getText().toString() : cargoFromInwNo);
                        cargoToInwNo = (!edtCargoToInwNo.getText().toString().equals("") ? edtCargoToInwNo.getText().toString() : cargoToInwNo);
                        cargoInwCity = (!edtCargoInwardCity.getText().toString().equals("") ? edtCargoInwardCity.getText().toString() : cargoInwCity);
                        // The "Select One" placeholder, or having no selection at all (the mode
                        // list has not loaded), both send an empty mode.
                        tMode = (cmbMode.getSelectedItem() != null && !cmbMode.getSelectedItem().toString().equals("Select One") ? cmbMode.getSelectedItem().toString() : tMode);

                        // Filters are passed to the cargo totals activity under these extra keys.
                        // The dates go as the label text in dd/MM/yyyy form.
                        Intent intent = new Intent(getApplicationContext(), BranchInwardCargoRegisterTotal.class);
                        intent.putExtra("CargoParty", selCargoParty);
                        intent.putExtra("CargoPartyName", prtName);
                        intent.putExtra("CargoInwFromNo", cargoFromInwNo);
                        intent.putExtra("CargoInwToNo", cargoToInwNo);
                        intent.putExtra("CargoFromDate", lblCargoFromDate.getText().toString());
                        intent.putExtra("CargoToDate", lblCargoToDate.getText().toString());
                        intent.putExtra("CargoInwCity", cargoInwCity);
                        intent.putExtra("TMode", tMode);
                        startActivity(intent);
                    }

                } else

                {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLocalShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (new MyLibrary().isConnected(getApplicationContext())) {

                    // Local inward has no city or mode filter, so only the party, the number range
                    // and the dates are sent.
                    if (isValidDateLocal(lblLocalFromDate.getText().toString(), lblLocalToDate.getText().toString())) {
                        // "0" again means no party was chosen. It stays "0" when the typed name
                        // matches no franchisee record.
                        String selFranchiseeParty = "0", prtName = "", localFromInwNo = "", localToInwNo = ""; //0 = no selection of parties
                        if (!edtFranchiseeParty.getText().toString().equals("")) {
                            String p[];
                            int len = arrFranchiseeParty == null ? 0 : arrFranchiseeParty.length;
                            for (int i = 0; i < len; i++) {
                                p = arrFranchiseeParty[i].split("[|]");
                                if (p[0].equals(edtFranchiseeParty.getText().toString())) {
                                    prtName = p[0];
                                    selFranchiseeParty = p[1];
                                    break;
                                }
                            }
                        }

                        localFromInwNo = (!edtLocalFromInwNo.getText().toString().equals("") ? edtLocalFromInwNo.getText().toString() : localFromInwNo);
                        localToInwNo = (!edtLocalToInwNo.getText().toString().equals("") ? edtLocalToInwNo.getText().toString() : localToInwNo);

                        // Filters are passed to the local totals activity under these extra keys.
                        Intent intent = new Intent(getApplicationContext(), BranchInwardLocalRegisterTotal.class);
                        intent.putExtra("LocalParty", selFranchiseeParty);
                        intent.putExtra("LocalPartyName", prtName);
                        intent.putExtra("LocalInwFromNo", localFromInwNo);
                        intent.putExtra("LocalInwToNo", localToInwNo);
                        intent.putExtra("LocalFromDate", lblLocalFromDate.getText().toString());
                        intent.putExtra("LocalToDate", lblLocalToDate.getText().toString());
                        startActivity(intent);
                    }

                } else

                {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both ids build the same picker, which starts from the shared year, month and day and
        // reports back through getDate. Any other id yields no dialog.
        switch (id) {
            case 1:
                return new DatePickerDialog(this, getDate, year, month, day);

            case 2:
                return new DatePickerDialog(this, getDate, year, month, day);
        }
        return null;
    }

    /**
     * Shared callback for all four date labels. It stores the picked values and formats them
     * before writing them to one label.
     */
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int pickedYear, int monthOfYear, int dayOfMonth) {
            year = pickedYear;
            month = monthOfYear;
            day = dayOfMonth;

            // Pads the day and the one-based month to two digits. For example, day 5 with month
            // index 0 becomes "05/01/" followed by the year.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format((month + 1)) + "/" + year;


            // Each flag is set by the label click that opened the picker: true for a from-date
            // label, false for a to-date label. Only the visible panel's label takes the date.
            if (CargoInwardLL.getVisibility() == View.VISIBLE)
                (isCargoFromDate ? lblCargoFromDate : lblCargoToDate).setText(currentDate);
            else
                (isLocalFromDate ? lblLocalFromDate : lblLocalToDate).setText(currentDate);
        }
    };

    //region Validation
    public Boolean isValidDateCargo(String fromDate, String toDate) {
        // Validates the cargo panel in order: placeholder dates, the inward number pair, then the
        // day span. The first failure shows a toast and returns false; a parse failure returns
        // false without any toast.
        try {
            // Compares each label with its placeholder resource. A label still showing the prompt
            // text has never received a date.
            if (fromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                return false;
            } else if (toDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                return false;
            } else if (edtCargoFromInwNo.getText().toString().length() == 0 && edtCargoToInwNo.getText().toString().length() != 0) {
                Toast.makeText(getApplicationContext(), "Enter From No...", Toast.LENGTH_SHORT).show();
                return false;
            } else if (edtCargoToInwNo.getText().toString().length() == 0 && edtCargoFromInwNo.getText().toString().length() != 0) {
                Toast.makeText(getApplicationContext(), "Enter To No...", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date dateBefore = myFormat.parse(fromDate);
                Date dateAfter = myFormat.parse(toDate);
                // Whole days between the two dates, from the millisecond difference divided by
                // 86,400,000 and truncated. For example, from the 1st to the 31st of the same
                // month gives 30 days and passes, while from the 1st of one month to the 2nd of
                // the next 31-day month gives 32 days and is rejected.
                int noOfDays = (int) ((dateAfter.getTime() - dateBefore.getTime()) / (24 * 60 * 60 * 1000));

                // A to-date earlier than the from-date gives a negative count and is rejected.
                // Spans above 31 days get a different message.
                if (noOfDays < 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (noOfDays > 31) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            // Reached when a label does not parse as dd/MM/yyyy. Returning false keeps the show
            // button from starting the report.
            e.printStackTrace();
            return false;
        }
    }

    public Boolean isValidDateLocal(String fromDate, String toDate) {
        // Mirrors the cargo validation for the local panel: placeholder dates, the from/to inward
        // number pair, then a span of 0 to 31 days.
        try {
            if (fromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                return false;
            } else if (toDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                return false;
            } else if (edtLocalFromInwNo.getText().toString().length() == 0 && edtLocalToInwNo.getText().toString().length() != 0) {
                Toast.makeText(getApplicationContext(), "Enter From No...", Toast.LENGTH_SHORT).show();
                return false;
            } else if (edtLocalToInwNo.getText().toString().length() == 0 && edtLocalFromInwNo.getText().toString().length() != 0) {
                Toast.makeText(getApplicationContext(), "Enter To No...", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date dateBefore = myFormat.parse(fromDate);
                Date dateAfter = myFormat.parse(toDate);
                // Same whole-day calculation as the cargo check. For example, a from-date after
                // the to-date yields a negative count.
                int noOfDays = (int) ((dateAfter.getTime() - dateBefore.getTime()) / (24 * 60 * 60 * 1000));

                if (noOfDays < 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (noOfDays > 31) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
//endregion


    public void GetCargopartyList(final String value) {
        // Fetches the cargo party list on a worker thread. It parses the XML reply into records
        // and then fills the party autocomplete on the UI thread. Any failure during the fetch or
        // the parse sends the user back to the branch admin home.
        try {
            // Clears the previous records, adapter and list before the new fetch, so a failed load
            // leaves no stale suggestions behind.
            arrCargoParty = null;
            adpCargoParty = null;
            lstCargoParty = null;
            lstCargoParty = new ArrayList<>();


            // An indeterminate dialog that cannot be cancelled. It stays up until the finally
            // block dismisses it, whether the call succeeds or fails.
            final ProgressDialog Loading = ProgressDialog.show(BranchInwardRegister.this, "Please Wait ...", "Fetching Party List...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        String[] name = {"RegCode"}; //Parameters
                        String[] value = {globalData.getRegCode()}; // Value of Parameters
                        CallSoap callSoap = new CallSoap();
                        // Sends the registration code to the "BrCargoPartyList" web method and
                        // returns the raw XML reply as a string.
                        final String result = callSoap.callWebService(name, value, "BrCargoPartyList", "BrCargoPartyList");

                        // The reply is wrapped in a reader so the SAX parser can stream it into
                        // XmlParserBranchUser, whose list then holds the parsed models.
                        BufferedReader bufferedReader = new BufferedReader(new StringReader(result));//Store Result in Buffer Reader
                        final InputSource inputSource = new InputSource(bufferedReader);//Input Source
                        final XmlParserBranchUser xmlParserPartyList = new XmlParserBranchUser();
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        SAXParser saxParser = saxParserFactory.newSAXParser();
                        XMLReader xmlReader = saxParser.getXMLReader();
                        // Do not resolve external entities in the response
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        //Parse XML
                        xmlReader.setContentHandler(xmlParserPartyList);
                        xmlReader.parse(inputSource);

                        // Records are separated by "~". Each model in the list overwrites the
                        // array, so only the last model's records remain. If the list is null, the
                        // array stays null.
                        List<DataModelBranchUser> dataModelList = xmlParserPartyList.list;
                        if (dataModelList != null) {
                            for (DataModelBranchUser dm : dataModelList) {
                                arrCargoParty = dm.getRetrieveCargoPartyListResult().split("[~]");
                            }
                        }

                        // The worker thread cannot touch views, so building the list and setting
                        // the adapter are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    String[] str;
                                    // A null array (no model was parsed) throws here. The catch
                                    // below then leaves the field without suggestions, and the
                                    // Done check clears any input.
                                    int len = arrCargoParty.length;
                                    for (int i = 0; i < len; i++) {
                                        str = arrCargoParty[i].split("[|]");

                                        lstCargoParty.add(str[0]);
                                    }
                                    adpCargoParty = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstCargoParty);


                                    edtCargoParty.setAdapter(adpCargoParty);
                                    // A threshold of 1 shows suggestions as soon as one character
                                    // has been typed.
                                    edtCargoParty.setThreshold(1);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Cargo Party List. Please try again.", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });


                    } finally {
                        // Runs on the worker thread for both outcomes. It can run before the
                        // posted UI update has been executed.
                        Loading.dismiss();
                    }
                }
            });
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GetFranchiseePartyList(final String value) {
        // Same flow as the cargo party fetch, but it calls "RetreivePodFranchiseeAccount" and
        // fills the franchisee party field. Records are again split on "~" and fields on "|".
        try {
            arrFranchiseeParty = null;
            adpFranchiseeParty = null;
            lstFranchiseeParty = null;
            lstFranchiseeParty = new ArrayList<>();


            final ProgressDialog Loading = ProgressDialog.show(BranchInwardRegister.this, "Please Wait ...", "Fetching Party List...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        String[] name = {"RegCode"}; //Parameters
                        String[] value = {globalData.getRegCode()};// Value of Parameters
                        CallSoap callSoap = new CallSoap();
                        // The registration code is the only parameter. The web method name is also
                        // passed as the second argument.
                        final String result = callSoap.callWebService(name, value, "RetreivePodFranchiseeAccount", "RetreivePodFranchiseeAccount");

                        BufferedReader bufferedReader = new BufferedReader(new StringReader(result));//Store Result in Buffer Reader
                        final InputSource inputSource = new InputSource(bufferedReader);//Input Source
                        final XmlParserBranchUser xmlParserPartyList = new XmlParserBranchUser();
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        SAXParser saxParser = saxParserFactory.newSAXParser();
                        XMLReader xmlReader = saxParser.getXMLReader();
                        // Do not resolve external entities in the response
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                        //Parse XML
                        xmlReader.setContentHandler(xmlParserPartyList);
                        xmlReader.parse(inputSource);

                        List<DataModelBranchUser> dataModelList = xmlParserPartyList.list;
                        if (dataModelList != null) {
                            for (DataModelBranchUser dm : dataModelList) {
                                // The last parsed model wins, exactly as in the cargo party fetch.
                                arrFranchiseeParty = dm.getRetrieveFranchiseePartyListResult().split("[~]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    String[] str;
                                    // A null array throws into the catch below, leaving the
                                    // franchisee field without suggestions.
                                    int len = arrFranchiseeParty.length;
                                    for (int i = 0; i < len; i++) {
                                        str = arrFranchiseeParty[i].split("[|]");
                                        lstFranchiseeParty.add(str[0]);
                                    }
                                    adpFranchiseeParty = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstFranchiseeParty);
                                    edtFranchiseeParty.setAdapter(adpFranchiseeParty);

                                    edtFranchiseeParty.setThreshold(1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Franchisee Party List. Please try again.", Toast.LENGTH_SHORT).show();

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

    public void GetCargoInwardCity(final String value) {
        // Fetches destination cities from "BrDestList" and fills the city autocomplete. Unlike the
        // party fetches, it does not reset the array or the list first, so every call adds to
        // whatever lstCargoInwardCity already holds.
        try {

            final ProgressDialog Loading = ProgressDialog.show(BranchInwardRegister.this, "Please Wait ...", "Fetching Cargo Inward City List ...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        String[] name = {"RegCode"}; //Parameters
                        String[] value = {globalData.getRegCode()}; // Value of Parameters
                        CallSoap callSoap = new CallSoap();
                        final String result = callSoap.callWebService(name, value, "BrDestList", "BrDestList");

                        BufferedReader bufferedReader = new BufferedReader(new StringReader(result));//Store Result in Buffer Reader
                        final InputSource inputSource = new InputSource(bufferedReader);//Input Source
                        final XmlParserBranchUser xmlParserCenterList = new XmlParserBranchUser();
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        SAXParser saxParser = saxParserFactory.newSAXParser();
                        XMLReader xmlReader = saxParser.getXMLReader();
                        // Do not resolve external entities in the response
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        //Parse XML
                        xmlReader.setContentHandler(xmlParserCenterList);
                        xmlReader.parse(inputSource);

                        List<DataModelBranchUser> dataModelList = xmlParserCenterList.list;
                        if (dataModelList != null) {
                            for (DataModelBranchUser dm : dataModelList) {
                                // Cities are separated by "|", and each entry keeps its name
                                // before the first comma. This differs from the "~" and "|" layout
                                // of the party lists.
                                arrCargoInwardCity = dm.getCenters().split("[|]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String[] str;
                                // A null array is treated as empty, so this runnable builds an
                                // empty adapter instead of throwing.
                                int len = arrCargoInwardCity == null ? 0 : arrCargoInwardCity.length;
                                for (int i = 0; i < len; i++) {
                                    str = arrCargoInwardCity[i].split(",");
                                    lstCargoInwardCity.add(str[0]);
                                }
                                adpCargoInwardCity = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstCargoInwardCity);
                                edtCargoInwardCity.setAdapter(adpCargoInwardCity);
                                edtCargoInwardCity.setThreshold(1);

                            }
                        });


                    } catch (final Exception e) {
                        e.printStackTrace();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same failure path as the party fetches: a toast, a return to the
                                // branch admin home, and this screen is finished.
                                Toast.makeText(getApplicationContext(), "Error while fetching Destination list." + "Please try again.", Toast.LENGTH_SHORT).show();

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

    public void fillTMode() {
        // Fetches transport modes from "BrProductList" and fills the mode spinner. The "Select
        // One" placeholder is preselected; the cargo show button treats it as no mode.
        try {

            final ProgressDialog Loading = ProgressDialog.show(BranchInwardRegister.this, "Please Wait ...", "Fetching T.Mode...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        String[] name = {"RegCode"}; //Parameters
                        String[] value = {globalData.getRegCode()}; // Value of Parameters
                        CallSoap callSoap = new CallSoap();
                        final String result = callSoap.callWebService(name, value, "BrProductList", "BrProductList");

                        BufferedReader bufferedReader = new BufferedReader(new StringReader(result));//Store Result in Buffer Reader
                        final InputSource inputSource = new InputSource(bufferedReader);//Input Source
                        final XmlParserBranchUser xmlParserList = new XmlParserBranchUser();
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        SAXParser saxParser = saxParserFactory.newSAXParser();
                        XMLReader xmlReader = saxParser.getXMLReader();
                        // Do not resolve external entities in the response
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        //Parse XML
                        xmlReader.setContentHandler(xmlParserList);
                        xmlReader.parse(inputSource);

                        List<DataModelBranchUser> dataModelList = xmlParserList.list;
                        if (dataModelList != null) {
                            for (DataModelBranchUser dm : dataModelList) {
                                // Modes are separated by "|". The later split on "|" finds no
                                // further separator, so each mode string is added unchanged.
                                arrMode = dm.getBrProductListResult().split("[|]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    String[] str;
                                    // A null array throws here when no model was parsed. The catch
                                    // leaves the spinner with no adapter, and the show button then
                                    // sends an empty mode.
                                    int len = arrMode.length;
                                    for (int i = 0; i < len; i++) {
                                        str = arrMode[i].split("[|]");
                                        lstMode.add(str[0]);
                                    }
                                    // The spinner uses its own text style layout, not the
                                    // autocomplete row layout used by the other three fetches.
                                    adpMode = new ArrayAdapter<String>(getApplicationContext(), R.layout.style_spinner_text, lstMode);
                                    cmbMode.setAdapter(adpMode);
                                    // Selects the placeholder by its text. The show button
                                    // compares against the same literal to decide whether a mode
                                    // was chosen.
                                    cmbMode.setSelection(adpMode.getPosition("Select One"));
                                    cmbMode.setPrompt("T.Mode");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    } catch (final Exception e) {
                        // A network or parse failure sends the user to the branch admin home, just
                        // as a failed party or city fetch does.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching T.Mode." + "Please try again.", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
                                startActivity(intent);
                                finish();
                            }
                        });


                    } finally {
                        // Dismissed whether the fetch succeeded or failed, so the screen never
                        // stays blocked behind this dialog.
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
