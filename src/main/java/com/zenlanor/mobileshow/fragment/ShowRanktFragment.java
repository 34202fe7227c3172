/*
 * Shows one ranking page as a ListView of ShowRankBean, with a NormalEmptyView shown whenever the
 * list is empty. The parent fragment pushes data, status codes and board type through setData,
 * setEmptyType and setType, possibly before this page's view exists, so each value is kept in a
 * field and applied again in onCreateView. Tapping a row opens that user's room, except on the
 * cash-cow board, and tapping the empty view asks the parent to reload.
 */
package com.zenlanor.mobileshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.act.ShowRoomActivity;
import com.zenlanor.mobileshow.adapter.ShowRankListAdapter;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.bean.ShowRankBean;
import com.zenlanor.mobileshow.bean.ShowRoomBean;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.UIHelper;
import com.zenlanor.mobileshow.view.NormalEmptyView;

import java.util.List;

/**
 * @ClassName: ShowRanktFragment
 * @Description: 排行榜界面fragment
 * 
 */
public class ShowRanktFragment extends Fragment implements View.OnClickListener{
	private static String TAG = "ShowRanktFragment";
	/** 排行榜listView **/
	private ListView mListView;
	/** 数据适配器 **/
	private ShowRankListAdapter mAdapter;
	/** 排行数据集 **/
	private List<ShowRankBean> data;
	/**空页面**/
	private NormalEmptyView mEmptyView;
	private int emptyType=0;
	/** 排行类型 **/
	private int type;
	/**父Fragment**/
	private ShowRankTabFragment parentFragment;

	/** 重建页面时由 FragmentManager 调用 */
	public ShowRanktFragment() {
	}

	/**
	 * type and parent are kept only in fields, so a page created through the no-argument
	 * constructor has type 0 and no parent to reload.
	 */
	public ShowRanktFragment(int type,ShowRankTabFragment parentFragment) {
		this.type = type;
		this.parentFragment=parentFragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rank, container, false);
		initViews(view);
		initData();
		return view;
	}

	/**
	 * 初始化view
	 */
	private void initViews(View view) {
		mListView = (ListView) view.findViewById(R.id.rank_listview);
		mEmptyView = (NormalEmptyView) view.findViewById(R.id.v_empty);
		mEmptyView.setBackgroundResource(R.color.color_FFFFFF);
		// 未设置时显示加载中(1)
		mEmptyView.setEmptyType(emptyType==0?1:emptyType);
        mEmptyView.setOnClickListener(this);
		mListView.setEmptyView(mEmptyView);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mAdapter = new ShowRankListAdapter(type);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 富豪榜不进入房间
				if (type != ShowRankTabFragment.CASHCOWTYPE) {
				    // 进入房间
		            ShowRoomBean bean = new ShowRoomBean();
		            // Each field re-reads the item at the same position from the adapter.
		            bean.roomId = mAdapter.getItem(position).getRoomId();
		            bean.masterNo = mAdapter.getItem(position).getUser_num();
		            bean.picUrl = mAdapter.getItem(position).getImage();
		            bean.nickName =  mAdapter.getItem(position).getName();
		            
		            // A room id that is null, the literal text "null" or empty means the user has
		            // no room, so a toast is shown and nothing is opened.
		            if ((bean.roomId == null) || bean.roomId.equals("null") || bean.roomId.equals("")) {
		                UIHelper.toast(mListView.getContext(), "此用户非主播");
		                return;
		            }
		            Intent roomIntent = new Intent(getActivity(), ShowRoomActivity.class);
		            roomIntent.putExtra("roomid", bean.roomId);
		            startActivity(roomIntent);
		            // The history entry is written after the room activity starts, and only for
		            // users who are not logged in.
		            if (!PPUtil.isLogined()) {
		                // 加入未登录用户观看历史
		                ShowHistory.insertOrUpdateToLocalDB(getActivity(), ShowHistory.createFromShowRoomBean(bean));
		            }
				}
			}
		});

		// This applies data the parent sent before the view existed.
		setAdapterData(data);
		mAdapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_empty:
                parentFragment.loadData();
                break;
        }
    }
	
	/**
	 * The code is stored even when the page isn't added, so initViews and setAdapterData use it
	 * later.
	 */
	public void setEmptyType(int emptyType){
		if(isAdded()){
		 mEmptyView.setEmptyType(emptyType);
		}
		this.emptyType=emptyType;
	}
	
	/**
	 * 设置数据
	 */
	public void setData(List<ShowRankBean> data) {
		this.data = data;
		if(isAdded()){
			setAdapterData(data);
		}
	}

	private void setAdapterData(List<ShowRankBean> data){
		// 加载完成(4)但没有数据时显示空页面(3)
		if ((data == null || data.size() == 0)&&emptyType==4) {
			mEmptyView.setEmptyType(3);
        }
		mAdapter.setData(data);
	}
	
	public void setType(int type) {
		this.type = type;
		if (mAdapter != null) {
			// Before onCreateView there is no adapter yet, and the new adapter picks up the stored
			// type instead.
			mAdapter.setType(type);
		}
	}
}
