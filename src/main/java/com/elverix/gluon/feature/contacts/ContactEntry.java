/*
 * Plain holder for one phone contact's display name and formatted number.
 */
package com.elverix.gluon.feature.contacts;

public final class ContactEntry {

    public String name;

    public String phone;

}
