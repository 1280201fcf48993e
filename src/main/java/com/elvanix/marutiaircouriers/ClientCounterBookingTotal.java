/*
 * Shows a client's counter-booking totals for a date range chosen through two tappable date
 * labels, which start at the first of the current month and today. Show checks the range, sends it
 * with the account details to a SOAP method on a worker thread, and parses the XML reply with SAX
 * into header, detail and total arrays. Back on the UI thread those arrays are drawn as a table:
 * header row, one row per detail record, then an optional footer. Tapping the underlined first
 * cell of a data row opens ClientCounterBookingDetail for that row.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientCounterBookingTotal extends AppCompatActivity {

    /**
     * Filled on the worker thread from the parsed reply and read afterwards on the UI thread by
     * the fill methods, so these fields carry the data between the two threads.
     */
    String[] arrtotal,arrHeader, arrDetail;
    Button btnShow;
    TextView lblFromDate, lblToDate;

    /**
     * Shared by the label click listeners, onCreateDialog and getDate; month is zero-based, as
     * Calendar.MONTH returns it.
     */
    int year, month, day;
    String currentDate;

    GlobalData globalData;
    /**
     * Sent as the BookingType, TMode, DocType and destName request values; they start empty.
     */
    String bookingType = "", tmode = "", productType = "", toCenter = "";
    Integer rowNo = 1;
    /**
     * Set by whichever label was tapped, so that getDate knows which label to write the picked
     * date to.
     */
    Boolean isFromDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_client_counter_booking_total);

        lblFromDate = findViewById(R.id.lblClientBookRegFromDate);
        lblToDate = findViewById(R.id.lblClientBookRegToDate);
        btnShow = findViewById(R.id.btnRptBookRegShow);
        this.globalData = (GlobalData) getApplicationContext();

        final Calendar calendar = Calendar.getInstance();
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // Month index 2 gives "03", so the from-date becomes "01/03/" plus the year, in the same
        // dd/MM/yyyy form that isValidDate parses.
        this.lblFromDate.setText("01/" + new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
        this.lblToDate.setText(dateFormat.format(date));

        this.lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with today's date, not with the date the label shows.
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                isFromDate = true;
                // With managed dialogs the activity builds the dialog for an id once and reuses
                // it, so these seed values only matter the first time each id is shown.
                showDialog(1);
            }
        });

        this.lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                isFromDate = false;
                showDialog(2);
            }
        });

        this.btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An invalid range only shows a toast inside isValidDate, and no request is
                    // sent.
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        // Indeterminate and not cancelable, so the user waits until the finally
                        // block dismisses it.
                        final ProgressDialog Loading = ProgressDialog.show(ClientCounterBookingTotal.this, "Please Wait ...", "Fetching Data ...", true, false);
                        // Android does not allow network calls on the main thread, so the SOAP
                        // call and parsing run here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String soapResponse;
                                    String method = "BrCounterBookingTotal";
                                    // Names and values are paired by position, so both arrays must
                                    // keep the same order and length.
                                    String[] propertyName = {"BookingType", "AccountId", "RegCode", "FromDate", "ToDate", "TMode", "DocType", "destName"};
                                    String[] propertyValue = {bookingType, globalData.getAccountId(), globalData.getRegCode(), lblFromDate.getText().toString(), lblToDate.getText().toString(), tmode, productType, toCenter};
                                    CallSoap callSoap = new CallSoap();
                                    soapResponse = callSoap.callWebService(propertyName, propertyValue, method, method);

                                    BufferedReader bufferedReader = new BufferedReader(new StringReader(soapResponse));
                                    InputSource inputSource = new InputSource(bufferedReader);
                                    XmlParserBranchUser xmlParserBranchUser = new XmlParserBranchUser();
                                    SAXParserFactory spf = SAXParserFactory.newInstance();
                                    SAXParser sp = spf.newSAXParser();
                                    XMLReader xr = sp.getXMLReader();
                                    // never resolve external entities from the response
                                    xr.setEntityResolver(new EntityResolver() {
                                        @Override
                                        public InputSource resolveEntity(String publicId, String systemId) {
                                            return new InputSource(new StringReader(""));
                                        }
                                    });
                                    xr.setContentHandler(xmlParserBranchUser);
                                    xr.parse(inputSource);
                                    // If the handler produced no list, the arrays keep whatever
                                    // the previous fetch left in them.
                                    List<DataModelBranchUser> list = xmlParserBranchUser.list;
                                    if (list != null) {
                                        // Each item overwrites all three arrays, so only the last
                                        // item in the list is displayed.
                                        for (DataModelBranchUser model : list) {
                                            // Header and totals are '|'-separated; details are
                                            // '~'-separated records whose fields fillReportData
                                            // later splits on '|'. For example "A|1|2|3~B|4|5|6"
                                            // gives two rows.
                                            arrHeader = model.getBrBookRegTitle().split("[|]");
                                            arrDetail = model.getBrBookRegData().split("[~]");
                                            arrtotal = model.getBrBoookRegGrandTotal().split("[|]");
                                        }
                                    }
                                    // The table views can only be changed on the UI thread, so
                                    // drawing is posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears the table and redraws the header and data
                                            // rows, so pressing Show again replaces the table
                                            // rather than adding to it.
                                            fillReportData(R.id.tblBrBookRegDisplay);
                                            // An empty totals string splits to a single ""
                                            // element, so the footer is skipped, as it is when no
                                            // item came back.
                                            if (arrtotal != null && !arrtotal[0].equals("")) {
                                                fillTableFooter(R.id.tblBrBookRegDisplay);
                                            }
                                        } //end run method
                                    }); // end run on ui thread
                                } catch (Exception e) {
                                    // Any failure in the call, the parse or the splitting ends up
                                    // here and shows a single error toast.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                        } // end run method
                                    }); //end run on ui thread
                                } finally {
                                    // Runs on both the success and the error path, so the progress
                                    // dialog never stays open.
                                    Loading.dismiss();
                                }
                            } //end run
                        }).start(); //end thread
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Attached by addLabel only to underlined first-column cells of data rows.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TextView textView = (TextView) v;
                Intent intent = new Intent(getApplicationContext(), ClientCounterBookingDetail.class);
                // The tapped cell's text is passed as both fd and td.
                intent.putExtra("fd", textView.getText().toString());
                intent.putExtra("td", textView.getText().toString());
                // The content description holds the row's second field, so for a record "X|5|..."
                // the detail screen gets fd = td = "X" and doccount = "5".
                intent.putExtra("doccount", textView.getContentDescription().toString());

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds one header row from arrHeader and is called only from fillReportData, after the table
     * has been cleared.
     */
    public void fillTableHeader(int tableName) {
        try {
            TableLayout tableLayout = findViewById(tableName);
            TableRow tableRow = new TableRow(getApplicationContext());
            tableRow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            // Every title gets a spacer after it, and titles from index 2 on also get one before.
            // The extra spacers keep header columns in line with the data rows, which put two
            // spacers between later columns. Index 1 keeps the default gravity.
            int i = 0, len = arrHeader.length;
            while (i < len) {
                TextView textView = new TextView(getApplicationContext());
                textView.setText(arrHeader[i]);
                textView.setTextColor(getResources().getColor(R.color.btnTextColor));
                if (i == 0) {
                    textView.setGravity(Gravity.LEFT);
                }
                if (i > 1) {
                    textView.setGravity(Gravity.RIGHT);
                    tableRow.addView(addLabel(" ", "", "", "", false));
                }
                textView.setPadding(5, 0, 5, 0);
                tableRow.addView(textView);
                tableRow.addView(addLabel(" ", "", "", "", false));
                i++;
            } //end loop
            tableLayout.addView(tableRow);

        } catch (Exception e) {
            e.printStackTrace();
        }
    } //end display from header method

    /**
     * The detail rows depend on arrDetail having been set by a fetch.
     */
    public void fillReportData(int tableName) {
        try {
            TableLayout tableLayout = findViewById(tableName);
            int dataTotal = arrDetail.length;

            // Must come before the header is added, or the new header would be removed along with
            // the old rows.
            tableLayout.removeAllViews();
            fillTableHeader(R.id.tblBrBookRegDisplay);
            int i = 0;
            // Each record needs at least four '|' fields. A shorter record throws, the catch below
            // ends the loop, and rows already added stay on screen. An empty detail string splits
            // to one "" record, so only the header appears.
            while (i < dataTotal) {
                String arrData[] = arrDetail[i].split("[|]");
                TableRow tableRow = new TableRow(getApplicationContext());

                // The row number, counted from 1, becomes the view id, so it is never 0 and
                // addLabel always attaches the click listener. The second field becomes the
                // description that is later sent as doccount.
                tableRow.addView(addLabel(arrData[0], "", String.valueOf(i + 1), arrData[1], true));
                tableRow.addView(addLabel(" ", "", "", "", false));
                tableRow.addView(addLabel(arrData[1], "right", "", "", false));
                tableRow.addView(addLabel(" ", "", "", "", false));
                tableRow.addView(addLabel(" ", "", "", "", false));
                tableRow.addView(addLabel(arrData[2], "right", "", "", false));
                tableRow.addView(addLabel(" ", "", "", "", false));
                tableRow.addView(addLabel(" ", "", "", "", false));
                tableRow.addView(addLabel(arrData[3], "right", "", "", false));
                tableRow.addView(addLabel(" ", "", "", "", false));
                tableRow.addView(addLabel(" ", "", "", "", false));

                tableRow.setPadding(0, 5, 0, 5);
                tableLayout.addView(tableRow);
                // Counts data rows across every fetch, since nothing here resets it.
                rowNo++;
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end fill report data method

    /**
     * Adds a totals row under the data, using the same spacer pattern as the header.
     */
    public void fillTableFooter(int tableName) {
        try {
            TableLayout tableLayout = findViewById(tableName);
            TableRow tableRow = new TableRow(getApplicationContext());

            // One params object shared by the index-1 cell only, making it span two columns and
            // align right.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.span = 2;

            tableRow.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            int i = 0, len = arrtotal.length;
            while (i < len) {
                TextView textView = new TextView(getApplicationContext());
                // The first total keeps the default gravity, and the second spans two columns.
                if (i == 1) {
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.RIGHT);
                }
                textView.setText(arrtotal[i]);
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setPadding(5, 0, 5, 0);

                // From index 2 on, two spacers go before each total to match the data columns.
                if (i > 1) {
                    textView.setGravity(Gravity.RIGHT);
                    tableRow.addView(addLabel(" ", "", "", "", false));
                    tableRow.addView(addLabel(" ", "", "", "", false));
                }
                tableRow.addView(textView);
                i++;
            }

            tableLayout.addView(tableRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //end display from footer method


    /**
     * Creates every cell of the table. The view id and click listener are only used when underline
     * is true.
     */
    public TextView addLabel(String textValue, String align, String viewId, String contextDescription, Boolean underline) {
        TextView textView = new TextView(getApplicationContext());
        textView.setText(textValue);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // viewId is parsed only here, so underlined cells need a numeric id, while other callers
        // can pass "".
        if (underline) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.setId(Integer.parseInt(viewId));
            textView.setContentDescription(contextDescription);
            // An id of 0 gives an underlined cell with no listener.
            if (Integer.parseInt(viewId) != 0) {
                textView.setOnClickListener(txtOnClick);
            }
        }
        // Only "center" and "right" change the gravity; any other value, including "", keeps the
        // default.
        if (align.equals("center")) {
            textView.setGravity(Gravity.CENTER);
        } else if (align.equals("right")) {
            textView.setGravity(Gravity.RIGHT);
        }
        textView.setPadding(5, 0, 5, 0);
        return textView;
    }

    //used while click from date or to date label
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both ids build the same picker; getDate tells the two labels apart through isFromDate,
        // not through the id.
        switch (id) {
            case 1: // show DatePickerDialog
                // Any id other than 1 or 2 gets null, so no dialog is created for it.
                return new DatePickerDialog(this, getDate, year, month, day);
            case 2: // show DatePickerDialog
                return new DatePickerDialog(this, getDate, year, month, day);
        }
        return null;
    }

    //used while selecting from date or to date & set date value to from date or to date label
    DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
        // Month arrives zero-based from the picker, like Calendar.MONTH.
        public void onDateSet(DatePicker dp, int Year, int Month, int Day) {
            year = Year;
            month = Month;
            day = Day;
            // Day 5 and month 0 give "05/01/" followed by the year, which is the dd/MM/yyyy form
            // isValidDate expects.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    };

    /**
     * Returns true only when both labels hold parseable dates and the to-date lies 0 to 31 whole
     * days after the from-date; any other result shows a toast or logs.
     */
    public Boolean isValidDate(String fromDate, String toDate) {
        Boolean isValidDate = false;
        try {
            // A label still showing its placeholder text blocks the fetch with a specific toast.
            if (fromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (toDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                // Uses the same pattern that onCreate and getDate use to write the labels.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fd = simpleDateFormat.parse(fromDate);
                Date td = simpleDateFormat.parse(toDate);
                // Milliseconds are divided by one day's length and the remainder is dropped. The
                // 1st to the 31st of a month gives 30 and passes; a gap of 32 days fails.
                long dateDiff = (td.getTime() - fd.getTime()) / (1000 * 60 * 60 * 24);
                // A negative value means the to-date comes before the from-date.
                if (dateDiff < 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if (dateDiff > 31) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                } else {
                    isValidDate = true;
                }
            }
        } catch (Exception e) {
            // A parse failure lands here with no toast, and the method returns false.
            e.printStackTrace();
        }
        return isValidDate;
    } //end isValidDate method
}
