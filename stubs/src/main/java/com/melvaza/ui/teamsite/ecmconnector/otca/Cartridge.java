// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.otca.Cartridge: a kind of entity that text analysis looks for, by its code.
package com.melvaza.ui.teamsite.ecmconnector.otca;

public class Cartridge {

    private final String code;

    public Cartridge(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
