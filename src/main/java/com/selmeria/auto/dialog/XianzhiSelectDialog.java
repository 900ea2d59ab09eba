/*
 * Lets the user pick the power range and limit type kept in MainActivity, and set two related
 * print options. Six rows form two columns, limitType 0 and 1, each with three power ranges, and
 * the current choice is greyed when the dialog is built. A row tap writes powerRange and limitType
 * and sends message 654, but only outside detection state 1 and only while AppState.peaks is
 * empty. The two check boxes set MainActivity.noRegisterDate and AppState.printRegisterDate, the
 * latter also saved in SharedPrefs.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

public class XianzhiSelectDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    CheckBox registerCheck;
    private TextView beforeText;
    private TextView afterText;

    public XianzhiSelectDialog(Context context, final Handler handler, final SharedPrefs sp) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(
                R.layout.xianzhiselect_dialog, null);
        TextView title=view.findViewById(R.id.title);
        ViewGroup.LayoutParams params =title.getLayoutParams();
        // The title width is six sevenths of the screen: 1050 px gives 1050*6/7 = 900 px.
        params.width=MainActivity.screenWidth *6/7;
        title.setLayoutParams(params);

        TextView Pmax19=view.findViewById(R.id.Pmax19);
        TextView P2max19=view.findViewById(R.id.P2max19);
        TextView Pmax19to37=view.findViewById(R.id.Pmax19to37);
        TextView P2max19to37=view.findViewById(R.id.P2max19to37);

        LinearLayout Pmax19Layout =view.findViewById(R.id.Pmax19Layout);
        LinearLayout P2max19Layout =view.findViewById(R.id.P2max19Layout);
        LinearLayout Pmax19to37Layout =view.findViewById(R.id.Pmax19to37Layout);
        LinearLayout P2max19to37Layout =view.findViewById(R.id.P2max19to37Layout);
        LinearLayout Pmax37to560Layout =view.findViewById(R.id.Pmax37to560Layout);
        LinearLayout P2max37Layout =view.findViewById(R.id.P2max37Layout);

        // Both columns share the same labels for the two lower ranges, and the third row's labels
        // come from the layout.
        P2max19.setText("Pmax<19");
        Pmax19.setText("Pmax<19");
        Pmax19to37.setText("19≤Pmax<37");
        P2max19to37.setText("19≤Pmax<37");
        // While detecting (state 1) the highlight follows the current detection. carClass 0
        // selects the left column and any other value the right, and carType 0, 1 or anything else
        // picks the first, second or third row. Otherwise limitType and powerRange pick the row
        // the same way, so carType 2 and powerRange 2 both grey the third row.
        if(MainActivity.detectionState==1){
            if(MainActivity.currentDetection.getCarClass()==0){
                if(MainActivity.currentDetection.getCarType()==0){
                    Pmax19Layout.setBackgroundColor(Color.GRAY);
                }else if(MainActivity.currentDetection.getCarType()==1){
                    Pmax19to37Layout.setBackgroundColor(Color.GRAY);
                }else {
                    Pmax37to560Layout.setBackgroundColor(Color.GRAY);
                }
            }else {
                if(MainActivity.currentDetection.getCarType()==0){
                    P2max19Layout.setBackgroundColor(Color.GRAY);
                }else if(MainActivity.currentDetection.getCarType()==1){
                    P2max19to37Layout.setBackgroundColor(Color.GRAY);
                }else {
                    P2max37Layout.setBackgroundColor(Color.GRAY);
                }
            }
        }else {
            if(MainActivity.limitType==0){
                if(MainActivity.powerRange==0){
                    Pmax19Layout.setBackgroundColor(Color.GRAY);
                }else if(MainActivity.powerRange==1){
                    Pmax19to37Layout.setBackgroundColor(Color.GRAY);
                }else {
                    Pmax37to560Layout.setBackgroundColor(Color.GRAY);
                }
            }else {
                if(MainActivity.powerRange==0){
                    P2max19Layout.setBackgroundColor(Color.GRAY);
                }else if(MainActivity.powerRange==1){
                    P2max19to37Layout.setBackgroundColor(Color.GRAY);
                }else {
                    P2max37Layout.setBackgroundColor(Color.GRAY);
                }
            }
        }



        // Row handlers map to (powerRange, limitType) as Pmax19 (0,0), P2max19 (0,1), Pmax19to37
        // (1,0), P2max19to37 (1,1), Pmax37to560 (2,0), P2max37 (2,1), the same pairs the highlight
        // above reads.
        Pmax19Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If peaks are already present the dialog still closes, but the values stay
                // unchanged and no message is sent. In detection state 1 the tap is ignored and
                // the dialog stays open.
                if(MainActivity.detectionState!=1 ){
                        if(AppState.peaks.size()==0){
                            MainActivity.powerRange=0;
                            MainActivity.limitType=0;
                            handler.sendEmptyMessage(654);
                        }
                        dismiss();

                }

            }
        });
        P2max19Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.detectionState!=1 ){
                    if(AppState.peaks.size()==0){
                        MainActivity.powerRange=0;
                        MainActivity.limitType=1;
                        handler.sendEmptyMessage(654);
                    }
                    dismiss();

                }

            }
        });
        Pmax19to37Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.detectionState!=1 ){
                    if(AppState.peaks.size()==0){
                        MainActivity.powerRange=1;
                        MainActivity.limitType=0;
                        handler.sendEmptyMessage(654);
                    }
                    dismiss();

                }

            }
        });

        P2max19to37Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.detectionState!=1){
                    if(AppState.peaks.size()==0){
                        MainActivity.powerRange=1;
                        MainActivity.limitType=1;
                        handler.sendEmptyMessage(654);
                    }
                    dismiss();


                }

            }
        });
        Pmax37to560Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.detectionState!=1 ){
                    if(AppState.peaks.size()==0) {
                        MainActivity.powerRange = 2;
                        MainActivity.limitType = 0;
                        handler.sendEmptyMessage(654);
                    }
                    dismiss();

                }


            }
        });
        P2max37Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.detectionState!=1 ){
                    if(AppState.peaks.size()==0) {
                        MainActivity.powerRange = 2;
                        MainActivity.limitType = 1;
                        handler.sendEmptyMessage(654);
                    }

                    dismiss();


                }
            }
        });


        final CheckBox checkBox=view.findViewById(R.id.wuzhuceriqi);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //状态为true时，noRegisterDate = 1
                //状态为false时，noRegisterDate = 0
                MainActivity.noRegisterDate=isChecked?1:0;
            }
        });
        // The box can be toggled only outside detection state 1 and while AppState.peaks is empty,
        // the same condition under which a row tap changes the settings.
        if(MainActivity.detectionState!=1 ){
            if(AppState.peaks.size()>0){
                checkBox.setClickable(false);
            }else {
                checkBox.setClickable(true);
            }

        }else {
            checkBox.setClickable(false);
        }

        // The listener is already attached, so a change of check state here writes noRegisterDate
        // back as 0 or 1. Any nonzero value leaves the box checked.
        if(MainActivity.noRegisterDate==0){
            checkBox.setChecked(false);
        }else {
            checkBox.setChecked(true);
        }
        beforeText=view.findViewById(R.id.yiqian);
        afterText=view.findViewById(R.id.yihou);
        registerCheck = view.findViewById(R.id.zhuceshjianCheck);
        // The initial check state is set before the listener below is attached, so opening the
        // dialog does not write the preference. The listener keeps printRegisterDate and the saved
        // print_ZhuCeRiQi flag equal.
        if(AppState.printRegisterDate){
            registerCheck.setChecked(true);
            registerCheck.setButtonDrawable(R.drawable.select_button_1);
            afterText.setTextColor(Color.BLACK);
            beforeText.setTextColor(Color.BLACK);
        }else{
            registerCheck.setChecked(false);
            registerCheck.setButtonDrawable(R.drawable.select_button_0);
            afterText.setTextColor(Color.GRAY);
            beforeText.setTextColor(Color.GRAY);
        }
        //打印时是否带时间
        registerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean state;
                // The drawable and both text colours follow the check: select_button_1 and black
                // when checked, select_button_0 and grey when not, matching the initial setup
                // above.
                if(isChecked){
                    registerCheck.setButtonDrawable(R.drawable.select_button_1);
                    afterText.setTextColor(Color.BLACK);
                    beforeText.setTextColor(Color.BLACK);
                    state = true;
                }else {
                    registerCheck.setButtonDrawable(R.drawable.select_button_0);
                    afterText.setTextColor(Color.GRAY);
                    beforeText.setTextColor(Color.GRAY);
                    state = false;
                }
                AppState.printRegisterDate= state;
                sp.putBoolean("print_ZhuCeRiQi",state);

            }
        });




        Button button1 = view.findViewById(R.id.button1);
        button1.setText("返回");

        // The back button only closes, since the settings were already applied by the taps and
        // check changes above.
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        builder.setView(view);
    }
    /**
     * Needs show() first, since dialog is null before that.
     */
    public void dismiss(){
        dialog.dismiss();
    }

    public void show() {
        // Highlight and check states are read in the constructor, so this shows them as they were
        // when the object was built.
        dialog = builder.show();

    }

}
