// Stand-in for the maker's common library string cipher. It decodes nothing: the argument comes
// back unchanged.
package com.common.lib.utils.crypto;

public class StringCipher {
    public static String decrypt(String value) {
        return value;
    }
}
