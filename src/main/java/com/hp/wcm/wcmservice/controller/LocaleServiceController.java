/*
 * Exposes a project's globalization locale operations as JSON REST endpoints: country and language
 * lists, saving a project's master and child locales, reading its master, child or all locales,
 * listing the locales assets can be localized into, and bulk localizing assets. Each handler is a
 * thin pass-through. It gets a service, adds the caller's display locale and, for project calls,
 * the CS client from the inherited controller methods, and returns the service result unchanged.
 * Required permissions are looked up by handler method name in one static map exposed through
 * getPermissionMap. Any LocaleServiceException a handler throws is turned by
 * handleServiceException into a 500 response carrying the exception's error indicator.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.service.cssdk.AssetLocaleService;
import com.hp.wcm.wcmservice.service.cssdk.AssetLocaleServiceImpl;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.controller.AbstractPermissionAwareController;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.wcm.service.g11n.locales.G11nLocale;
import com.melvaza.wcm.service.g11n.locales.LocaleData;
import com.melvaza.wcm.service.g11n.locales.LocalePart;
import com.melvaza.wcm.service.g11n.locales.LocaleService;
import com.melvaza.wcm.service.g11n.locales.LocaleServiceException;
import com.melvaza.wcm.service.g11n.locales.LocaleServiceFactory;
import com.melvaza.wcm.service.g11n.locales.LocalizeRequest;
import com.melvaza.wcm.service.g11n.locales.LocalizeResults;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Service controller for interfaces to get available countries or languages.
 *
 */
