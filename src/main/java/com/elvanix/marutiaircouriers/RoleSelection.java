/*
 * Lets a signed-in user pick a role screen, after warning about the licence state held in the
 * shared GlobalData application object. A "TODAY" or "ALERT" status shows a one-button dialog, the
 * second with the stored end date; "SUCCESS" or any other status shows nothing. The branch button
 * opens BranchAdminHome.
 */
package com.elvanix.marutiaircouriers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class RoleSelection extends AppCompatActivity {
    Button btnBr,btnCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_role_selection);
        btnBr=findViewById(R.id.btnRoleBr);
        btnCustomer=findViewById(R.id.btnRoleCustomer);
        // The Application object is GlobalData; the status it holds is the one UserLogin stores
        // from the ValidateUser reply.
        final GlobalData globalData=(GlobalData)getApplicationContext();

        if(!globalData.getUserStatus().equals("SUCCESS")){
            switch (globalData.getUserStatus()){
                case "TODAY":
                    dispAlertMessage("Your License is Expire today...\nKindly Contact Your Support Department For Assist...");
                    break;
                case "ALERT":
                    dispAlertMessage("Your Login Will Be Expire On "+globalData.getEndDate()+"...\nKindly Renew Your Login Profile Before Expire Date...");
                    break;
            }
        }

        btnBr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),BranchAdminHome.class);
                startActivity(intent);
            }
        });
        btnCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    /**
     * Shows msg in an untitled AlertDialog. The OK handler can be empty because pressing a dialog
     * button already dismisses the dialog.
     */
    private void dispAlertMessage(String msg){
        AlertDialog ad=new AlertDialog.Builder(this).create();
        ad.setTitle("");
        ad.setMessage(msg);
        ad.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Do Nothing..
            }
        });
        ad.show();
    }
}
