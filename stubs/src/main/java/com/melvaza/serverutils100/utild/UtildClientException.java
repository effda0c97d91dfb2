// Stand-in for the platform type com.melvaza.serverutils100.utild.UtildClientException: a failure of the utility daemon client.
package com.melvaza.serverutils100.utild;

public class UtildClientException extends Exception {

    public UtildClientException(String message) {
        super(message);
    }

    public UtildClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