@Controller
public class LocaleServiceController extends AbstractPermissionAwareController implements
        PermissionAwareController {
    private static final Log LOGGER = LogFactory.getLog(LocaleServiceController.class);

    // error messages
    public static final String LOCALE_SERVICE_ERROR_MSG = "locale.service.error.failed : An unexpected error occurred while getting all available countries or languages.\n\n";
    public static final String G11N_NOT_CONFIGURED_MSG = "locale.service.error.g11n_not_configured : The Project has not been configured for Globalization.\n\n";
    public static final String INVALID_PROJECT_MSG = "locale.service.error.invalid_project : The project id specified is invalid.\n\n";
    public static final String GET_CHILD_LOCALES_ERROR_MSG = "locale.service.error.get_child_locales : Error getting the project's child locales.\n\n";
    public static final String SAVE_LOCALES_ERROR_MSG = "locale.service.error.save_locales : Error saving the locales for the project.\n\n";
    /**
     * Listed only in the saveLocales documentation, since that is the one endpoint here that
     * receives a master locale id.
     */
    public static final String CHANGE_MASTER_LOCALE_ERROR_MSG = "locale.service.error.master_locale_cannot_change : The master locale of a project cannot change once it is set.\n\n";
    public static final String GET_MASTER_LOCALE_ERROR_MSG = "locale.service.error.get_master_locale : Error getting the master locale of the project.\n\n";
    public static final String GET_ALL_LOCALES_ERROR_MSG = "locale.service.error.get_all_locales : Error getting all locales of the project.\n\n";
    /**
     * Used in the documentation of the endpoints that take asset ids: the single and multi-asset
     * locale lookups and bulk localization.
     */
    public static final String INVALID_ASSET_MSG = "locale.service.error.invalid_asset : The asset id specified is invalid.\n\n";

    /**
     * Map of locale service methods to the required permissions.
     */
    private static Map<String, PermissionsOperation> localeServiceMethodToOperationMap = new HashMap<String, PermissionsOperation>();

    static {
        // Keys are the Java method names of the handlers below, so renaming a handler without
        // updating its key here detaches it from its entry. A one-argument PermissionsOperation
        // names only the permission, with no object source from the request.
        localeServiceMethodToOperationMap.put("getCountries",
                new PermissionsOperation("project.locale.list"));
        localeServiceMethodToOperationMap.put("getLanguages",
                new PermissionsOperation("project.locale.list"));
        // Unlike the list entries, this one also names the projectId path variable as the object
        // source, matching the {projectId} segment of the saveLocales mapping.
        localeServiceMethodToOperationMap.put("saveLocales", new PermissionsOperation("project.configurelocales",
                PermissionsOperation.ObjectSource.PATH_VARIABLE, "projectId"));
        // Both overloaded getAssetLocalizableLocales handlers share this single key. The
        // single-asset and multi-asset endpoints therefore need the same permission,
        // project.configurelocales with projectId as the object source.
        localeServiceMethodToOperationMap.put(
                "getAssetLocalizableLocales",
                new PermissionsOperation("project.configurelocales",
                        PermissionsOperation.ObjectSource.PATH_VARIABLE, "projectId"));
        // Bulk localization needs its own permission, base.asset.localizebulk, again tied to the
        // projectId path variable.
        localeServiceMethodToOperationMap.put("localizeAssets", new PermissionsOperation(
                "base.asset.localizebulk", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                "projectId"));
        // The four project locale read endpoints are mapped to ALWAYS_ALLOWED instead of a named
        // permission, unlike the country and language lists, which need project.locale.list.
        localeServiceMethodToOperationMap.put("getProjectLocales", PermissionsOperation.ALWAYS_ALLOWED);
        localeServiceMethodToOperationMap.put("getProjectMasterLocale", PermissionsOperation.ALWAYS_ALLOWED);
        localeServiceMethodToOperationMap.put("getAllProjectLocales", PermissionsOperation.ALWAYS_ALLOWED);
        localeServiceMethodToOperationMap.put("getConvertProjectLocales", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the static map itself, filled once in the static initializer, so every
        // controller instance shares the same entries.
        return localeServiceMethodToOperationMap;
    }

    /**
     * Handle errors thrown by the locale service API.
     *
     * @param e
     *            The exception from service API.
     * @param response
     *            The HTTP response object.
     * @return a {@link StatusResponse} object contains error status and
     *         message.
     */
    @ExceptionHandler(LocaleServiceException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public StatusResponse handleServiceException(Exception e,
            HttpServletResponse response) {
        // The cast holds because @ExceptionHandler limits this method to LocaleServiceException
        // and its subclasses, even though the parameter is declared as Exception.
        final LocaleServiceException localeServiceException = (LocaleServiceException) e;
        // The body holds an ERROR status and a one-element array with the exception's error
        // indicator. @ResponseStatus fixes the HTTP status at 500 for every handled exception, so
        // a failure whose indicator is X yields status 500 and messages [X].
        return new StatusResponse(StatusType.ERROR, new String[] { localeServiceException
                .getErrorIndicator() });
    }

    /**
     * Get available countries.
     *
     * @return a list of {@link LocalePart} objects that contain available
     *         countries.
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get available countries.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n"
                    + LOCALE_SERVICE_ERROR_MSG) })
    @RequestMapping(value = "/locale/countries", method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<LocalePart> getCountries() throws LocaleServiceException {
        // A service is obtained from the factory on each request rather than kept in a field;
        // every LocaleService handler below repeats this pattern.
        final LocaleService service = LocaleServiceFactory
                .getInstance();

        // get the cs client's display locale
        final Locale displayLocale = getDisplayLocale();

        // Countries need no project or CS client. Only the display locale goes to the service, and
        // the returned list is written out as JSON.
        return service.getCountries(displayLocale);
    }

    /**
     * Get available languages.
     *
     * @return a list of {@link LocalePart} objects that contain available
     *         languages.
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get available languages.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + LOCALE_SERVICE_ERROR_MSG) })
    @RequestMapping(value = "/locale/languages", method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<LocalePart> getLanguages() throws LocaleServiceException {
        // Same flow as getCountries, under the same project.locale.list permission.
        final LocaleService service = LocaleServiceFactory
                .getInstance();

        // get the cs client's display locale
        final Locale displayLocale = getDisplayLocale();

        // Only the display locale is passed, so the result does not depend on any project.
        return service.getLanguages(displayLocale);
    }

    /**
     * Save configured Locales in a Project.
     *
     * @param projectId
     *            the project id
     * @param masterLocaleId
     *            the Master Locale Id
     * @param localeIds
     *            the array of Locale Ids
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Save configured Locales in a Project.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + INVALID_PROJECT_MSG
                    + LOCALE_SERVICE_ERROR_MSG
                    + SAVE_LOCALES_ERROR_MSG
                    + CHANGE_MASTER_LOCALE_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/savelocales/masterlocale/{masterLocaleId}",
            method = RequestMethod.POST,
            produces = "application/json")
    @ResponseBody
    public void saveLocales(@PathVariable String projectId,
            @PathVariable String masterLocaleId, @RequestBody String[] localeIds)
            throws LocaleServiceException {

        // The request body is a JSON array of locale ids, for example ["a","b"], bound to
        // localeIds. The master locale id comes from the last URL segment.
        final LocaleService service = LocaleServiceFactory.getInstance();

        // No display locale is passed because nothing is returned. The method is void, so success
        // yields 200 with an empty body, while service errors surface as LocaleServiceException
        // and go through handleServiceException.
        service.saveLocales(projectId, masterLocaleId, localeIds, getCSClient());
    }

    /**
     * Gets all child Locales in a Project.
     *
     * @param projectId
     *            the project id
     * @return A {@link List} of {@link LocaleData}.
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get all child Locales in a Project.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + LOCALE_SERVICE_ERROR_MSG
                    + GET_CHILD_LOCALES_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/locales", method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<LocaleData> getProjectLocales(@PathVariable String projectId)
            throws LocaleServiceException {
        // Each project read passes both the display locale and the CS client, plus the projectId
        // taken from the URL.
        final LocaleService service = LocaleServiceFactory.getInstance();
        // Calls getAllChildLocales. The master alone is fetched by getProjectMasterLocale and
        // master plus children by getAllProjectLocales.
        return service.getAllChildLocales(projectId, getDisplayLocale(), getCSClient());
    }

    /**
     * Gets the Master Locale of a Project.
     *
     * @param projectId
     *            the project id
     * @return The master {@link LocaleData}.
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get the Master Locale of a Project.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + LOCALE_SERVICE_ERROR_MSG
                    + GET_MASTER_LOCALE_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/masterlocale", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public LocaleData getProjectMasterLocale(@PathVariable String projectId) throws LocaleServiceException {
        // Same factory lookup as the other project reads; only the service method and return shape
        // differ.
        final LocaleService service = LocaleServiceFactory.getInstance();
        // Returns one LocaleData rather than a list.
        return service.getMasterLocale(projectId, getDisplayLocale(), getCSClient());
    }

    /**
     * Gets all Locales of a Project, including both master and child.
     *
     * @param projectId
     *            the project id
     * @return A {@link List} of {@link LocaleData}.
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get all Locales in a Project (master and child).")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + LOCALE_SERVICE_ERROR_MSG
                    + GET_ALL_LOCALES_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/all_locales", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<LocaleData> getAllProjectLocales(@PathVariable String projectId) throws LocaleServiceException {
        // Differs from getProjectLocales only in the service method called and the /all_locales
        // path.
        final LocaleService service = LocaleServiceFactory.getInstance();
        // getAllLocales receives the same three arguments as getAllChildLocales and
        // getMasterLocale.
        return service.getAllLocales(projectId, getDisplayLocale(), getCSClient());
    }

    /**
     * Gets all Locales of a Project, including both master and child, for the given vpath.
     *
     * @param projectId
     *            the project id
     * @param vpath
     *            the vpath
     * @return A {@link List} of {@link LocaleData}.
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get all Locales in a Project (master and child).")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + LOCALE_SERVICE_ERROR_MSG
                    + GET_ALL_LOCALES_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/convertProjectLocales",
            method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<LocaleData> getConvertProjectLocales(@PathVariable String projectId,@RequestParam String vpath) throws LocaleServiceException {
        // vpath is a required query parameter under Spring's @RequestParam default, so a request
        // without it is rejected before this method runs.
        final LocaleService service = LocaleServiceFactory.getInstance();
        // The service also receives the vpath, so the same project can return a different list per
        // path, which the other locale reads cannot.
        return service.getConvertProjectLocales(projectId, vpath, getDisplayLocale(), getCSClient());
    }

    /**
     * Get the Localizable locales of an asset.
     *
     * @param projectId
     *            the project id
     * @param assetId
     *            the asset id
     * @return a list of {@link G11nLocale} objects
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get the Localizable locales of an asset.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + INVALID_ASSET_MSG
                    + LOCALE_SERVICE_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/asset/{assetId}/availablelocales",
            method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<G11nLocale> getAssetLocalizableLocales(
            @PathVariable String projectId, @PathVariable String assetId)
            throws LocaleServiceException {

        // This overload handles one asset, whose id comes from the {assetId} URL segment.
        final LocaleService service = LocaleServiceFactory.getInstance();

        // Passes a single assetId, so the String overload of getLocalizableLocales is chosen.
        return service.getLocalizableLocales(projectId, assetId,
                getDisplayLocale(), getCSClient());
    }

    /**
     * Get the Localizable locales of a list of assets.
     *
     * @param projectId
     *            the project id
     * @param assetIds
     *            the array of asset ids
     * @return a list of {@link G11nLocale} objects
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Get the Localizable locales of a list of assets.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + INVALID_ASSET_MSG
                    + LOCALE_SERVICE_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/assets/availablelocales",
            method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<G11nLocale> getAssetLocalizableLocales(
            @PathVariable String projectId, @RequestParam String assetIds[])
            throws LocaleServiceException {

        // Spring separates the two getAssetLocalizableLocales overloads by URL (asset/{assetId}
        // versus assets), not by Java signature. assetIds is bound from query parameters, so
        // ?assetIds=a&assetIds=b becomes a two-element array.
        final LocaleService service = LocaleServiceFactory.getInstance();

        // Passing the array selects the array overload of getLocalizableLocales, which returns one
        // list of G11nLocale for all the assets.
        return service.getLocalizableLocales(projectId, assetIds,
                getDisplayLocale(), getCSClient());
    }

    /**
     * Localize assets in a project.
     *
     * @param projectId
     *            the project id
     * @param localizeRequest
     *            the localization request
     * @return a {@link LocalizeResults} object
     * @throws LocaleServiceException
     *             If error occurs.
     */
    @ApiOperation(value = "Localize assets in a project.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "<b>Success.</b>\n\n"),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie.\n\n"),
            @ApiResponse(code = 403, message = "Forbidden - User does not have permission for this operation.\n\n"),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\n\n"
                    + G11N_NOT_CONFIGURED_MSG
                    + INVALID_PROJECT_MSG
                    + INVALID_ASSET_MSG
                    + LOCALE_SERVICE_ERROR_MSG) })
    @RequestMapping(value = "/projects/{projectId}/localizeassets",
            method = RequestMethod.POST,
            produces = "application/json")
    @ResponseBody
    public LocalizeResults localizeAssets(@PathVariable String projectId,
            @RequestBody LocalizeRequest localizeRequest)
            throws LocaleServiceException {
        // Bulk localization builds a new AssetLocaleServiceImpl rather than using the factory's
        // LocaleService. Its LocaleServiceException is still handled by handleServiceException.
        final AssetLocaleService assetLocaleService = new AssetLocaleServiceImpl();

        // The JSON body supplies both the asset ids and the target locale ids. They are unpacked
        // here and passed with the project id from the URL, the display locale and the CS client.
        return assetLocaleService.localizeAssets(projectId,
                localizeRequest.getAssetIds(), localizeRequest.getLocaleIds(),
                getDisplayLocale(), getCSClient());
    }
}
