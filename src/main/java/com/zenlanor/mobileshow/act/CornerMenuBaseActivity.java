/*
 * Adds a corner menu overlay on top of each subclass's window and keeps its items in step with the
 * login state. onContentChanged builds the CornerMenu on the decor view, fills it through
 * initCornerMenu and hides it. Subclasses then show, hide or collapse it through the protected
 * helpers. mLogin records which item set was last built, so onResume rebuilds only after the login
 * state has changed, and a successful login callback swaps in the logged-in set directly. Item
 * clicks are counted for statistics and then either start a passport login or open the item's
 * target activity.
 */
package com.zenlanor.mobileshow.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.ShowBIHelper;
import com.zenlanor.mobileshow.util.UIHelper;
import com.zenlanor.mobileshow.view.CornerMenu;
import com.zenlanor.mobileshow.view.CornerMenu.CornerMenuItem;

import java.util.ArrayList;

public class CornerMenuBaseActivity extends FragmentActivity implements CornerMenu.CornerMenuItemClickListener,PPUtil.LoginCallback,View.OnClickListener {
    protected Context mContext = null;
    private CornerMenu mCornerMenu;
    /**
     * True when the logged-in item set was the last one built; onResume compares it with
     * PPUtil.isLogined().
     */
    private boolean mLogin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
    
    /**
     * Runs after each setContentView, so every call adds another CornerMenu to the decor view and
     * mCornerMenu points at the newest. Before the first call mCornerMenu is null and the helpers
     * below would fail.
     */
    @Override
    public void onContentChanged(){
        super.onContentChanged();
        // The full-window layout anchored right and bottom lets the menu overlay the content
        // instead of taking part in the subclass layout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        mCornerMenu = new CornerMenu(this);
        ((FrameLayout)getWindow().getDecorView()).addView(mCornerMenu,lp);
        initCornerMenu();
        mCornerMenu.setMenuItemClickListener(this);
        // Hidden by default; a subclass must call showCornerMenu to reveal it.
        hideCornerMenu();
    }
    
    protected void initCornerMenu(){
        if(PPUtil.isLogined()){
            initCornerMenuForLogin();
        }
        else{
            initCornerMenuForNoLogin();
        }
    }
    
    private void initCornerMenuForLogin(){
        mLogin = true;
        ArrayList<CornerMenuItem> menuItems = new ArrayList<CornerMenuItem>();
        // Each item carries a title, a selector drawable and two numbers passed straight to
        // CornerMenuItem; the logged-out set reuses the same values for its shared entries.
        menuItems.add(new CornerMenuItem("充值",R.drawable.mshow_corner_menu_rechange_selector,7,4));
        menuItems.add(new CornerMenuItem("历史",R.drawable.mshow_corner_menu_history_selector,2,4));
        menuItems.add(new CornerMenuItem("反馈",R.drawable.mshow_corner_menu_feedback_selector,5,4));
        
        menuItems.add(new CornerMenuItem("我的",R.drawable.mshow_corner_menu_my_selector,4,3));
        menuItems.add(new CornerMenuItem("关注",R.drawable.mshow_corner_menu_subscrib_selector,3,3));
        menuItems.add(new CornerMenuItem("商城",R.drawable.mshow_corner_menu_shop_selector,8,3));
        
        mCornerMenu.setMenuItemForTwoLines(menuItems);
    }

    private void initCornerMenuForNoLogin(){
        mLogin = false;
        ArrayList<CornerMenuItem> menuItems = new ArrayList<CornerMenuItem>();
        menuItems.add(new CornerMenuItem("历史",R.drawable.mshow_corner_menu_history_selector,2,4));
        menuItems.add(new CornerMenuItem("反馈",R.drawable.mshow_corner_menu_feedback_selector,5,4));
        menuItems.add(new CornerMenuItem("我的",R.drawable.mshow_corner_menu_my_selector,4,4));
        mCornerMenu.setMenuItemForTwoLines(menuItems);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only when the login state differs from the set last built. For example, after a
        // logout elsewhere the six logged-in items are replaced by the three logged-out ones.
        if(PPUtil.isLogined()!=mLogin){
            initCornerMenu();
        }
    }

    @Override
    public void onMenuItemClick(CornerMenuItem item) {
        //为数据统计添加一个点击统计点
        ShowBIHelper.addEvent("3级Tab"+item.getTitle());
        // Menu ID 11 starts a passport login with this activity receiving the result callbacks;
        // any other ID opens the item's target activity.
        if(item.getMenuID() == 11)
            PPUtil.passportAuth(CornerMenuBaseActivity.this, CornerMenuBaseActivity.this);
         else{
           startActivity(new Intent(this,item.getTarget()));
        }
    }
    /**
     * View.isShown is true only while the menu and all its ancestors are visible, not just when
     * its own visibility is VISIBLE.
     */
    protected boolean isCornerMenuShown(){
        return mCornerMenu.isShown();
    }
    protected void hideCornerMenu(){
        mCornerMenu.setVisibility(View.GONE);
    }
    protected void showCornerMenu(){
        mCornerMenu.setVisibility(View.VISIBLE);
    }
    
    protected void collapseCornerMenu(){
        mCornerMenu.collapseAllMenu();
    }
    protected boolean isCornerMenuExpand(){
        return mCornerMenu.isExpand();
    }
    
    @Override
    public void onBackPressed() {
        // An expanded menu takes the first back press by collapsing; only a press while collapsed
        // reaches the normal back handling.
        if(mCornerMenu.isExpand()){
            mCornerMenu.collapseAllMenu();
        }
        else{
            super.onBackPressed();
        }
    }
    
    protected void notifyCornerMenuForLogoff(){
    	
    }
    
    public void setBGBitmap(CornerMenu.BGBitmap bgBitmap){
        mCornerMenu.setBGBitmap(bgBitmap);
    }

    //登录成功回调
    @Override
    public void onLoginSuccess(PPUserBean ppUserBean) {
         UIHelper.toast(CornerMenuBaseActivity.this, "登录成功");  
         // Also sets mLogin to true, so the next onResume sees a matching state and does not
         // rebuild again.
         initCornerMenuForLogin();
    }

    //登录失败回调
    @Override
    public void onLoginFail(String msg) {
       UIHelper.toast(CornerMenuBaseActivity.this, "登录失败");
    }

    @Override
    public void onClick(View v) {
        
    }

    @Override
    public void onCancel() {
        
    }
}
