/*
 * Callbacks a contact-picking adapter uses to report a contact being ticked or unticked.
 */
package com.brivano.android.ui.groupchat;

import com.brivano.android.ui.contact.PhoneContactModel;

public interface SelectedContact {
    void addListSelected(PhoneContactModel phoneContactModel);
    void removeListSelected(PhoneContactModel phoneContactModel);

}
