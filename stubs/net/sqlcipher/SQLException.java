/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library is built for Android
 * devices and can't load on this JVM. Only the members the plugins call; nothing is encrypted.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error) {
        super(error);
    }
}
