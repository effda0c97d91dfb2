package com.hp.wcm.wcmservice.request;

/**
 * Component list request object containing grid related request parameters to
 * help the server do paging, sorting, filtering.<br/>
 * The basic flag restricts the list to the basic components.
 */
public class ComponentRequest extends BaseRequest {

    /**
     * False by default, so a request that omits the flag does not restrict the list to the basic
     * components.
     */
    private boolean basic = false;

    public ComponentRequest() {
        super();
    }

    public boolean isBasic() {
        return basic;
    }

    public void setBasic(boolean basic) {
        this.basic = basic;
    }
}
