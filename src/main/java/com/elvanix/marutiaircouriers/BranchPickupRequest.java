/*
 * Records a pickup request for a credit party. onCreate starts two background loads that fill the
 * party and pickup-user suggestions and keep their raw "~"-joined records in arrParty and arrUser.
 * On Save, savePickup maps the typed party and user names back to their ids through findId, checks
 * the date, pieces and weight, and posts the values to the PickupRequest web method on a worker
 * thread. A SUCCESS reply clears the form through resetControls, and a failed list load sends the
 * user back to BranchAdminHome.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Pickup request entry: a credit party, the mobile user who will collect the consignment, the
 * pickup date, pieces, weight and a description, saved with the PickupRequest web method. Saved
 * requests are listed by the PickUp Register.
 */
public class BranchPickupRequest extends AppCompatActivity {
    AutoCompleteTextView edtParty, edtUser;
    TextView lblDate;
    EditText edtPieces, edtWeight, edtDesc;
    Button btnSave, btnReset;
    GlobalData globalData;
    /** Party records "name|account|code" and user records "name|userId" as the lists sent them. */
    String[] arrParty, arrUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_pickup_request);
        edtParty = findViewById(R.id.edtPickupParty);
        edtUser = findViewById(R.id.edtPickupUser);
        lblDate = findViewById(R.id.lblPickupDate);
        edtPieces = findViewById(R.id.edtPickupPieces);
        edtWeight = findViewById(R.id.edtPickupWeight);
        edtDesc = findViewById(R.id.edtPickupDesc);
        btnSave = findViewById(R.id.btnPickupSave);
        btnReset = findViewById(R.id.btnPickupReset);
        globalData = (GlobalData) getApplicationContext();

        // Both loads run at once, each on its own thread with its own non-cancelable progress
        // dialog.
        loadList("BrCreditPartyListWithCode", edtParty);
        loadList("BrMobileUserList", edtUser);

        lblDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(BranchPickupRequest.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The "00" pattern pads the day and the month to two digits, and the +1
                        // turns the picker's zero-based month into a calendar month. Day 5 with
                        // month index 2 gives "05/03/" followed by the year.
                        DecimalFormat df = new DecimalFormat("00");
                        // This dd/MM/yyyy text is sent unchanged as PickupDate.
                        lblDate.setText(df.format(day) + "/" + df.format(month + 1) + "/" + year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetControls();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any field is validated.
                if (new MyLibrary().isConnected(getApplicationContext())) {
                    savePickup();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the field's suggestions with the names of a list web method. A failed load shows a
     * message, opens BranchAdminHome and finishes, as the other branch screens do.
     */
    private void loadList(final String method, final AutoCompleteTextView field) {
        // The dialog is not cancelable, so the screen stays blocked until this list arrives or
        // fails.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching List ...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The method name serves as the web method and as its action; only the
                    // branch's RegCode is sent.
                    String result = new CallSoap().callWebService(new String[]{"RegCode"}, new String[]{globalData.getRegCode()}, method, method);
                    XmlParserBranchUser parser = new XmlParserBranchUser();
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(parser);
                    reader.parse(new InputSource(new BufferedReader(new StringReader(result))));
                    String records = "";
                    // Comparing field by identity picks the result property that holds the
                    // records. When the parser yields several models, only the last one's string
                    // is kept.
                    for (DataModelBranchUser d : parser.list) {
                        records = field == edtParty ? d.getRetrievePartyListResult() : d.getRetrieveMobileUserListResult();
                    }
                    // Records are split on "~", then each on "|", and the first part is the name
                    // shown as a suggestion. For "NAME|12|C1" the suggestion is "NAME", and the
                    // whole record stays in arrParty for findId.
                    final String[] arr = records.split("[~]");
                    // These arrays are written on the worker thread and read later by savePickup
                    // on the UI thread.
                    if (field == edtParty) arrParty = arr; else arrUser = arr;
                    final List<String> names = new ArrayList<String>();
                    for (String record : arr) {
                        names.add(record.split("[|]")[0]);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            field.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, names));
                            // A threshold of 1 shows suggestions after the first typed character.
                            field.setThreshold(1);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error while fetching List. Please try again.", Toast.LENGTH_SHORT).show();
                            // Without its list the form could never pass findId, so the user is
                            // sent to BranchAdminHome and this screen is finished.
                            startActivity(new Intent(getApplicationContext(), BranchAdminHome.class));
                            finish();
                        }
                    });
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /** The field "|" 1 of the record whose name is the field's text, or null when none is. */
    private String findId(String[] records, AutoCompleteTextView field) {
        // records stays null until loadList has stored the list, and then nothing matches.
        if (records != null) {
            for (String record : records) {
                String[] r = record.split("[|]");
                // Matching is exact on the trimmed text, case included, so a name typed
                // differently from its suggestion is not found. When names repeat, the first match
                // wins.
                if (r[0].equals(field.getText().toString().trim())) {
                    // For a party record "name|account|code" this is the account id; for a user
                    // record "name|userId" it is the user id.
                    return r[1];
                }
            }
        }
        return null;
    }

    private void savePickup() {
        // Both lookups run before any check, but the party message comes first when both fail.
        final String account = findId(arrParty, edtParty);
        final String user = findId(arrUser, edtUser);
        if (account == null) {
            Toast.makeText(getApplicationContext(), "Select Party From List...", Toast.LENGTH_SHORT).show();
            edtParty.requestFocus();
            return;
        }
        if (user == null) {
            Toast.makeText(getApplicationContext(), "Select Pickup User From List...", Toast.LENGTH_SHORT).show();
            edtUser.requestFocus();
            return;
        }
        // The placeholder text means no date has been picked; it must match the text that
        // resetControls puts back.
        if (lblDate.getText().toString().equals("Select Pickup Date")) {
            Toast.makeText(getApplicationContext(), "Select Pickup Date...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty test comes first, so parseInt never sees an empty string; zero and negative
        // counts are rejected.
        if (edtPieces.getText().toString().trim().equals("") || Integer.parseInt(edtPieces.getText().toString().trim()) <= 0) {
            Toast.makeText(getApplicationContext(), "Enter Pieces...", Toast.LENGTH_SHORT).show();
            edtPieces.requestFocus();
            return;
        }
        // The weight is parsed as a double, so 0.5 passes while 0 does not.
        if (edtWeight.getText().toString().trim().equals("") || Double.parseDouble(edtWeight.getText().toString().trim()) <= 0) {
            Toast.makeText(getApplicationContext(), "Enter Weight...", Toast.LENGTH_SHORT).show();
            edtWeight.requestFocus();
            return;
        }
        // The values are captured on the UI thread in the order of the names array inside the
        // thread, with the party's account as AccountId and the user id as EntryId. Description
        // may be empty.
        final String[] values = {account, user, lblDate.getText().toString(), edtPieces.getText().toString().trim(),
                edtWeight.getText().toString().trim(), edtDesc.getText().toString().trim(), globalData.getRegCode()};
        // Blocks the screen until the save finishes.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Saving Pickup Request ...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] names = {"AccountId", "EntryId", "PickupDate", "Pieces", "Weight", "Description", "RegCode"};
                    String result = new CallSoap().callWebService(names, values, "PickupRequest", "PickupRequest");
                    XmlParser parser = new XmlParser();
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(parser);
                    reader.parse(new InputSource(new BufferedReader(new StringReader(result))));
                    // Each parsed item's Area is the status. Only SUCCESS clears the form, so a
                    // failed save keeps the entries for another try.
                    for (final DataModel d : parser.list) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (d.getArea().equals("SUCCESS")) {
                                    Toast.makeText(getApplicationContext(), "Pickup Request Saved Successfully...", Toast.LENGTH_SHORT).show();
                                    resetControls();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Some Error Occured While Saving Pickup Request...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Some Error Occured While Saving Pickup Request...", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Placed in finally so the dialog closes on success and on any exception.
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /**
     * Clearing the party and user text makes findId fail until names are picked again; arrParty
     * and arrUser stay loaded.
     */
    private void resetControls() {
        edtParty.setText("");
        edtUser.setText("");
        lblDate.setText("Select Pickup Date");
        edtPieces.setText("");
        edtWeight.setText("");
        edtDesc.setText("");
        // Focus returns to the first field for the next request.
        edtParty.requestFocus();
    }
}
