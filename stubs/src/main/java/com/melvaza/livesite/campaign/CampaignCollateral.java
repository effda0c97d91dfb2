// Stand-in for the platform type com.melvaza.livesite.campaign.CampaignCollateral: a channel's collateral type and the instance filled in for a campaign.
package com.melvaza.livesite.campaign;

import java.io.Serializable;

public class CampaignCollateral implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<? extends AbstractCollateral> collateralType;
    private AbstractCollateral collateralInstance;

    public CampaignCollateral(Class<? extends AbstractCollateral> collateralType) {
        this.collateralType = collateralType == null ? AbstractCollateral.class : collateralType;
    }

    public AbstractCollateral createCollateralInstance() {
        try {
            return collateralType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create collateral " + collateralType.getName(), e);
        }
    }

    public AbstractCollateral getCollateralInstance() {
        return collateralInstance;
    }

    public void setCollateralInstance(AbstractCollateral collateralInstance) {
        this.collateralInstance = collateralInstance;
    }
}
