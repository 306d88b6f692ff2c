package com.melrorel.savemysoul.model;

/**
 * A contact row as the lists show it. swipe tells whether the row is slid open to show Delete;
 * last marks the add row at the end of the editor's list.
 */
public class MSContact {
    private String name;
    private String phone;
    private String relation;
    private boolean swipe;
    private boolean last;

    public MSContact(String name, String phone, String relation, boolean swipe, boolean last) {
        this.name = name;
        this.phone = phone;
        this.relation = relation;
        this.swipe = swipe;
        this.last = last;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRelation() {
        return relation;
    }

    public boolean isSwipe() {
        return swipe;
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    public boolean isLast() {
        return last;
    }
}
