/*
 * Base for list items that keep the SlideView currently showing them; RecordListAdapter sets it in
 * getView.
 */
package com.quanotra.micor.component;

public class SlideViewItemModel {
    public SlideView slideView;
}
