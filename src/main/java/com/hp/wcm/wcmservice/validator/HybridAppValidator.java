/*
 * Checks a HybridApp for Spring validation and records each broken rule against a field in Errors,
 * so one call can report several errors. It requires a non-blank name made only of letters,
 * digits, whitespace and hyphens, and at least one of the Android and iOS configs. A start page is
 * required unless the app is created from an external URL, and when push notifications are on,
 * each config that is present needs a legacy server key.
 */
package com.hp.wcm.wcmservice.validator;

import com.hp.wcm.wcmservice.model.HybridApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class HybridAppValidator implements Validator {


    public HybridAppValidator() {


    }

    @Override
    public boolean supports(Class clazz) {
        // Accepts HybridApp and any subclass of it.
        return HybridApp.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // Each rule below only records an error and never returns early, so every check runs even
        // after the first rejection.
        HybridApp h = (HybridApp) target;
        String appName = h.getName();
        HybridApp.AndroidConfig androidConfig = h.getAndroidConfig();
        HybridApp.IOSConfig iosConfig = h.getIosConfig();

        // App name should be mandatory and needs to contain a value
        if (appName == null || appName.trim().isEmpty())
            errors.rejectValue("name", "Model.HyridApp.appName.Empty");

        // Special Characters  in app-name won't work
        Pattern p = Pattern.compile("[a-zA-Z0-9[\\s][-]]*");
        // A null name is matched as the empty string, which the pattern accepts, so a missing name
        // yields only the Empty error from the check above.
        Matcher m = p.matcher(appName == null ? "" : appName);
        if (!m.matches()) {
            errors.rejectValue("name", "Model.HyridApp.appName.InvalidCharacters");
        }

        // When both configs are missing, the single error is filed under the androidConfig field.
        if (androidConfig == null && iosConfig == null)
            errors.rejectValue("androidConfig", "Model.HybridApp.IosAndAndroidConfigs.Null");

        // If the app is not created from an external URL, a start page is required
        if (!h.getCreateFromExternalUrl()) {
            if (h.getStartPageId() == null || h.getStartPageId().isEmpty())
                errors.rejectValue("startPageId", "Model.HybridApp.startPageId.Empty");
        }

        // Key checks run only for configs that are present, so a null config is never dereferenced
        // here.
        if (h.getPnEnabled()) {
            if (androidConfig != null) {
                if (androidConfig.getLegacyServerKey() == null || androidConfig.getLegacyServerKey().isEmpty())
                    errors.rejectValue("androidConfig", "Model.HybridApp.androidConfig.legacyServerKey.Empty");
            }

            if (iosConfig != null) {
                if (iosConfig.getLegacyServerKey() == null || iosConfig.getLegacyServerKey().isEmpty())
                    errors.rejectValue("iosConfig", "Model.HybridApp.androidConfig.legacyServerKey.Empty");
            }
        }
    }
}
