/*
 * Stand-in for the Baidu location SDK, which no registry serves. Only the scan span is acted on:
 * fixes come from GPS, unconverted and without an address, whatever the mode, coordinate type and
 * address flag say.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setCoorType(String coorType) {
    }

    /** The interval between fixes, in ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
