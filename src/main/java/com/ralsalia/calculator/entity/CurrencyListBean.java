/*
 * List entry pairing a display title with a sort header derived from a second name.
 */
package com.ralsalia.calculator.entity;

import com.ralsalia.calculator.data.CurrencyListHeaderUtils;

public class CurrencyListBean implements Comparable<CurrencyListBean> {

    public String mTitle;
    public String mHeader;

    public CurrencyListBean(String title, String nameForPinyin) {
        mTitle = title;
        // Computed once at construction and used as the only key in compareTo.
        mHeader = CurrencyListHeaderUtils.getPinYin(nameForPinyin);
    }

    @Override
    public int compareTo(CurrencyListBean another) {
        return this.mHeader.compareTo(another.mHeader);
    }
}
