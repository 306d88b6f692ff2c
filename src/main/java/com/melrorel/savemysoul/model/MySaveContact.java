/*
 * A contact record stored in Realm with name, phone and relation as plain strings. ECAdapter finds
 * records by the field name "phone", so renaming that field would break its lookup. Realm uses the
 * no-argument constructor to create instances.
 */
package com.melrorel.savemysoul.model;

import io.realm.RealmObject;

public class MySaveContact extends RealmObject {
    private String name;
    private String phone;
    private String relation;

    public MySaveContact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
