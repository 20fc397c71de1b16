/*
 * Custom layout that inflates the user list screen into itself and exposes its slide-item list,
 * character index side bar and chosen-character label as public fields for outside code to fill
 * and wire.
 */
package com.quanotra.micor.userlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.micor.R;
import com.quanotra.micor.component.CharIndexSideBar;
import com.quanotra.micor.component.SlideItemListView;

public class UserListIndex extends RelativeLayout {
	private View view;
	private Context context;
	
	public SlideItemListView lvUserList;
	public CharIndexSideBar sideBar;
	public TextView tvChoseChar;
	
	public UserListIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        
        initLayoutInflater();
	}
	
	private void initLayoutInflater() {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // Inflating with this as root attaches the views here, so initView can look them up on this
       // instead of on the returned view.
       view = inflater.inflate(R.layout.index_user_list, this);
       
       initView();
	}
	
	private void initView() {
		lvUserList = (SlideItemListView) this.findViewById(R.id.lvUserList);
		sideBar = (CharIndexSideBar) this.findViewById(R.id.sideBar);
		tvChoseChar = (TextView) this.findViewById(R.id.tvChoseChar);;
	}
}
