/*
 * Compound view that inflates the ECG details layout into itself and exposes its text field and
 * ECG control as public fields. After the first layout pass, it resizes the ECG control to a fixed
 * fraction of the inflated view's height.
 */
package com.quanotra.micor.ecgdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quanotra.micor.R;
import com.quanotra.micor.component.ECGControl;

public class ECGDetailsIndex extends RelativeLayout {
	
	private Context context;
	private View view;
	public EditText etECGDetails;
	public ECGControl ecgControl = null;
	
	public ECGDetailsIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initLayoutInflater();
	}

	// set layout of tag
	private void initLayoutInflater() {
		// Inflating with this as the root attaches the layout's children directly to this view, so
		// findViewById in initView can find them.
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.index_ecg_details, this);
		initView();
	}

	// define control on this tag
	private void initView() {
		etECGDetails = (EditText) findViewById(R.id.etECGDetails);
		ecgControl = (ECGControl) findViewById(R.id.ecgControl);

		if (ecgControl != null) {
			ecgControl.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							view.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							// The height is read inside a global layout listener because it stays
							// zero until a layout pass has measured the view.
							int height = view.getHeight();
							ViewGroup.LayoutParams para = ecgControl.getLayoutParams();
							// Multiplying before dividing keeps integer precision: a height of
							// 1100 px gives 1100 * 8 / 11 = 800 px, while 8 / 11 alone would be 0.
							para.height = height * 8 / 11;
							ecgControl.setLayoutParams(para);
						}
					});
		}
	}
}
