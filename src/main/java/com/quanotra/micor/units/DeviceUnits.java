/*
 * Settings screen for choosing metric or imperial units inside the shared title-bar frame. On
 * construction it inflates its layout, reads the stored preference from the hosting MainActivity,
 * highlights the matching button, and installs click listeners that store the new choice and
 * re-highlight. Every activity call casts the construction context, so the view must be created
 * with a MainActivity context. The title bar's home action returns to the user list, first
 * restoring the kept user if an add-new-user flow is under way.
 */
package com.quanotra.micor.units;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.MainFrame;

public class DeviceUnits extends MainFrame{

	private Button btnMetric;
	private Button btnImperial;
	private UnitTypeEnum mCurrentUnit;
	
	private Context mContext = null;
	
	/**
	 * Pairs each unit system with a display label, and valurOf maps a label back to its constant.
	 */
	public enum UnitTypeEnum{
		Metric("km/kg") , Imperial("mi/bs");
		
		private String value = null;
		
		UnitTypeEnum(String value){
			this.value = value;
		}
		
		public String value(){
			return value;
		}
		/**
		 * Matching ignores case, so "KM/KG" yields Metric; a label matching neither constant
		 * returns null instead of throwing.
		 */
		public static UnitTypeEnum valurOf(String value){
			if(value.equalsIgnoreCase(Metric.value)){
				return Metric;
			}
			else if(value.equalsIgnoreCase(Imperial.value)){
				return Imperial;
			}else{
				return null;
			}
		}
	}
	
	public DeviceUnits(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayoutInflater(context);
	}
	 
	private void initLayoutInflater(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view  = inflater.inflate(R.layout.device_units, this);
		initView(view);
	}
	
	private void initView(View view){
		if (view==null)  return;
		btnMetric = (Button) view.findViewById(R.id.btnMetric);
		btnImperial = (Button) view.findViewById(R.id.btnImperial);
		
		// unit preference: 0 = metric, 1 = imperial
		int uintPref = ((MainActivity)mContext).getUnitPreferences();
		// Any stored value other than 0 selects Imperial, so a value of 2 highlights the imperial
		// button just as 1 does.
		updateUnitButtons( uintPref==0 ? UnitTypeEnum.Metric : UnitTypeEnum.Imperial );
		
		setMetricBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)mContext).setUnitPreferences(0);
				updateUnitButtons(UnitTypeEnum.Metric);
			}
		});
		
		setImperialBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mContext).setUnitPreferences(1);
				updateUnitButtons(UnitTypeEnum.Imperial);
			}
		});
		
		setActionTitleBar(getResources().getString(R.string.device_units_title), R.drawable.ic_navi_arrow_n , 0, 0, 0, 0);
	}
	
	/**
	 * Gives the chosen button the filled background and white text, and gives the other the plain
	 * style; a null unit leaves both unchanged. View.setBackground needs API 16, which the target
	 * annotation declares.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void updateUnitButtons(UnitTypeEnum unit){		

		if (unit==UnitTypeEnum.Metric) {
			
			btnMetric.setBackground( getResources().getDrawable(R.drawable.btnstyle_shape_d) );
			btnImperial.setBackground( getResources().getDrawable(R.drawable.btnstyle_shape) );
			
			btnMetric.setTextColor(getResources().getColor(R.color.white));
			btnImperial.setTextColor(getResources().getColor(R.color.chart_text));
			
		} else if (unit==UnitTypeEnum.Imperial){
			
			btnImperial.setBackground(getResources().getDrawable(R.drawable.btnstyle_shape_d));
			btnMetric.setBackground(getResources().getDrawable(R.drawable.btnstyle_shape));
			
			btnImperial.setTextColor(getResources().getColor(R.color.white));
			btnMetric.setTextColor(getResources().getColor(R.color.chart_text));
		}
	}
	
	public void setMetricBtnOnClickListener(OnClickListener onClickListener){
		btnMetric.setOnClickListener(onClickListener);
	}
	public void setImperialBtnOnClickListener(OnClickListener onClickListener){
		btnImperial.setOnClickListener(onClickListener);
	}

	@Override
	protected void actionTitleBarHomeCallback() {
		// The flag is cleared right after restoring so that a later home press does not restore
		// the kept user a second time.
		if(((MainActivity)mContext).isAddNewUser){
			((MainActivity)mContext).restoreKeepUser();
			((MainActivity)mContext).isAddNewUser = false;
		}
		((MainActivity)mContext).switchFragment(com.quanotra.micor.MainActivity.TYPE.USERLIST_NO_SETTIME);
	}

	@Override
	protected void actionTitleBarFunction1Callback(View v) {
		
	}

	@Override
	protected void actionTitleBarFunction2Callback(View v) {

	}

	@Override
	protected void actionTitleBarFunction3Callback(View v) {
		
	}

	@Override
	protected void actionTitleBarFunction4Callback(View v) {
		
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
		// Only becoming visible shows the title bar and hides the navigation tabs; becoming
		// invisible or gone changes neither.
		if(visibility == View.VISIBLE){
			setActionTitleBarVisibility(View.VISIBLE);
			((MainActivity)mContext).setNaviBtnTabVisibility(View.GONE);
		}
		
	};
}
