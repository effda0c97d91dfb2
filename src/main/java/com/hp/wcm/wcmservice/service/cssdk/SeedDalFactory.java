/*
 * Exposes the SeedDal static singleton through a Spring bean, so injected callers obtain it by
 * calling getSeedDalInstance.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.livesite.iw.servlet.preview.seed.SeedDal;

import org.springframework.stereotype.Service;

@Service
public class SeedDalFactory {

    /***
     * Get Seed Dal instance of Livesite
     */
    public SeedDal getSeedDalInstance() {
        return SeedDal.getInstance();
    }
}
