// Stand-in for the platform type com.melvaza.livesite.iw.servlet.preview.PreviewModes: what a preview URL shows
package com.melvaza.livesite.iw.servlet.preview;

public enum PreviewModes {
    PAGE,
    PAGE_EDIT,
    TEMPLATE,
    TEMPLATE_EDIT,
    COMPONENT,
    EUFORM
}
