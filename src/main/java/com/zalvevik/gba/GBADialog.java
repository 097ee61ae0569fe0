/*
 * Shows a nine-button in-game menu whose buttons change meaning with the mode held in status. In
 * mode 0 it is the main menu, in mode 1 it picks a slot to save into, and in mode 2 it picks a
 * slot to load from. onCreate binds the nine TextViews by index and tags each with that index, so
 * one shared click handler switches on tag and status. Labels are never set in the click code;
 * refreshLabels posts a message and the handler relabels every button for the current status. Most
 * actions dismiss the dialog before calling into the activity.
 */
package com.zalvevik.gba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.util.CLog;

public class GBADialog extends Dialog {
	EmulatorActivity activity;
	/**
	 * Indexes 0 to 8 follow the binding order in onCreate; the tags, the click switch and the
	 * relabelling all depend on that order.
	 */
	TextView[] buttons= new TextView[9];
	/**
	 * 0 is the main menu, 1 is save slot choice and 2 is load slot choice; both the click handler
	 * and the relabelling handler read it.
	 */
	int status=0;
	public GBADialog(Context context, int theme,EmulatorActivity emulatorActivity) {
		super(context, theme);
		activity=emulatorActivity;
		if (activity==null){
			dismiss();	
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gbadialog);
		// Reset so the dialog always opens on the main menu, whatever mode it was left in.
		status=0;
		buttons[0]=(TextView)this.findViewById(R.id.gba_setting_save);
		buttons[1]=(TextView)this.findViewById(R.id.gba_setting_slot);
		buttons[2]=(TextView)this.findViewById(R.id.gba_setting_load);

		buttons[3]=(TextView)this.findViewById(R.id.gba_setting_qsave);
		buttons[4]=(TextView)this.findViewById(R.id.gba_setting_quick);
		buttons[5]=(TextView)this.findViewById(R.id.gba_setting_qload);

		buttons[6]=(TextView)this.findViewById(R.id.gba_setting_reset);
		buttons[7]=(TextView)this.findViewById(R.id.gba_setting_more);
		buttons[8]=(TextView)this.findViewById(R.id.gba_setting_exit);

		// The labels are applied later, when the posted message is handled, not before this loop
		// runs.
		refreshLabels();
		for (int i=0;i<9;i++){
			buttons[i].setTag(i);
			buttons[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The tag set in the loop is the button's index, boxed as an Integer.
					int tag=(Integer)v.getTag();
					CLog.i(tag+" "+status);
					if (status==0){
						switch(tag){
						case 0:
							status=1;
							refreshLabels();
							break;
						case 1:
							GBADialog.this.dismiss();
							activity.takeScreenshot();
							break;
						case 2:
							status=2;
							refreshLabels();
							break;
						case 3:
							GBADialog.this.dismiss();
							activity.doQuickSave();
							break;
						case 4:
							GBADialog.this.dismiss();
							activity.toggleFastForward();
							break;
						case 5:
							GBADialog.this.dismiss();
							activity.quickload();
							break;
						case 6:
							GBADialog.this.dismiss();
							activity.emulator.reset();
							break;
						case 7:
							activity.toast("还没开发完成。。。");
							break;
						case 8:
							GBADialog.this.dismiss();
							activity.finish();
							break;
						default:
							break;
						}
					}else if (status==1){
						// slot selection for saving; the middle button goes back
						if (tag==4){
							status=0;
							refreshLabels();
						}else{
							GBADialog.this.dismiss();
							// The slot is the tag plus 10, so button 0 saves to slot 10 and button
							// 8 to slot 18; button 4 never reaches this line.
							activity.doSave(tag+10);
						}
					}else if (status==2){
						// slot selection for loading; the middle button goes back
						if (tag==4){
							status=0;
							refreshLabels();
						}else{
							GBADialog.this.dismiss();
							activity.doLoad(tag+10);
						}
					}

				}});
		}
	}
	/**
	 * Built with the looper of the thread that constructs the dialog, so relabelling always runs
	 * on that thread.
	 */
	private Handler changeHandler =new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if (status==0){
	        	buttons[0].setText("存档");
	        	buttons[1].setText("截图");
	        	buttons[2].setText("读档");
	    		buttons[3].setText("快存");
	    		// Button 4 is red while fast forward is on and white while it is off, so the main
	    		// menu shows the current state.
	    		if (activity.fastForward){
        			buttons[4].setTextColor(Color.RED);
	        	}else{
        			buttons[4].setTextColor(Color.WHITE);
	        	}
	    		buttons[4].setText("加速");
	    		buttons[5].setText("快读");
	    		buttons[6].setText("重置");
	    		buttons[7].setText("设置");
	    		buttons[8].setText("退出");
	        }else if (status==1){
	        	// Reset to white because in slot mode the back button takes the fast forward
	        	// button's place and must not keep its red.
	        	buttons[4].setTextColor(Color.WHITE);
	        	buttons[0].setText("1");
	        	buttons[1].setText("2");
	        	buttons[2].setText("3");
	    		buttons[3].setText("4");
	    		buttons[4].setText("返回");
	    		buttons[5].setText("5");
	    		buttons[6].setText("6");
	    		buttons[7].setText("7");
	    		buttons[8].setText("8");
	        }else if (status==2){
	        	buttons[4].setTextColor(Color.WHITE);
	        	buttons[0].setText("1");
	        	buttons[1].setText("2");
	        	buttons[2].setText("3");
	    		buttons[3].setText("4");
	    		buttons[4].setText("返回");
	    		buttons[5].setText("5");
	    		buttons[6].setText("6");
	    		buttons[7].setText("7");
	    		buttons[8].setText("8");
	        }
	    }

	};
	public void refreshLabels(){
		// Sending a message instead of relabelling directly queues the change on the handler's
		// thread.
		Message msg=new Message();
		changeHandler.sendMessage(msg);
	}
}
