/*
 * Stand-in for Realm's Android database (io.realm), whose native library and bytecode plugin
 * cannot run here. It holds only the members that the app calls and keeps every stored object in
 * memory for the life of the process; any thread may read it.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    static final List<RealmObject> objects = new CopyOnWriteArrayList<>();
    /** One write transaction at a time, across all threads. */
    private static final ReentrantLock writeLock = new ReentrantLock();

    private Realm() {
    }

    /** Nothing to open: the objects live in memory. */
    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    /** Stores the object itself, not a copy. */
    public void insert(RealmObject object) {
        objects.add(object);
    }

    @Override
    public void close() {
    }
}
