/*
 * Builds the non-cancelable dialog_familyday dialog and exposes its views as public fields: a type
 * label, a date label, and reset and submit buttons. Three string resource ids are also exposed
 * for callers to use.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;

public final class FamilyDayDialog extends Dialog {
	
	public int[] typeNameIds = {
			R.string.fu_day_special,R.string.fu_day_mmb,R.string.fu_day_family	
	};
	public TextView typeText;
	public TextView dateText;
	public View resetButton;
	public View submitButton;
	
	/**
	 * Only calls super with the shared dialog style. The public constructor chains through it and
	 * then does all the setup.
	 */
	private FamilyDayDialog(Context context,byte b){
		super(context, R.style.dialog_commonbg);
	}
	public FamilyDayDialog(Context context){
		this(context,(byte)0);
		setContentView(R.layout.dialog_familyday);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		
		typeText = (TextView)this.findViewById(R.id.fu_check_day_type);
		dateText = this.findViewById(R.id.fu_check_day);
		submitButton = (TextView)this.findViewById(R.id.fu_check_day);
		resetButton = this.findViewById(R.id.fu_check_reset);
		// This later assignment is the one that stands, so submitButton holds the fu_check_submit
		// view.
		submitButton = this.findViewById(R.id.fu_check_submit);
	}
	
}
