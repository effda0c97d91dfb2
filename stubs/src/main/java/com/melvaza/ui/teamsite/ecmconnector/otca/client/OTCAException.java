// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.otca.client.OTCAException: a text-analysis request that failed.
package com.melvaza.ui.teamsite.ecmconnector.otca.client;

public class OTCAException extends Exception {

    public OTCAException(String message) {
        super(message);
    }
}
