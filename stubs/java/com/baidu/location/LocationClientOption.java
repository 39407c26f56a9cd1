package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: the options of a LocationClient. The stand-in uses the scan
 * span; its fix always carries address and POIs in one coordinate type, so the rest are taken and
 * not kept.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored in this stub, so coordinates come back as given; Baidu's converts them to the type
     * named here.
     */
    public void setCoorType(String coorType) {
    }

    /**
     * @param scanSpan ms between fixes while started; below 1000 gives one fix per start or request
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeed) {
    }

    public void setIsNeedLocationPoiList(boolean isNeed) {
    }

    public void setProdName(String prodName) {
    }
}
