package com.melrorel.savemysoul.model;

/**
 * A contact to text in an SOS: a saved one, or a starred contact read from the phone.
 */
public class Contact_Model {
    private String contactId;
    private String contactName;
    private String contactNumber;
    private String contactEmail;
    private String contactImage;
    private String contactAltInfo;

    public Contact_Model(String contactId, String contactName, String contactNumber, String contactEmail, String contactImage, String contactAltInfo) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactEmail = contactEmail;
        this.contactImage = contactImage;
        this.contactAltInfo = contactAltInfo;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
