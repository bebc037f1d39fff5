/*
 * Keeps a process-wide snapshot of the X.509 certificates held in the "LocalCertificateStore" and
 * "AndroidCAStore" key stores, keyed by alias. The lazily created singleton opens whichever of
 * those stores are available once, at creation. refresh rebuilds the snapshot under the write
 * lock, and getCertificates hands out a copy under the read lock. Until refresh has run,
 * getCertificates returns an empty table. Observers are notified once, after the first rebuild.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class CertificateStore extends Observable{
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private Hashtable<String, X509Certificate> certificates = new Hashtable<>();
    private final ArrayList<KeyStore> keyStores = new ArrayList<>();
    /**
     * Set after the first rebuild, so later rebuilds replace the table without notifying
     * observers.
     */
    private boolean initialized;

    /**
     * A store type that cannot be created or loaded is logged and skipped, so keyStores may hold
     * zero, one or two stores. Loading with null arguments initializes a store without an input
     * stream or password.
     */
    private CertificateStore() {
        String [] keyStoreNames = {"LocalCertificateStore", "AndroidCAStore"};
        for (String name : keyStoreNames) {
            try {
                KeyStore keyStore = KeyStore.getInstance(name);
                keyStore.load(null, null);
                keyStores.add(keyStore);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Adds each alias whose entry is an X509Certificate and skips all other entries. An alias
     * already in result is overwritten, so for duplicate aliases the later store, AndroidCAStore,
     * wins. A KeyStoreException ends the scan of this store but keeps the entries added so far.
     */
    private void loadCertificates(Hashtable<String, X509Certificate> result, KeyStore usedKeyStore) {
        try {
            Enumeration<String> aliases = usedKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate entry = usedKeyStore.getCertificate(alias);
                if (entry == null || !(entry instanceof X509Certificate)) {
                    continue;
                }
                result.put(alias, (X509Certificate) entry);
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    public static CertificateStore getInstance() {
        return Holder.INSTANCE;
    }

    private void rebuildCertificates() {
        Hashtable<String, X509Certificate> result = new Hashtable<>();
        for (KeyStore store : keyStores) {
            loadCertificates(result, store);
        }
        // The new table is built aside and swapped in whole, so a reader never sees a half-filled
        // table.
        certificates = result;
        if (!initialized) {
            setChanged();
            notifyObservers();
            initialized = true;
        }
    }

    public Hashtable<String, X509Certificate> getCertificates() {
        lock.readLock().lock();
        // A shallow copy, so callers may add or remove entries without touching the shared table.
        Hashtable<String, X509Certificate> result = (Hashtable<String, X509Certificate>) certificates.clone();
        lock.readLock().unlock();
        return result;
    }

    public CertificateStore refresh() {
        lock.writeLock().lock();
        // Rebuilds on every call, so certificates installed since the last build are seen.
        rebuildCertificates();
        lock.writeLock().unlock();
        return this;
    }

    /**
     * The holder idiom creates INSTANCE on the first getInstance call, and class initialization
     * keeps that creation thread-safe.
     */
    private static class Holder {
        public static final CertificateStore INSTANCE = new CertificateStore();
    }
}
