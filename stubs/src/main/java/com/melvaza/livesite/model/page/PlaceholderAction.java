// Stand-in for the platform type com.melvaza.livesite.model.page.PlaceholderAction: how many components a placeholder takes
package com.melvaza.livesite.model.page;

public enum PlaceholderAction {
    ADD_SINGLE,
    ADD_MULTI
}
