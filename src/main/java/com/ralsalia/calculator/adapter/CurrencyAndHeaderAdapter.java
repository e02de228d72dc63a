/*
 * Backs a sticky-header currency list in which mListList holds the groups and mRightList holds
 * their items laid end to end. Group 0 holds the selected currencies, and groups 1 to 9 match the
 * letter ranges in shortForms. An adapter position indexes mRightList, while getSortType and
 * getChildPosition map it back to a group and an index inside that group. Tapping a row's add or
 * delete icon writes the selected flag and order to the database, moves the same bean between
 * group 0 and its letter group, then rebuilds mRightList through setCurrencyPrefixList. When group
 * 0 would be empty it holds a placeholder bean, which is drawn as the empty row.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.CurrencyPrefix;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.SystemUtils;
import com.ralsalia.calculator.utils.ToastUtils;
import com.ralsalia.calculator.view.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Header ids are group indices, so a new sticky header appears wherever one group's items end and
 * the next group's begin.
 */
public class CurrencyAndHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    private Context mContext;

    /**
     * 右边的正文部分数据
     */
    private List<CurrencyItemBean> mRightList = new ArrayList<>();
    /**
     * The caller's list is stored as given, not copied, and add and delete edit its inner item
     * lists in place, so getCurrencyPrefixList returns the edited groups. Index 0 must exist,
     * since almost every method reads it without a size check.
     */
    private List<CurrencyPrefix> mListList;

    /**
     * Entry k lists the first letters whose currencies belong to group k+1 of mListList, so a
     * short form starting with E returns to group 2 on delete.
     */
    private String[] shortForms = new String[]{"ABC","DEF","GHI","JKL","MNO","PQR","STU","VWX","YZ"};

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_CONTENT = 1;


    public CurrencyAndHeaderAdapter(Context context,List<CurrencyPrefix> list) {
        mContext = context;
        addCategoryList(list);
    }

    /**
     * 初始化RightList数据
     */
    private void addCategoryList(List<CurrencyPrefix> list) {
        // Items are appended group by group, which is what makes an index into mRightList equal to
        // an adapter position.
        mListList = list;
        for (int i = 0; i < list.size(); i++) {
            if (mRightList != null){
                mRightList.addAll(list.get(i).getCurrencyItemBeanList());
            }
        }
        notifyItemRangeChanged(0, getItemCount(),"playload");
    }


    /**
     * A fresh flat list is built after every add or delete, because the moved bean now sits in a
     * different group and so at a different position.
     */
    private void setCurrencyPrefixList(List<CurrencyPrefix> currencyPrefixList){
        int oldCount = getItemCount();
        mRightList = new ArrayList<>();
        for (int i = 0; i < currencyPrefixList.size(); i++) {
                mRightList.addAll(currencyPrefixList.get(i).getCurrencyItemBeanList());
        }
        // The empty row comes and goes with the selected group, so the count may change by one:
        // the difference is reported at the end, then every row is rebound.
        if (getItemCount() > oldCount) {
            notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
        } else if (getItemCount() < oldCount) {
            notifyItemRangeRemoved(getItemCount(), oldCount - getItemCount());
        }
        notifyItemRangeChanged(0, getItemCount(),"playload");
    }

    public List<CurrencyPrefix> getCurrencyPrefixList(){
        return mListList;
    }

    @Override
    public int getItemCount() {
        return mRightList == null ? 0 : mRightList.size();
    }


    /**
     * 根据position获取所属分类
     */
    public int getSortType(int position) {

        // sectionIndex counts the groups whose start offset is at or before position. With group
        // sizes 2, 3, 4, position 3 passes starts 0 and 2 but not 5, giving 1. An empty group has
        // the same start as the next group, so it is stepped past.
        int sectionIndex = -1;
        int i = 0;
         int sum = 0;
        for (; i < mListList.size(); i++) {
           if (position >= sum){
               sectionIndex++;
           }else {
               break;
           }
            sum +=   mListList.get(i).getCurrencyItemBeanList().size();
        }

        return sectionIndex;
    }

    /**
     * 根据position获取在所属分类中的位置
     */
    public int getChildPosition(int position) {
        // sum ends up as the end offset of group i, and the start is sum minus that group's size.
        // With sizes 2, 3, 4, position 3 first gives sum 5 > 3 and returns 3 - 2 = 1.
        int sum = 0;
        for (int i = 0; i < mListList.size(); i++) {

           sum += mListList.get(i).getCurrencyItemBeanList().size();
            if (sum > position) {
                return position - (sum - mListList.get(i).getCurrencyItemBeanList().size());
            }
        }
        // Reached only when position is at or beyond the total item count.
        return 0;
    }

    /********************************* 下面是StickRecyclerHeader相关接口构造方法 ******************************/

    /**
     * 获取headerId
     */
    @Override
    public int getHeaderId(int position) {
        return getSortType(position);
    }

    /**
     * 创建头布局
     */
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_currency_list, parent, false);
        return new HeaderViewHolder(itemView);
    }

    /**
     * 绑定头布局数据
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tvTitle = (TextView) holder.itemView;
        // The header text is the sort name of the group that the header's position falls in.
        tvTitle.setText(mListList.get(getSortType(position)).getSortName());
        // Under right-to-left layout, every header except the one for position 0 is aligned to the
        // end.
        if (SystemUtils.isRtl()) {
            if (position != 0) {
                tvTitle.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * 获取条目类型
     */
    @Override
    public int getItemViewType(int position) {
        // The empty row is chosen only at position 0, and only when group 0 holds exactly one bean
        // whose selected position is 0 and whose short form is empty, which is the placeholder
        // that deleteSelected inserts.
        if (mListList.get(0)!= null && !mListList.get(0).getCurrencyItemBeanList().isEmpty()  &&
        mListList.get(0).getCurrencyItemBeanList().get(0).getCurrencySelectedPosition() == 0 &&
                TextUtils.isEmpty(mListList.get(0).getCurrencyItemBeanList().get(0).getShortedform()) &&
                mListList.get(0).getCurrencyItemBeanList().size() == 1 &&
                position == 0) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_CONTENT;
    }
    /**
     * 创建布局
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only these two types, so the switch always assigns a holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case VIEW_TYPE_EMPTY:
                final View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_empty, parent,false);
                holder = new EmptyViewHolder(emptyView);
                break;

            case VIEW_TYPE_CONTENT:
                final View descriptionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false);
                holder = new ContentViewHolder(descriptionView);
                break;
        }
        return holder;
    }

    /**
     * 绑定正文布局数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);

        switch (type) {
            case VIEW_TYPE_EMPTY:
                // The empty layout has nothing to bind.
                break;
            case VIEW_TYPE_CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                // This is the same bean object that sits in the group lists, so setters called on
                // it change the groups too.
                CurrencyItemBean data = mRightList.get(position);
                contentViewHolder.tvName.setText(data.getCurrencyName());
                contentViewHolder.tvShort.setText(data.getShortedform());

                try {
                    // A drawable name with no match gives id 0. The catch keeps a failed flag load
                    // from breaking the bind, and clears the flag a recycled row still shows.
                    int imageId = mContext.getResources().getIdentifier(data.getCurrencyFlag(),"drawable",mContext.getPackageName());
                    Picasso.with(mContext).load(imageId).into(contentViewHolder.ivFlag);
                } catch (Exception e) {
                    contentViewHolder.ivFlag.setImageDrawable(null);
                }


                // Selection flag 0 shows the add icon and 1 shows the delete icon, and each click
                // handler is replaced on every bind.
                if (data.getCurrencyIsSelected() == 0){
                    contentViewHolder.ivAdd.setImageResource(R.drawable.icon_currency_add);
                    contentViewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The position is fixed when the row is bound. It stays valid because
                            // each add or delete ends in setCurrencyPrefixList, which rebinds
                            // every row.
                            addSelected(position);
                        }
                    });
                }else if (1 == data.getCurrencyIsSelected()){
                    contentViewHolder.ivAdd.setImageResource(R.drawable.icon_currency_delete);
                    contentViewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteSelected(position);
                        }
                    });
                }
                contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                break;

        }

    }



    private void addSelected(int position) {
        // 数据库  是否选中 ： 1  选中顺序：已选列表中最大的位置+1

        if(mListList.get(0) != null && mListList.get(0).getCurrencyItemBeanList() != null && !mListList.get(0).getCurrencyItemBeanList().isEmpty()) {
            // This finds the highest selection order in group 0. For orders 1, 2 and 4 it returns
            // the bean with 4. For a group holding only the placeholder it returns 0.
            CurrencyItemBean maxPositionCurrencyItemBean = Collections.max(mListList.get(0).getCurrencyItemBeanList(), new Comparator<CurrencyItemBean>() {
                @Override
                public int compare(CurrencyItemBean lhs, CurrencyItemBean rhs) {
                    if (lhs.getCurrencySelectedPosition() < rhs.getCurrencySelectedPosition()) {
                        return -1;
                    } else if (lhs.getCurrencySelectedPosition() == rhs.getCurrencySelectedPosition()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            // The new currency goes after all selected ones, so orders 1, 2, 4 give 5, and the
            // lone placeholder gives 1.
            int currentSelectedPosition = maxPositionCurrencyItemBean.getCurrencySelectedPosition() + 1;
            NLog.e("postion", "max position:" + currentSelectedPosition);
            // Rows in the database are matched by short form, and the in-memory bean is then
            // updated to agree.
            DBOperation.getInstance(mContext.getApplicationContext()).updateCurrencyIsSelected(1, currentSelectedPosition, mRightList.get(position).getShortedform());
            mRightList.get(position).setCurrencyIsSelected(1);
            mRightList.get(position).setCurrencySelectedPosition(currentSelectedPosition);
        }else {
            // The order starts at 1 when group 0 is missing its items.
            DBOperation.getInstance(mContext.getApplicationContext()).updateCurrencyIsSelected(1, 1, mRightList.get(position).getShortedform());
            mRightList.get(position).setCurrencyIsSelected(1);
            mRightList.get(position).setCurrencySelectedPosition(1);
        }

        //从小写列表中删除，添加到大写列表
        CurrencyPrefix currencyPrefix = mListList.get(getHeaderId(position));
        int index = getChildPosition(position);
        CurrencyItemBean itemBean = currencyPrefix.getCurrencyItemBeanList().get(index);

        // The bean is appended to the end of group 0 first and then removed by index from its
        // source group. Both index lookups were made before the groups changed.
        mListList.get(0).getCurrencyItemBeanList().add(itemBean);
        currencyPrefix.getCurrencyItemBeanList().remove(index);

        // Once a real currency has been added, the placeholder in front of it is dropped so that
        // the empty row disappears.
        if(mListList.get(0) != null && !mListList.get(0).getCurrencyItemBeanList().isEmpty() &&
                mListList.get(0).getCurrencyItemBeanList().get(0).getCurrencySelectedPosition() == 0 &&
                TextUtils.isEmpty(mListList.get(0).getCurrencyItemBeanList().get(0).getShortedform()) ) {
            mListList.get(0).getCurrencyItemBeanList().remove(0);
        }
        setCurrencyPrefixList(mListList);
        ToastUtils.makeText(R.string.already_add_drag_adjust_order);
    }


    /**
     * 点删除按钮时：
     1. 数据库更新，是否选中 ：0 ， 选中顺序 ：-1
     2. 从大写列表中删除，显示到小写列表（注意放置的位置）。
     */
    private void deleteSelected(int position) {
        // The selection order -1 marks the currency as unselected in the database and in the bean.
        DBOperation.getInstance(mContext.getApplicationContext()).updateCurrencyIsSelected(0, -1, mRightList.get(position).getShortedform());
        mRightList.get(position).setCurrencyIsSelected(0);
        mRightList.get(position).setCurrencySelectedPosition(-1);

        //从大写列表中删除，显示到小写列表
        CurrencyPrefix currencyPrefix = mListList.get(getHeaderId(position));
        int index = getChildPosition(position);
        CurrencyItemBean itemBean = currencyPrefix.getCurrencyItemBeanList().get(index);


        // The bean is removed by object, not by index, so this relies only on it being present in
        // group 0.
        mListList.get(0).getCurrencyItemBeanList().remove(itemBean);  //大写list删除当前item

        // The bean goes back into its letter group in sorted order.
        getDeletePosition(itemBean);    //小写list添加到该删除的位置

        // An empty group 0 gets a placeholder with order 0 and no short form, which matches the
        // empty-row test in getItemViewType.
        if(mListList.get(0).getCurrencyItemBeanList().isEmpty()){
            CurrencyItemBean defaultBean = new CurrencyItemBean();
            defaultBean.setCurrencyIsSelected(1);
            defaultBean.setCurrencySelectedPosition(0);
            mListList.get(0).getCurrencyItemBeanList().add(defaultBean);
        }

        setCurrencyPrefixList(mListList);

    }



    /**
     * 根据letter查看该删除的位置
     */
    private void getDeletePosition(CurrencyItemBean currenctItemBean){

        // A bean with no short form, such as the placeholder, has no letter group to return to.
        if (TextUtils.isEmpty(currenctItemBean.getShortedform())){
            return;
        }
        // Only the first character decides the group, and the comparison is case-sensitive.
        String letter = currenctItemBean.getShortedform().substring(0,1);

        // Each letter appears in at most one entry, so the bean is added at most once. A letter
        // found in no entry leaves it in no group, and it drops out of the rebuilt list.
        for (int i = 1; i <= shortForms.length; i++) {
            String  sortName = shortForms[i-1];
            for (int j = 0; j < sortName.length(); j++) {
                if (letter.equals(sortName.charAt(j)+"")){
                    mListList.get(i).getCurrencyItemBeanList().add(currenctItemBean);
                    // The group is re-sorted with the bean's natural ordering, so the returned
                    // currency lands in place rather than at the end.
                    Collections.sort(mListList.get(i).getCurrencyItemBeanList());

                }
            }

        }
    }


    /**
     * 头布局
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 空布局
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * 正文布局
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAdd;
        ImageView ivFlag;
        TextView tvShort;
        TextView tvName;

        public ContentViewHolder(View itemView) {
            super(itemView);

            // The views are looked up once per holder and reused each time the holder is rebound.
            ivFlag = (ImageView) itemView.findViewById(R.id.iv_flag);
            ivAdd = (ImageView) itemView.findViewById(R.id.iv_add);
            tvShort  = (TextView) itemView.findViewById(R.id.tv_short);
            tvName  = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

}
