/*
 * Shows one message's text, taken from the MESSAGE_DETAIL_STRING intent extra, with a back button
 * that finishes the screen. Each resume reports a page-start event for the message detail page.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.util.EventReporter2;

public class MessageDetailActivity extends Activity implements
		View.OnClickListener {

    /**
     * Key under which callers pass the message text; a missing extra leaves the text view empty.
     */
    public static final String MESSAGE_DETAIL_STRING = "message_detail_string";
    private TextView tvMsgDetail;
    private ImageView ivBack;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_message_detail);
		
		initViews();
        // initViews must run first, since initData writes into the view it finds.
        initData();
		
	}
	
	void initViews() {
        ivBack = (ImageView) findViewById(R.id.btn_back);
        tvMsgDetail = (TextView) findViewById(R.id.msg_detail);
        ivBack.setOnClickListener(this);
	}

	void initData() {
	    tvMsgDetail.setText(getIntent().getStringExtra(MESSAGE_DETAIL_STRING));
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        EventReporter2.onPageStart(this,"消息详情页",null);
    }
}
