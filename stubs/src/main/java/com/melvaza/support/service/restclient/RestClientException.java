// Stand-in for the platform type com.melvaza.support.service.restclient.RestClientException: a failed call of a REST client.
package com.melvaza.support.service.restclient;

public class RestClientException extends Exception {

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
