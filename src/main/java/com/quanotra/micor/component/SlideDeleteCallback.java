/*
 * Receives delete requests by list index, one method for records and one for users.
 */
package com.quanotra.micor.component;

public interface SlideDeleteCallback {
    public void onDeleteRecord(int index);
    public void onDeleteUser(int index);
};
