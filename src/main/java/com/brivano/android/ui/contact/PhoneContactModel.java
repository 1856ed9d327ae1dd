/*
 * Plain bean for one phone contact: five string fields, each with a getter and a setter, and a
 * no-argument constructor. This shape lets the bean be filled by field name from a stored record
 * or built by hand. Nothing is validated, so any field may be null.
 */
package com.brivano.android.ui.contact;

/**
 * A phone contact known to the app, also read from Firebase PROD/users/&lt;uid&gt; (keys uid, name,
 * image, phonenumber).
 */
public class PhoneContactModel {

    private String uid;
    private String name;
    private String image;
    private String phonenumber;
    /**
     * statusupdate is not among the server keys listed above. It stays null unless a caller sets
     * it.
     */
    private String statusupdate;

    public PhoneContactModel() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getStatusupdate() {
        return statusupdate;
    }

    public void setStatusupdate(String statusupdate) {
        this.statusupdate = statusupdate;
    }
}
