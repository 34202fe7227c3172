/*
 * Shows the lucky-gift lottery page: a rules list, the user's sent-gift total or a login button,
 * and a pager of draw results for this month and the previous month. onCreate reads the sendcount
 * extra and wires the two radio groups and the pager in initView. initData then starts the
 * user-info request and the first lottery request. Each lottery reply is parsed into a
 * date-to-amount-to-names map and turned into one pager page by addResultPage. Its finally block
 * then asks for the previous month, so the pages are built strictly in sequence. The login
 * callbacks and the user-info reply both end in bindDataUserInfo, which switches between the count
 * text and the login button.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.adapter.LotterAdapter;
import com.zenlanor.mobileshow.adapter.LotterPagerAdapter;
import com.zenlanor.mobileshow.adapter.LotterResultAdapter;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.ShowUserBean;
import com.zenlanor.mobileshow.parser.ShowGetUserInfoParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.TextStringUtils;
import com.zenlanor.mobileshow.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotterActivity extends Activity implements View.OnClickListener, PPUtil.LoginCallback{

	private ListView mExplain_ListView;
	/**
	 * Rule lines shown in the explain list in this order, through LotterAdapter.
	 */
	private static final String []explain_data = new String []{"用户每次从出幸运礼物我们会拿出一定比例的乐币用于累计奖金。",
														       "每晚22:00点整点开奖，共设三个奖项，根据奖金池累计数量按一定比例发放。",
														       "奖金累计越多，中奖人数越多，上不封顶，周日奖金双倍。",
														       "参与开讲条件：两天开奖间隔周期内赠送任意主播3000乐币的幸运礼物即可参与。",
														       "本活动解释归17173娱乐直播所有，若有疑问，请联系客服QQ"
		                                                       };
	
	private RequestManager.DataLoadListener dataloadListner;
    
	private ShowUserBean mShowUserBean = null;
	private Button need_login_btn;
	private TextView send_count_tv;
	private ImageView back;
	private RadioButton radioButton_1,radioButton_2,result_rb_1,result_rb_2;
	private RadioGroup radioGroup,resultRadioGroup;
	private LinearLayout content_1,content_2;
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	/**
	 * Pages held by the pager: index 0 is this month and index 1 the previous month, matching
	 * result_rb_1 and result_rb_2.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private LotterPagerAdapter resultAdapter;
	/**
	 * Raw count text from the launching intent, null if the extra is absent; it is read only when
	 * the user view is bound.
	 */
	private String mSendCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_act_lotter);
		mSendCount = getIntent().getStringExtra("sendcount");
		initView();
		initData();
	}
	
	private void initData(){
		loadUserInfoData();
		requestLuckLotter("thisMonth");
	}
	
	private void initView(){
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		back = (ImageView) findViewById(R.id.iv_back);
		need_login_btn = (Button) findViewById(R.id.need_login_btn);
		send_count_tv = (TextView) findViewById(R.id.send_count_tv);
		
		radioGroup = (RadioGroup)findViewById(R.id.lotter_content_rg);
		resultRadioGroup = (RadioGroup)findViewById(R.id.lotter_content_result_rg);
		
		content_1 = (LinearLayout)findViewById(R.id.lotter_content_1);
		content_2 = (LinearLayout)findViewById(R.id.lotter_content_2);
		
		radioButton_1 = (RadioButton)findViewById(R.id.lotter_radiobutton_1);
		radioButton_2 = (RadioButton)findViewById(R.id.lotter_radiobutton_2);
		
		result_rb_1 = (RadioButton)findViewById(R.id.lotter_result_radiobutton_1);
		result_rb_2 = (RadioButton)findViewById(R.id.lotter_result_radiobutton_2);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager_lotter);
		
		// Both panels start visible; checking radioButton_1 below fires the listener that hides
		// content_2.
		content_1.setVisibility(View.VISIBLE);
		content_2.setVisibility(View.VISIBLE);
		

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == radioButton_1.getId()){
					content_1.setVisibility(View.VISIBLE);
					content_2.setVisibility(View.GONE);
				}else if(checkedId == radioButton_2.getId()){
					content_1.setVisibility(View.GONE);
					content_2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Must come after the listener is set, otherwise content_2 would stay visible next to
		// content_1.
		radioButton_1.setChecked(true); 
		
		resultRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == result_rb_1.getId()){
					mViewPager.setCurrentItem(0);
				}else if(checkedId == result_rb_2.getId()){
					mViewPager.setCurrentItem(1);
				}
			}
		});
		// Checked before any page exists, so the pager call it triggers has nothing to show yet;
		// afterwards onPageSelected keeps this group in step with swipes.
		result_rb_1.setChecked(true); 
		
		back.setOnClickListener(this);
		need_login_btn.setOnClickListener(this);
		
		mExplain_ListView = (ListView)findViewById(R.id.lotter_explain_listview);
		
		List explain_list = Arrays.asList(explain_data);
		
		mExplain_ListView.setAdapter(new LotterAdapter(this, explain_list));
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Relies on the group's children being the radio buttons in page order, so page 1
			// checks the second child.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) resultRadioGroup.getChildAt(position)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	
	
	/**
	 * Each call adds one result page and replaces the pager adapter with one over the grown list.
	 * Pages arrive in call order: this month first, then the previous month.
	 */
	private void addResultPage(Context context,HashMap<String,HashMap<String, List<String>>> resultMap,List<String> money_name_key){
	    View month =LayoutInflater.from(context).inflate(R.layout.lotter_listview, null);
	    ListView listview = (ListView)month.findViewById(R.id.listview_lotter_result);
        listview.setAdapter(new LotterResultAdapter(context, resultMap, money_name_key));
        ImageView img = new ImageView(this);
        img.setBackgroundResource(R.drawable.luck_lotter_content_bottom);
        // The decorative image is a footer, so it scrolls after the last result row.
        listview.addFooterView(img);
        viewList.add(month);
        
		resultAdapter = new LotterPagerAdapter(viewList);
		
		mViewPager.setAdapter(resultAdapter);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.need_login_btn:
			PPUtil.passportAuth(LotterActivity.this, LotterActivity.this);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 获取用户信息
	 */
	private void loadUserInfoData() {

		// Starts from the locally stored user, which may be null; the reply below decides what is
		// shown.
		mShowUserBean = UserDBUtil.getLoginShowUser();

		dataloadListner = new RequestManager.DataLoadListener() {

			@Override
			public void onCacheLoaded(String content) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ShowGetUserInfoParser parser = new ShowGetUserInfoParser(
						content);
				// A parsed user replaces the local one, is shown and is saved through UserDBUtil.
				// A reply the parser rejects shows the stored user instead, so a null stored user
				// brings up the login button.
				if (parser.isSucc()) {
					ShowUserBean showuserbean = parser.showuserbean;
					if (showuserbean != null) {
						mShowUserBean = showuserbean;
						bindDataUserInfo(mShowUserBean);
						UserDBUtil.addShowUser(mShowUserBean);
					}
				} else {
					
					bindDataUserInfo(mShowUserBean);
				}

			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				// A network failure only shows a toast; the count text and login button keep their
				// layout state.
				UIHelper.toast(LotterActivity.this, error);
			}

		};

		RequestManager.requestData(RequestBuilder.getShowI_infoRequest(), dataloadListner,
				504);
	}
	

	private void bindDataUserInfo(ShowUserBean showuserbean) {
		if(showuserbean==null){
			send_count_tv.setVisibility(View.GONE);
			need_login_btn.setVisibility(View.VISIBLE);
		}else{
			send_count_tv.setVisibility(View.VISIBLE);
			need_login_btn.setVisibility(View.GONE);
			// Example: with mSendCount "3000" the text is 您已送出3000乐币的幸运礼物, start is 4 (just after
			// 出) and end is 8 (the 乐), so only 3000 is coloured.
			String tv_str = "您已送出"+mSendCount+"乐币的幸运礼物";
			int start = tv_str.indexOf("出")+1;
			int end = tv_str.indexOf("乐");
			CharSequence cs = TextStringUtils.getColorSpan(tv_str,start,end, "#FFBA20");
			send_count_tv.setText(cs);
		}
	}
	
	//登录成功回调
	@Override
	public void onLoginSuccess(PPUserBean ppUserBean) {
		UIHelper.toast(LotterActivity.this, "登录成功");

		// Reads the user back from UserDBUtil rather than from ppUserBean, so the view reflects
		// what the login flow stored.
		mShowUserBean = UserDBUtil.getLoginShowUser();
		bindDataUserInfo(mShowUserBean);   
	}
	
	//登录失败回调
	@Override
	public void onLoginFail(String msg) {
		UIHelper.toast(LotterActivity.this, "登录失败");
	}


	@Override
	public void onCancel() {
	}
 
    /**
     * month is sent as given. The calls here pass only thisMonth and preMonth, and preMonth ends
     * the chain.
     */
    private void requestLuckLotter(final String month) {
        Request lotteryRequest = RequestBuilder
                .onLuckLotter(month);
        RequestManager.requestData(lotteryRequest, new RequestManager.DataLoadListener() {

            @Override
            public void onCacheLoaded(String content) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    HashMap<String,HashMap<String, List<String>>> resultMap = new HashMap<String,HashMap<String, List<String>>>();
                    // The reply holds code and obj. obj is parsed before code is checked, so an
                    // obj that is not a JSON object throws and adds no page even when code
                    // matches.
                    JSONObject jsonObj = new JSONObject(content);
                    String code = jsonObj.getString("code");
                    String obj  = jsonObj.optString("obj");
                    JSONObject lotter = new JSONObject(obj);
                    // Only code 000000 yields a page; any other code falls through to the finally
                    // block with nothing added.
                    if ("000000".equals(code)) {
                    	String hisDataList = lotter.optString("hisDataList");
                    	JSONArray dataArray = new JSONArray(hisDataList);
                    	List<String> dates = new ArrayList<String>();
                    	for (int i = 0; i < dataArray.length(); i++) {
                    		// Each history entry is an object whose first key is the date. Its
                    		// value is an object mapping each amount to an array of winner names.
                    		JSONObject date_money_name = (JSONObject)dataArray.get(i);
                    		Iterator<String> keys = date_money_name.keys();
                    		String date = keys.next();
                    		// dates keeps the array's order and is handed to the adapter as the
                    		// row order, because resultMap is an unordered HashMap.
                    		dates.add(date);
                    		String money_name_str = date_money_name.optString(date);
                    		JSONObject money_name_json = new JSONObject(money_name_str);
                    		Iterator<String> money_name_keys = money_name_json.keys();
                    		HashMap<String,List<String>> money_name_map = new HashMap<String, List<String>>();
                    		while (money_name_keys.hasNext()) {
								String money = money_name_keys.next();
								String name_str = money_name_json.optString(money);
								JSONArray  name_arr =  new JSONArray(name_str);
								List<String> name_list = new ArrayList<String>();
								for (int k = 0; k < name_arr.length(); k++) {
									// Html.fromHtml turns markup and entities in a name into plain
									// text before display.
									String name = Html.fromHtml((String)name_arr.get(k)).toString();
									name_list.add(name);
								}
								money_name_map.put(money, name_list);
							}
                    		resultMap.put(date, money_name_map);
						}
                    	// One page per successful reply, so a month with zero history entries
                    	// still gets a page with an empty list.
                    	addResultPage(LotterActivity.this, resultMap, dates);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the finally block still runs, so the
                    // previous-month request is made regardless.
                    e.printStackTrace();
                }finally{
                	// After this month's result, also load the previous month. A reply that added no
                	// page leaves an empty one, so the previous month stays on the second tab.
                	if(!month.equals("preMonth")){
                		if (viewList.isEmpty()) {
                			addResultPage(LotterActivity.this, new HashMap<String,HashMap<String, List<String>>>(), new ArrayList<String>());
                		}
                		requestLuckLotter("preMonth");
                	}
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
            }
        },504);
    }
	
    /**
     * Fixes the list's height to the total of all row heights plus the dividers between them.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) measures each row with UNSPECIFIED specs, so each row reports its
            // natural height whatever the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
