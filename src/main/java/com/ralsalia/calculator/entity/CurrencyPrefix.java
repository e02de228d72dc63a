package com.ralsalia.calculator.entity;

import java.util.List;

/**
 * One group of the currency selection screen: the added group or a letter group such as "ABC",
 * with its currencies.
 */
public class CurrencyPrefix {

    private String sortName;
    private List<CurrencyItemBean> currencyItemBeanList;
    private boolean isSeleted;

    public CurrencyPrefix(String sortName, List<CurrencyItemBean> currencyItemBeanList) {
        this.sortName = sortName;
        this.currencyItemBeanList = currencyItemBeanList;
    }

    public String getSortName() {
        return sortName;
    }

    /**
     * The live list: adding and removing through it changes this group.
     */
    public List<CurrencyItemBean> getCurrencyItemBeanList() {
        return currencyItemBeanList;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }
}
