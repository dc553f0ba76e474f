/*
 * A focusable drop-down that lists saved accounts below an anchor view. The adapter reads the
 * caller's list directly, so after the caller removes an entry and calls updateAdapter, the rows
 * redraw from that same list. Taps on a row and on a row's delete view go to the two listeners the
 * caller sets. The delete view carries its row index as its tag, so the caller can tell which
 * entry to remove. destory dismisses the window and drops both listeners.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.AccountBean;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.List;

/**
 * 已保存账号下拉列表；列表与界面共用，删除由界面完成后调用 updateAdapter 刷新
 */
public class PopwinSwitchAccount extends PopupWindow {

    public interface OnPopItemClicklListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnPopClickListener {
        void onClick(View v);
    }

    /**
     * Indexed by AccountBean.getType(): type 0 gets the first icon and type 4 the last. A type
     * outside 0 to 4 gets no icon set here.
     */
    private static final String[] TYPE_ICONS = {"evvenia_gup_input_visitor_icon", "evvenia_gup_input_txz_icon",
            "evvenia_gup_input_phone_icon", "evvenia_gup_input_wx_icon", "evvenia_gup_input_qq_icon"};

    private Context mContext;
    private List<AccountBean> mList;
    private int mItemHeight;
    private AccountAdapter mAdapter;
    private OnPopItemClicklListener mItemClickListener;
    private OnPopClickListener mPopClickListener;

    /**
     * Being focusable and touchable outside lets a tap outside the window dismiss it. The height
     * wraps the list, and the width is given by the caller.
     */
    public PopwinSwitchAccount(Context context, List<AccountBean> list, int width, int itemHeight) {
        super(LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "evvenia_gup_pop_switch_account"), null),
                width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mContext = context;
        this.mList = list;
        this.mItemHeight = itemHeight;
        setOutsideTouchable(true);
        ListView listView = (ListView) getContentView().findViewById(ResourceUtil.getId(context, "evvenia_gup_pop_account_listview"));
        mAdapter = new AccountAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setOnPopItemClickListener(OnPopItemClicklListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        this.mPopClickListener = listener;
    }

    public void showPop(View anchor) {
        showAsDropDown(anchor);
    }

    /** 行已由调用方从列表删除，这里只刷新 */
    public void updateAdapter(int position) {
        // notifyDataSetChanged makes the ListView rebind every visible row from the shared list,
        // so rows after a removed entry get their new positions and tags.
        mAdapter.notifyDataSetChanged();
    }

    public void destory() {
        dismiss();
        mItemClickListener = null;
        mPopClickListener = null;
    }

    /**
     * Rows are reused through convertView, so everything that depends on the position is set again
     * on each bind.
     */
    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows an empty drop-down instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,
                        "evvenia_gup_pop_switch_account_item"), parent, false);
                // The minimum height is applied only when a row is first inflated. Zero or a
                // negative value keeps the layout's own height.
                if (mItemHeight > 0) {
                    convertView.setMinimumHeight(mItemHeight);
                }
            }
            AccountBean bean = mList.get(position);
            ImageView typeIcon = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_img_account_type"));
            if (bean.getType() >= 0 && bean.getType() < TYPE_ICONS.length) {
                typeIcon.setImageResource(ResourceUtil.getDrawableId(mContext, TYPE_ICONS[bean.getType()]));
            }
            ((TextView) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_tv_account"))).setText(bean.getView_name());
            View del = convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_img_del"));
            // 删除按钮的 tag 为行号
            del.setTag(position);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopClickListener != null) {
                        mPopClickListener.onClick(v);
                    }
                }
            });
            return convertView;
        }
    }
}
