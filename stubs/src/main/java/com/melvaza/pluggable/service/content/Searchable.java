// Stand-in for the platform type com.melvaza.pluggable.service.content.Searchable: search settings of providers.
package com.melvaza.pluggable.service.content;

public interface Searchable {

    /** Options of a provider that searches as the user signed in through the sign-in provider. */
    interface IOtdsOptions {
    }
}
