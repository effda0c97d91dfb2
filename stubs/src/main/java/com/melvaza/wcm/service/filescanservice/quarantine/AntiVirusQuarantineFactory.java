// Stand-in for the platform type com.melvaza.wcm.service.filescanservice.quarantine.AntiVirusQuarantineFactory: gives the one quarantine.
package com.melvaza.wcm.service.filescanservice.quarantine;

public final class AntiVirusQuarantineFactory {

    private static final AntiVirusQuarantine INSTANCE = new AntiVirusQuarantine();

    private AntiVirusQuarantineFactory() {
    }

    public static AntiVirusQuarantine getInstance() {
        return INSTANCE;
    }
}
