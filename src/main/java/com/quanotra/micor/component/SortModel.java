/*
 * A list item to sort. It holds a display string and the first-character key that PinyinComparator
 * orders by, plus public view type, pos, connected and bindSN fields. setDataString sets the
 * string, pos and connected together.
 */
package com.quanotra.micor.component;

public class SortModel extends SlideViewItemModel {

    // name
    private String dataString;
    // first char
    private String firstChar;
    // view type
    public int viewType;

    // DeviceRssi idx
    public int pos;
    // status
    public boolean connected;

    // SN
    public String bindSN;

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString, int pos, boolean con) {
        this.dataString = dataString;
        this.pos = pos;
        this.connected = con;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

}
