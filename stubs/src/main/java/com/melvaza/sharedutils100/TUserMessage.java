// Stand-in for the platform type com.melvaza.sharedutils100.TUserMessage: a message key, its bundle and arguments, shown as text.
package com.melvaza.sharedutils100;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TUserMessage {

    private final String key;
    private final String bundle;
    private final Object[] args;

    public TUserMessage(String key, String bundle, Object[] args) {
        this.key = key;
        this.bundle = bundle;
        this.args = args == null ? new Object[0] : args.clone();
    }

    /** The bundle's text for the key with the arguments filled in, or the key and arguments when the bundle lacks it. */
    @Override
    public String toString() {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), args);
        } catch (MissingResourceException e) {
            return key + (args.length == 0 ? "" : " " + Arrays.toString(args));
        }
    }
}
