/*
 * Home screen where the user enters an air waybill number and opens its tracking, or goes to
 * network search or login. Tracking starts from either the keyboard action or the track button,
 * both gated by MyLibrary.isConnected and both ending in callTracking. When launched with extras
 * that carry a non-empty 'msg', it first shows a notification dialog built from the 'title' and
 * 'msg' extras.
 */
package com.elvanix.marutiaircouriers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity
{

    Button btnTrack,btnNwSearch,btnLogin;
    EditText edtNo;
    MyLibrary myLibrary;
@Override
protected void onCreate(Bundle savedInstanceState)
{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);

     // Created before the listeners, which call its isConnected check on every action.
     myLibrary = new MyLibrary();

        edtNo=findViewById(R.id.txtawbno);
        btnTrack=findViewById(R.id.btnawbno);
        btnNwSearch=findViewById(R.id.btnNwSearch);
        btnLogin=findViewById(R.id.btnLogin);

//////////get data from Notification Intent/////////////
     if(getIntent().getExtras()!=null)
        {
            try {
                // If extras exist without 'msg', getStringExtra returns null and equals throws;
                // the catch swallows it, so no dialog appears.
                if (!getIntent().getStringExtra("msg").equals(""))
                {
                    showNotificationDialog(getIntent().getStringExtra("title"), getIntent().getStringExtra("msg"));
                }
            }catch (Exception e){e.printStackTrace();}
        }


//------------------Done Button in Enter Value  (Action on KeyBoard)----------------//
edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

					// Runs for any editor action, whatever actionId is; returning true marks the
					// action handled, false lets the default handling run.
					if (myLibrary.isConnected(getApplicationContext()))
					{
						return callTracking();
					}
					else
					{
						Toast.makeText(getApplicationContext(),R.string.nwErrorName, Toast.LENGTH_SHORT).show();
					}

					return false;
			}
			});

//---------------------Tracking call Through Button----------------------//
        btnTrack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    if (myLibrary.isConnected(getApplicationContext()))
			    {
				// The button ignores the returned flag; callTracking shows its own toast on empty
				// input.
				callTracking();
			    }
			    else
			    {
				Toast.makeText(getApplicationContext(),R.string.nwErrorName, Toast.LENGTH_SHORT).show();
			    }
				
			}
		});
//----------------network Search----------------//
        btnNwSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			if (myLibrary.isConnected(getApplicationContext()))
			{
			    Intent intent= new Intent(getApplicationContext(),NwSearch.class);
			    startActivity(intent);
			}
			else
			{
			    Toast.makeText(getApplicationContext(),R.string.nwErrorName, Toast.LENGTH_SHORT).show();
			}

			}

		});

//----------------SignIn----------------//
   	btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
		Intent intent=new Intent(getApplicationContext(),UserLogin.class);
		startActivity(intent);
				}
	       });
    }


//================On Click Method===============//
    public boolean callTracking()
{
    try
    {
        // Emptiness is judged on trimmed text, but the untrimmed text is sent, so ' 123 ' goes on
        // with its spaces.
        if(edtNo.getText().toString().trim().length()==0)
        {
          Toast.makeText(getApplicationContext(),"Enter Valid AWB No...",Toast.LENGTH_SHORT).show();
            return false;
        }

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Reached only after the keyboard is hidden; if no view has focus, getCurrentFocus() is
        // null, the catch runs and false is returned without starting tracking.
        Intent intent = new Intent(getApplicationContext(), DispTrackingData.class);
        intent.putExtra("AwbNo",edtNo.getText().toString());
       startActivity(intent);
        return true;
    }
    catch(Exception ex){ex.printStackTrace();}

    return  false;

}
//==========Dialogue Push Notification===================//

    protected void showNotificationDialog(String Title,String Msg)
    {

        try {
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getApplicationContext());
            // Inflated with no parent, since the dialog builder attaches the view.
            View view = layoutInflaterAndroid.inflate(R.layout.layout_dialog_disp_notification, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(HomeActivity.this);
            alertDialogBuilderUserInput.setView(view);

            TextView lblTitle=view.findViewById(R.id.dialoglblTitle);
            TextView lblMessage=view.findViewById(R.id.dialoglblMsg);

            lblTitle.setText(Title);
            lblMessage.setText(Msg);

            alertDialogBuilderUserInput
                    .setCancelable(false)

                    .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogBox, int id) {

                            dialogBox.cancel();

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            // Styling follows show(): getButton returns null and the window has no background to
            // set until the dialog is shown.
            alertDialog.show();

            alertDialog.getWindow().setBackgroundDrawableResource(R.color.notifyBgColor);

            // Converts 30dp to pixels with rounding; at density 2.0, 30*2.0+0.5 = 60.5, cast to
            // 60.
            final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            TableRow.LayoutParams lp = new TableRow.LayoutParams();
            lp.height = (int) (30*scale + 0.5f);
            lp.width = TableRow.LayoutParams.WRAP_CONTENT;
            lp.setMargins(0,0,0,0);
            // The only button, the positive 'Back', which cancels the dialog.
            Button mbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            mbutton.setLayoutParams(lp);
            mbutton.setBackgroundColor(Color.parseColor("#2E3092"));
            mbutton.setPadding(20,0,20,0);
            mbutton.setTextColor(Color.WHITE);
        }catch (Exception e){e.printStackTrace();}


    }


}// Main Class End Here
