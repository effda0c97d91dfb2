// Stand-in for the platform type com.melvaza.livesite.formspub.web.form.CategoryCalloutForm: the category picker's form; the project reads its values from the request.
package com.melvaza.livesite.formspub.web.form;

public class CategoryCalloutForm {
}
