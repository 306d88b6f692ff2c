/*
 * Stand-in for Realm's RealmObject (see Realm.java): a stored object can delete itself.
 */
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.objects.remove(this);
    }
}
