/*
 * Holds one currency entry for a list, carrying its display strings together with selection and
 * click state that list code sets and reads back. All descriptive values, including the amounts,
 * are kept as Strings, so callers parse them where numbers are needed. Sorting a collection of
 * these beans orders them by shortedform alone.
 */
package com.ralsalia.calculator.entity;

import android.support.annotation.NonNull;

public class CurrencyItemBean implements Comparable<CurrencyItemBean> {

    private String currencyFlag;
    private String currencyName;
    private String currencyTousd;
    private String currencySignal;
    private String currencyArea;
    private String shortedform;
    private String currencyTime;
    private String currencyAlphabet;

    private String currencyNumber;

    /**
     * Both ints default to 0 until set; nothing here gives them any other meaning or range.
     */
    private int currencyIsSelected;
    private int currencySelectedPosition;

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencyFlag() {
        return currencyFlag;
    }

    public void setCurrencyFlag(String currencyFlag) {
        this.currencyFlag = currencyFlag;
    }

    public String getCurrencyTousd() {
        return currencyTousd;
    }

    public void setCurrencyTousd(String currencyTousd) {
        this.currencyTousd = currencyTousd;
    }

    public String getCurrencySignal() {
        return currencySignal;
    }

    public void setCurrencySignal(String currencySignal) {
        this.currencySignal = currencySignal;
    }

    public String getShortedform() {
        return shortedform;
    }

    public void setShortedform(String shortedform) {
        this.shortedform = shortedform;
    }

    public String getCurrencyTime() {
        return currencyTime;
    }

    public void setCurrencyTime(String currencyTime) {
        this.currencyTime = currencyTime;
    }

    public String getCurrencyArea() {
        return currencyArea;
    }

    public void setCurrencyArea(String currencyArea) {
        this.currencyArea = currencyArea;
    }

    public String getCurrencyAlphabet() {
        return currencyAlphabet;
    }

    public void setCurrencyAlphabet(String currencyAlphabet) {
        this.currencyAlphabet = currencyAlphabet;
    }

    public int getCurrencyIsSelected() {
        return currencyIsSelected;
    }

    public void setCurrencyIsSelected(int currencyIsSelected) {
        this.currencyIsSelected = currencyIsSelected;
    }

    public int getCurrencySelectedPosition() {
        return currencySelectedPosition;
    }

    public void setCurrencySelectedPosition(int currencySelectedPosition) {
        this.currencySelectedPosition = currencySelectedPosition;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    /**
     * Defaults to false and is kept apart from currencyIsSelected; the two flags are set
     * independently.
     */
    private boolean isItemClicked;

    public boolean isItemClicked() {
        return isItemClicked;
    }

    public void setItemClicked(boolean itemClicked) {
        isItemClicked = itemClicked;
    }

    /**
     * Uses String.compareTo, so ordering is case-sensitive by UTF-16 code units: "EUR" sorts
     * before "USD" because E is below U, and "Usd" sorts after "USD" because lowercase letters
     * come after uppercase. A null shortedform on either side throws NullPointerException, so
     * every bean must have it set before sorting.
     */
    @Override
    public int compareTo(@NonNull CurrencyItemBean another) {
        return this.shortedform.compareTo(another.shortedform);
    }
}
