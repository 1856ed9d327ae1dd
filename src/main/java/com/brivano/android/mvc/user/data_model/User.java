/*
 * Holds one user's profile fields as plain strings, which Firebase reads and writes through the
 * public no-argument constructor and the getter and setter pairs, so each pair maps to one key of
 * the stored record. Equality and hashing use only the uid, which lets records from separate reads
 * be matched even when their other fields differ.
 */
package com.brivano.android.mvc.user.data_model;

/**
 * Firebase record at PROD/users/&lt;uid&gt;; getter names give the keys (name, email, phonenumber,
 * uid, image, status, country_code, country_name).
 */
public class User {

    private String uid;
    private String name;
    private String image;
    private String email;
    private String phonenumber;
    private String status;
    private String country_code;
    private String country_name;

    public User() { // required by Firebase
    }

    /**
     * Image comes before email here, then phone, status and the two country values;
     * FirebaseRegistrationService passes its arguments in this order.
     */
    public User(String uid, String name, String image, String email, String phonenumber, String status, String countryCode, String countryName) {
        this.uid = uid;
        this.name = name;
        this.image = image;
        this.email = email;
        this.phonenumber = phonenumber;
        this.status = status;
        this.country_code = countryCode;
        this.country_name = countryName;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Firebase drops the "get" prefix and lowers the first letter, so getCountry_code maps to the
     * key country_code.
     */
    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    /**
     * Two users are the same when their uids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Example: two User objects with uid u1 are equal even if one has name A and the other
        // name B; a null uid equals only another null uid.
        return uid != null ? uid.equals(user.uid) : user.uid == null;
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null uid, matching equals, which treats two null uids as equal.
        return uid != null ? uid.hashCode() : 0;
    }
}
