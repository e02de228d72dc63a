package com.ralsalia.calculator.entity;

import com.ralsalia.calculator.utils.Constant;

import java.util.List;

/**
 * One converter category (a unit_list entry) with its units, filled by ConvertData.getUnitList.
 */
public class Convert {

    private String type;
    private String name;
    private int unitArrayId;
    private Constant.ConvertType currentType;
    private List<Unit> unit;
    /**
     * The last value entered on this category's page.
     */
    private String cacheResult;

    public Convert(String type, String name, int unitArrayId) {
        this.type = type;
        this.name = name;
        this.unitArrayId = unitArrayId;
    }

    public Constant.ConvertType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(Constant.ConvertType currentType) {
        this.currentType = currentType;
    }

    public List<Unit> getUnit() {
        return unit;
    }

    public void setUnit(List<Unit> unit) {
        this.unit = unit;
    }

    public void setCacheResult(String cacheResult) {
        this.cacheResult = cacheResult;
    }
}
