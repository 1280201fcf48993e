/*
 * Builds the client's home menu from the session values held in the application-wide GlobalData.
 * If no access pattern is stored it sends the user to UserLogin; otherwise it adds menu buttons in
 * a two-column table according to the pattern's characters. All menu buttons share one click
 * listener that picks the screen to open by matching the button's caption, so captions passed to
 * addButton must match the switch labels exactly, newline included. AWB tracking can start from
 * the keyboard action or the track button, and both go through callTracking after a connectivity
 * check by MyLibrary.
 */
package com.elvanix.marutiaircouriers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class ClientHome extends AppCompatActivity {
    EditText edtAwbNo;
    Button btnTrack;
    TableLayout tblMenu;
    TextView lblUserName;
    /**
     * The table row currently being filled; addButton replaces it whenever a new row begins, so it
     * is only valid between addButton calls.
     */
    TableRow tr;
    TextView lblFrName;
    TextView lblFrLocation;
    /**
     * Column of the next button in the current row, kept at 0 or 1 by addButton.
     */
    private int colCount = 0;
    MyLibrary objMylib;
    /**
     * Shared by every menu button; it dispatches on the caption text rather than on the id, so a
     * caption with no matching case does nothing.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The id looked up here is the menu index (1 to 6) that addButton assigned to the
                // button.
                Button btnSelected = findViewById(view.getId());
                switch (btnSelected.getText().toString()) {
                    case "Booking\nRegister": {
                        // Booking Register, Invoice Register and Account Ledger stop here with a
                        // toast when offline; Delivery Proof and Password Change open without this
                        // check.
                        if (objMylib.isConnected(getApplicationContext()) == false) {
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(getApplicationContext(), ClientCounterBookingTotal.class);
                        startActivity(intent);
                        break;
                    }
                    case "Invoice\nRegister": {
                        if (objMylib.isConnected(getApplicationContext()) == false) {
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(getApplicationContext(), ClientInvoiceRegister.class);
                        startActivity(intent);
                        break;
                    }
                    case "Delivery\nProof": {
                        showInputDialog();
                        break;
                    }
                    case "Account\nLedger": {
                        if (objMylib.isConnected(getApplicationContext()) == false) {
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(getApplicationContext(), ClientAccountLedger.class);
                        startActivity(intent);
                        break;
                    }
                    case "Password\nChange": {
                        Intent intent = new Intent(getApplicationContext(), PasswordChange.class);
                        startActivity(intent);
                        break;
                    }
                    // Logout resets every session field, with entry and account ids set to "0"
                    // rather than empty, so that a later onCreate of this screen finds an empty
                    // access pattern and redirects to login.
                    case "\nLogout": {
                        GlobalData objGlob = (GlobalData) getApplicationContext();
                        objGlob.setAccessPattern("");
                        objGlob.setUserMsg("");
                        objGlob.setEntryId("0");
                        objGlob.setRegCode("");
                        objGlob.setUserName("");
                        objGlob.setMobileNo("");
                        objGlob.setLoginPassword("");
                        objGlob.setDesignation("");
                        objGlob.setAccountId("0");
                        objGlob.setAccessPattern("");
                        objGlob.setAlertDate("");
                        objGlob.setEndDate("");
                        objGlob.setRegID("");
                        objGlob.setSrNo("");
                        objGlob.setfLocation("");
                        objGlob.setCompName("");
                        // Only this screen closes; no login screen is started here.
                        finish();
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_client_home);

        edtAwbNo = findViewById(R.id.edtClientHomeAwbNo);
        btnTrack = findViewById(R.id.btnClientHomeAwbNo);
        lblUserName = findViewById(R.id.lblClientHomeUserName);
        lblFrName = findViewById(R.id.lblClientHomeFrName);
        lblFrLocation = findViewById(R.id.lblClientHomeFrLocation);
        tblMenu = findViewById(R.id.tblClientHome);
        objMylib = new MyLibrary();

        // The labels are filled before the pattern check, so they are set even when the screen
        // immediately redirects to login.
        GlobalData objGlob = (GlobalData) getApplicationContext();
        lblUserName.setText(" " + objGlob.getUserName());
        lblFrName.setText(" " + objGlob.getCompName());
        lblFrLocation.setText(" " + objGlob.getfLocation());
        try {
            // If getAccessPattern() returned null, equals would throw and the catch below would
            // send the user to login with an error toast.
            if (objGlob.getAccessPattern().equals("")) {
                startActivity(new Intent(getApplicationContext(), UserLogin.class));
                finish();
            } else {
                // Appending "11" lengthens the string so the loop reaches indexes 5 and 6.
                // Example: "1010" becomes "101011", length 6, giving Booking Register, Delivery
                // Proof, Password Change and Logout.
                String accessPattern = objGlob.getAccessPattern() + "11";
                //	1 - Booking Reg
                //	2 - Invoice Reg
                //	3 - Delivery Proof
                //	4 - Account Led.
                //	5 - Password Change
                //	6 - Logout
                int count = accessPattern.length();
                // Index is one-based to match the menu numbers, hence charAt(index - 1); indexes
                // above 6 match no case and add nothing.
                for (int index = 1; index <= count; index++) {
                    switch (index) {
                        case 1: {
                            if (accessPattern.charAt(index - 1) == '1') {
                                addButton(index, "Booking\nRegister", R.mipmap.cashbooking);
                            }
                            break;
                        }
                        case 2: {
                            if (accessPattern.charAt(index - 1) == '1') {
                                addButton(index, "Invoice\nRegister", R.mipmap.invoiceregister);
                            }
                            break;
                        }
                        case 3: {
                            if (accessPattern.charAt(index - 1) == '1') {
                                addButton(index, "Delivery\nProof", R.mipmap.deliverystatus);
                            }
                            break;
                        }
                        case 4: {
                            if (accessPattern.charAt(index - 1) == '1') {
                                addButton(index, "Account\nLedger", R.mipmap.partyoutstanding);
                            }
                            break;
                        }
                        case 5: {
                            // Cases 5 and 6 ignore the pattern character, so these two buttons
                            // appear whenever the string is long enough for the loop to reach
                            // them.
                            addButton(index, "Password\nChange", R.mipmap.passwordchange);
                            break;
                        }
                        case 6: {
                            addButton(index, "\nLogout", R.mipmap.logout);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while reading the profile or building the menu ends this screen and
            // returns to login.
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error while Loading User Profile.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), UserLogin.class));
            finish();
        }
        // Listeners are attached even when finish() was called above; they are simply never used
        // then.
        edtAwbNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionID, KeyEvent keyEvent) {
                if (objMylib.isConnected(getApplicationContext()) == false) {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The result is returned so the editor action counts as consumed only when
                // tracking actually opened; false lets the default action handling run.
                return callTracking();
            }
        });
        btnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (objMylib.isConnected(getApplicationContext()) == false) {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }
                callTracking();
            }
        });
    }

    public boolean callTracking() {
        try {
            // Whitespace-only input counts as empty and is rejected.
            if (edtAwbNo.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Enter Valid AWB No...", Toast.LENGTH_SHORT).show();
                return false;
            }
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            // If no view has focus,
            // getCurrentFocus() gives null. The exception is then caught below and false is
            // returned without opening tracking.
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Intent intent = new Intent(getApplicationContext(), DispTrackingData.class);
            // The extra carries the text as typed, not the trimmed value checked above.
            intent.putExtra("AwbNo",edtAwbNo.getText().toString());
            startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected void showInputDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.layout_input_dialogue, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // Looked up from the inflated dialog view, not the activity layout, because the field
        // exists only in the dialog.
        final EditText editText = promptView.findViewById(R.id.DialogueAWBNo);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    // With setCancelable(false), back and outside touches do not close the dialog,
                    // so this button in the positive slot is the way to leave without opening a
                    // proof.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Delivery Proof", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog buttons dismiss the dialog after their handler runs, so on
                        // empty input the toast shows and the dialog still closes.
                        if (editText.getText().toString().trim().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Enter Valid AWB No.", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), DeliveryProofFull.class);
                            intent.putExtra("AwbNo", editText.getText().toString());
                            startActivity(intent);
                        }
                    }
                });

        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        // getButton returns the dialog's buttons only after show(), so all styling below must come
        // after this call.
        alert.show();

        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // These params, with a 20 px right margin, are applied only to the negative (Delivery
        // Proof) button, spacing it from the Cancel button.
        lp.setMargins(0, 0, 20, 0);

        Button button_negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        button_negative.setBackgroundColor(Color.parseColor("#2E3092"));
        button_negative.setPadding(40, 0, 40, 0);
        button_negative.setLayoutParams(lp);
        button_negative.setTextColor(Color.parseColor("#FFFFFF"));
        Button button_positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        button_positive.setBackgroundColor(Color.parseColor("#2E3092"));
        button_positive.setPadding(40, 0, 40, 0);
        button_positive.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void addButton(Integer buttonId, String caption, Integer image) {
        Resources r = getApplicationContext().getResources();
        // Converts 143 dp to pixels with rounding; for example density 2.0 gives 143 * 2 + 0.5 =
        // 286.5, truncated to 286 px of button height.
        int px = (int) (143 * r.getDisplayMetrics().density + 0.5f);
        // A new row starts on every even button, so buttons fill rows left to right two at a time.
        if (this.colCount == 0) {
            tr = new TableRow(getApplicationContext());
            tr.setPadding(0, 3, 0, 0);
            tblMenu.addView(tr);
        }
        Button btnTag = new Button(getApplicationContext());
        btnTag.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.btnBgTransColor));
        btnTag.setText(caption);
        btnTag.setTypeface(null, Typeface.BOLD);
        btnTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnTag.setPadding(0, 50, 0, 0);
        btnTag.setTextColor(Color.WHITE);
        // The menu index becomes the view id, which the shared click listener uses to find the
        // button again.
        btnTag.setId(buttonId);
        TableRow.LayoutParams tableRowParams = new
                TableRow.LayoutParams(0, px);
        // The left button gets a 1 px right margin and the right button a 1 px left margin,
        // leaving a 2 px gap between columns.
        if (this.colCount == 0)
            tableRowParams.setMargins(0, 0, 1, 0);
        else
            tableRowParams.setMargins(1, 0, 0, 0);
        // Width 0 with weight 0.5 makes the two buttons of a row split its width equally; a lone
        // last button takes half the row.
        tableRowParams.weight = 0.5f;
        btnTag.setLayoutParams(tableRowParams);
        Drawable top = getApplicationContext().getResources().getDrawable(image);
        btnTag.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        btnTag.setOnClickListener(btnClick);
        tr.addView(btnTag);
        this.colCount++;
        // Wrapping back to 0 after the second button makes the next call open a fresh row.
        if (this.colCount == 2)
            this.colCount = 0;
    }
}
