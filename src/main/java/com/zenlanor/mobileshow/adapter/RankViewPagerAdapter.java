/*
 * Feeds a ViewPager with four rank list fragments made up front, all sharing one type and parent
 * fragment. The page count depends on the type. setType pushes a new type to every fragment and
 * makes the pager rebuild its pages, while data and empty states are handed to the fragments by
 * index.
 */
package com.zenlanor.mobileshow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenlanor.mobileshow.bean.ShowRankBean;
import com.zenlanor.mobileshow.fragment.ShowRankTabFragment;
import com.zenlanor.mobileshow.fragment.ShowRanktFragment;

import java.util.List;

public class RankViewPagerAdapter extends FragmentPagerAdapter {
    private int type;
    private ShowRanktFragment[] fragments;
    /**
     * getCount sizes the pager from these arrays' lengths: star, cashcow and popularity give 4
     * pages, gift gives 2.
     */
    private int[] cashcow = { 5, 6, 7, 8 };
    private int[] gift = { 13, 14 };
    private int[] star = { 1, 2, 3, 4 };
    private int[] popularity = { 9, 10, 11, 12 };
    boolean[] fragmentsUpdateFlag = { true, true, true, true };

    public RankViewPagerAdapter(FragmentManager fm, int type, ShowRankTabFragment parentFragment) {
        super(fm);
        this.type = type;

        fragments = new ShowRanktFragment[4];
        fragments[0] = new ShowRanktFragment(type, parentFragment);
        fragments[1] = new ShowRanktFragment(type, parentFragment);
        fragments[2] = new ShowRanktFragment(type, parentFragment);
        fragments[3] = new ShowRanktFragment(type, parentFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager re-instantiate its pages on
        // notifyDataSetChanged, so a new page count from setType takes effect.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        int length = 0;
        switch (type) {
        case ShowRankTabFragment.STARTYPE:
            length = star.length;
            break;
        case ShowRankTabFragment.GIFTTYPE:
            length = gift.length;
            break;
        case ShowRankTabFragment.CASHCOWTYPE:
            length = cashcow.length;
            break;
        case ShowRankTabFragment.POPULARITYTYPE:
            length = popularity.length;
            break;
        // An unknown type gives zero pages.
        default:
            break;
        }
        return length;

    }

    public void setEmptyType(int emptyType) {
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setEmptyType(emptyType);
        }
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            this.notifyDataSetChanged();
            for (ShowRanktFragment fragment : fragments) {
                fragment.setType(type);
            }
        }
    }

    /**
     * i must be 0 to 3; with the gift type only indexes 0 and 1 are on screen.
     */
    public void setFragementData(int i, List<ShowRankBean> data) {
        fragments[i].setData(data);
    }
}
