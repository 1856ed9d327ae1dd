package com.brivano.android.model;

/**
 * One line of the countries.txt asset: calling code, ISO code and name.
 */
public class Country {

    private int codeNumber;
    private String codeString;
    private String description;

    public int getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(int codeNumber) {
        this.codeNumber = codeNumber;
    }

    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
