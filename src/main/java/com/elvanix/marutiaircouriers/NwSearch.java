/*
 * Search screen that loads a list of centers when it opens and lets the user search by text or by
 * pincode. onCreate wires the two fields and their buttons, then calls the NwRoList SOAP service
 * on a worker thread and splits the reply's Area into tilde-separated center records.
 * fillCenterData turns each record into three to five table rows, and every row carries the
 * record's sixth field as its content description. rowClick opens NwRoDetail with that value as
 * "RegCode". callNetwork opens NwCenterList with the trimmed search text, and callPincode opens
 * PincodeResult with the trimmed pincode.
 */
package com.elvanix.marutiaircouriers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NwSearch extends AppCompatActivity {

    Button btnNwSearch,btnPincode;
    EditText edtnetwork,edtPincode;
    TableLayout tblData;
    TableRow tableRow;
    /**
     * Filled on the worker thread in onCreate; each element is one center as "|"-separated fields,
     * and the sixth field is the code handed to NwRoDetail.
     */
    String[] centerList;
    MyLibrary myLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nw_search);

        myLibrary=new MyLibrary();

        btnNwSearch=findViewById(R.id.btnsearch);
        btnPincode=findViewById(R.id.btnPincode);
        edtnetwork=findViewById(R.id.txtnetwork);
        edtPincode=findViewById(R.id.txtPinCode);
        tblData=findViewById(R.id.tblCenterListHome);
        // Lets the first column shrink so long center text wraps within the screen.
        tblData.setColumnShrinkable(0, true);

        // The return value decides whether the keyboard action is consumed, and it is true only
        // when a search screen was started.
        edtnetwork.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(myLibrary.isConnected(getApplicationContext())) {
                    return callNetwork();
                }
                else
                    Toast.makeText(getApplicationContext(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                    // Reached only when offline, because the connected branch returns first.
                    return false;
            }
        });
        
        // Unlike the search field, this listener does not check connectivity, because callPincode
        // checks it itself.
        edtPincode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return callPincode();
            }
        });

        btnNwSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myLibrary.isConnected(getApplicationContext())) {
                    // The result is ignored here, because callNetwork has already shown any
                    // validation toast.
                    callNetwork();
                }
                else
                    Toast.makeText(getApplicationContext(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
            }
        });

        btnPincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPincode();
            }
        });

        try {
            // Not cancelable; the worker's finally block dismisses it whether the load succeeds or
            // fails.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait...", "Fetching Center List...", true, false);

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CallSoap cs = new CallSoap();

                        // The NwRoList operation is called with no parameters, so both arrays are
                        // empty.
                        String[] lnames = {};
                        String[] lvalues = {};

                        String result = cs.callWebService(lnames, lvalues, "NwRoList", "NwRoList");

                        BufferedReader in = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(in);

                        XmlParser myXmlHandler = new XmlParser();
                        XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
                                .getXMLReader();
                        xr.setContentHandler(myXmlHandler);
                        xr.parse(is);

                        List<DataModel> itemList = myXmlHandler.list;

                        if (itemList != null) {
                            // Each non-null item overwrites centerList, so the last one's Area is
                            // used.
                            for (DataModel d : itemList) {
                                if (d != null) {
                                    centerList = d.getArea().split("[~]");
                                }

                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Throws if centerList is still null or a record is too short;
                                    // the exception is only printed, so any rows added before it
                                    // stay and the screen remains open.
                                    fillCenterData();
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
                                // Unlike a display failure, a failed fetch or parse closes the
                                // screen.
                                Toast.makeText(getApplicationContext(), "Error While Fetching Center List.Please Try Again...", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                    } finally {
                        Loading.dismiss();
                    }
                }
            });

            th.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    
    /**
     * Trimmed input that is empty, or only 1 or 2 characters long, shows a toast and returns
     * false; 3 or more characters hides the keyboard and opens NwCenterList with the text under
     * "center". For example, " ab " trims to 2 characters and is refused. Connectivity is checked
     * by the callers, not here. If no view has focus, getCurrentFocus returns null, and the catch
     * returns false before anything starts.
     */
    public boolean callNetwork(){
        try {
            if (edtnetwork.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Enter Valid City/Pincode...", Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(edtnetwork.getText().toString().trim().length()>=3) {
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent=new Intent(getApplicationContext(),NwCenterList.class);
                intent.putExtra("center", edtnetwork.getText().toString().trim());
                startActivity(intent);
                return true;
            }
            else {
                Toast.makeText(getApplicationContext(), "Enter atleast 3 characters to search...", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Checks connectivity first, then tests only the length of the trimmed input, which must be
     * exactly six characters; e.g. "40001" is refused. Valid input hides the keyboard and opens
     * PincodeResult with it under "pincode".
     */
    public boolean callPincode(){
        if(myLibrary.isConnected(getApplicationContext())) {

            if (edtPincode.getText().toString().trim().length() != 6) {
                Toast.makeText(getApplicationContext(), "Enter 6 digit Pincode...", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(getApplicationContext(), PincodeResult.class);
                intent.putExtra("pincode", edtPincode.getText().toString().trim());
                startActivity(intent);
                return true;
            }
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds the table rows for every center in centerList, with all rows of one center sharing a
     * background color, a click handler and the center's code.
     */
    private void fillCenterData(){

        // Toggled before first use, so the first center gets #FFFFFF, the second #EFEFEF, and so
        // on.
        String colorCode="#EFEFEF";
        // Gives each row a distinct id, 1, 2, 3 and onward, across all centers; rowClick uses that
        // id to find the row again.
        int num=0;

        for(int i = 0; i< centerList.length; i++){
            // alternate row background per center
            if(colorCode=="#EFEFEF"){
                colorCode="#FFFFFF";
            }
            else{
                colorCode="#EFEFEF";
            }

            // Splitting without a limit drops only trailing empty fields, so each record must end
            // with a non-empty sixth field for cen[5] to exist, while empty middle fields are
            // kept.
            String[] cen = centerList[i].split("[|]");

            tableRow=new TableRow(getApplicationContext());
            tableRow.setBackgroundColor(Color.parseColor(colorCode));
            tableRow.setId(++num);
            tableRow.setOnClickListener(rowClick);
            // Every row of one center carries the same code, so clicking any of them opens the
            // same detail screen.
            tableRow.setContentDescription(cen[5]);

            TextView txtCenterName=new TextView(getApplicationContext());
            txtCenterName.setText(cen[0]);
            txtCenterName.setTextColor(Color.parseColor("#2E3092"));
            txtCenterName.setTypeface(null, Typeface.BOLD);
            txtCenterName.setTextSize(15);
            tableRow.addView(txtCenterName);

            tblData.addView(tableRow);

            tableRow = new TableRow(getApplicationContext());
            tableRow.setBackgroundColor(Color.parseColor(colorCode));
            tableRow.setId(++num);
            tableRow.setOnClickListener(rowClick);
            tableRow.setContentDescription(cen[5]);

            TextView txtCenterAddress=new TextView(getApplicationContext());
            txtCenterAddress.setText(cen[1]);
            txtCenterAddress.setTextColor(Color.BLACK);
            txtCenterAddress.setTextSize(13);
            tableRow.addView(txtCenterAddress);

            tblData.addView(tableRow);

            tableRow = new TableRow(getApplicationContext());
            tableRow.setBackgroundColor(Color.parseColor(colorCode));
            tableRow.setId(++num);
            tableRow.setOnClickListener(rowClick);
            tableRow.setContentDescription(cen[5]);

            TextView txtCenterCellNo=new TextView(getApplicationContext());
            txtCenterCellNo.setText(cen[2]);
            txtCenterCellNo.setTextColor(Color.BLACK);
            txtCenterCellNo.setTextSize(13);
            tableRow.addView(txtCenterCellNo);

            tblData.addView(tableRow);

            // The fourth and fifth fields get rows only when they are not blank, so a center takes
            // three, four or five rows.
            if(!cen[3].trim().equals("")) {

                tableRow = new TableRow(getApplicationContext());
                tableRow.setBackgroundColor(Color.parseColor(colorCode));
                tableRow.setId(++num);
                tableRow.setOnClickListener(rowClick);
                tableRow.setContentDescription(cen[5]);

                TextView txtCenterEmail = new TextView(getApplicationContext());
                txtCenterEmail.setText(cen[3]);
                txtCenterEmail.setTextColor(Color.BLACK);
                txtCenterEmail.setTextSize(13);
                tableRow.addView(txtCenterEmail);

                tblData.addView(tableRow);
            }

            if(!cen[4].trim().equals("")) {

                tableRow = new TableRow(getApplicationContext());
                tableRow.setBackgroundColor(Color.parseColor(colorCode));
                tableRow.setId(++num);
                tableRow.setOnClickListener(rowClick);
                tableRow.setContentDescription(cen[5]);

                TextView txtCenterFax = new TextView(getApplicationContext());
                txtCenterFax.setText(cen[4]);
                txtCenterFax.setTextColor(Color.BLACK);
                txtCenterFax.setTextSize(13);
                tableRow.addView(txtCenterFax);

                tblData.addView(tableRow);
            }
        }

    }

    /**
     * Looks the clicked row up again by its id and sends its content description as "RegCode" to
     * NwRoDetail; a failure here only shows a toast and leaves this screen as it is.
     */
    View.OnClickListener rowClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                TableRow r=findViewById(v.getId());
                Intent intent=new Intent(getApplicationContext(),NwRoDetail.class);
                intent.putExtra("RegCode", r.getContentDescription());
                startActivity(intent);
            }
            catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error Occured While loading Center List...",Toast.LENGTH_SHORT).show();
            }

        }
    };


}
