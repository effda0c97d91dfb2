/*
 * Defines the string keys the service uses to report a result, one constant per outcome, grouped
 * by area such as sites, templates, pages, assets, folders and forms. The interface declares no
 * methods, so classes reach the keys by name or by implementing it. Most values run from a broad
 * Service segment down to the failing operation, but spelling and casing vary, so consumers must
 * compare the full value.
 */
package com.hp.wcm.wcmservice.response;

/**
 * All Response Messages reside as string constants in this
 * interface.
 */
public interface ResponseMessage {
    /**
     * SUCCESS marks a completed call, and the other constants name failure conditions. These are
     * compile-time string constants, so each class that uses one gets a copy of the value when it
     * is compiled; changing a value here means rebuilding those classes too.
     */
    public static final String SUCCESS = "Service.Success";

    // Validations
    public static final String PARAM_INVALID_SEARCH_TERM = "Service.Parameters.InvalidSearchTerm";

    // Sites
    public static final String SITES_ERROR = "Service.Sites.Error";
    /**
     * Restore failures get their own key for each object kind: site here, then template, module,
     * asset and page below. A caller can therefore tell which kind of restore failed instead of
     * getting the broad area key.
     */
    public static final String SITE_RESTORE_ERROR = "Service.Site.Restore.Error";

    // generic
    public static final String INVALID_VPATH_ERROR = "Service.Invalid.VPath.Error";

    // Apps
    public static final String APPS_ERROR = "Service.Apps.Error";

    // TEMPLATES
    public static final String TEMPLATES_ERROR = "Service.Templates.Error";
    /**
     * Template operation keys mostly follow Service.Template.<Operation>.Error in the singular,
     * while the area-wide TEMPLATES_ERROR uses the plural Templates segment.
     */
    public static final String TEMPLATE_CREATE_ERROR = "Service.Template.CreateTemplate.Error";
    public static final String TEMPLATE_GET_COMPONENT_ERROR = "Service.Template.GetComponent.Error";
    public static final String TEMPLATE_GET_COMPONENTS_ERROR = "Service.Template.GetComponents.Error";
    public static final String TEMPLATE_UPDATE_COMPONENT_ERROR = "Service.Template.UpdateComponent.Error";
    public static final String TEMPLATE_SYNCHRONIZE_COMPONENT_ERROR = "Service.Template.SynchronizeComponent.Error";
    public static final String TEMPLATE_SYNCHRONIZE_EUFORM_ERROR = "Service.Template.SynchronizeEUForm.Error";
    public static final String TEMPLATE_ADD_COMPONENT_ERROR = "Service.Template.AddComponent.Error";
    public static final String TEMPLATE_ADD_EUFORM_ERROR = "Service.Template.AddEUForm.Error";
    public static final String TEMPLATE_GET_EUFORMS_ERROR = "Service.Template.GetEUForms.Error";
    public static final String TEMPLATE_GET_EUFORM_ERROR = "Service.Template.GetEUForm.Error";
    /**
     * Listed among the template keys, but its value sits under Service.Targeting; position in this
     * file has no bearing on the value.
     */
    public static final String TARGETING_ERROR = "Service.Targeting.Error";
    public static final String TEMPLATE_REMOVE_COMPONENT_ERROR = "Service.Template.RemoveComponent.Error";
    public static final String TEMPLATE_DUPLICATE_COMPONENT_ERROR = "Service.Template.DuplicateComponent.Error";
    public static final String TEMPLATE_MOVE_COMPONENT_ERROR = "Service.Template.MoveComponent.Error";
    public static final String TEMPLATE_RESIZE_COLUMN_ERROR = "Service.Template.ResizeColumns.Error";
    public static final String TEMPLATE_EDITOR_CONFIGURATION_ERROR = "Service.Template.EditorConfiguration.Error";
    /**
     * Not-found cases have keys apart from the operation errors, so a missing component or layout
     * element can be reported differently from a failed update on one that exists.
     */
    public static final String TEMPLATE_COMPONENT_NOT_EXIST_ERROR = "Service.Template.Component.NotFound.Error";
    public static final String TEMPLATE_LAYOUT_ELEMENT_NOT_FOUND_ERROR = "Service.Template.LayoutElement.NotFound.Error";
    /**
     * String comparison is case-sensitive, and this value ends in a lowercase error, so it must be
     * matched exactly as written.
     */
    public static final String TEMPLATE_RESTORE_ERROR = "Service.Template.Restore.error";

    /**
     * The retrieval keys for templates, assets and pages share the Service.<Area>.Retrieval.Error
     * pattern.
     */
    public static final String TEMPLATES_RETRIEVAL_ERROR = "Service.Templates.Retrieval.Error";
    public static final String COMPONENTS_ERROR = "Service.Components.Error";
    public static final String MODULES_ERROR = "Service.Modules.Error";
    public static final String MODULE_RESTORE_ERROR = "Service.Modules.Restore.Error";
    public static final String TEMPLATE_IMPORT_ERROR = "Service.Template.Import.Error";
    /**
     * Kept apart from TEMPLATE_IMPORT_ERROR by an extra Dependent segment, so a failure among
     * dependent items can be told apart from the import itself.
     */
    public static final String TEMPLATE_IMPORT_DEPENDENCIES_ERROR = "Service.Template.Import.Dependent.Error";

    /**
     * Unlike most keys, this value has no trailing Error segment, so recognising failures by that
     * suffix would miss it; PAGE_NOT_FOUND_ERROR and WORKAREA_NOT_FOUND_ERROR are the same.
     */
    public static final String PROJECT_NOT_FOUND_ERROR = "Service.ProjectNotFound";

    // Assets
    public static final String ASSETS_ERROR = "Service.Assets.Error";
    /**
     * Asset keys do not share one prefix: AssetDetails, AssetTypes and GlobalAssetCopy are
     * segments of their own beside Service.Assets.
     */
    public static final String ASSET_DETAILS_ERROR = "Service.AssetDetails.Error";
    public static final String ASSET_TYPES_ERROR = "Service.AssetTypes.Error";
    public static final String ASSET_RESTORE_ERROR = "Service.Assets.Restore.Error";
    public static final String ASSETS_RETRIEVAL_ERROR = "Service.Assets.Retrieval.Error";
    public static final String GLOBAL_ASSET_COPY_ERROR = "Service.GlobalAssetCopy.Error";

    // Pages
    public static final String PAGES_ERROR = "Service.Pages.Error";
    /**
     * Version keys are listed with pages, but their values sit under Service.Versions; conflict
     * and not-found each get their own key apart from the general one.
     */
    public static final String VERSIONS_ERROR = "Service.Versions.Error";
    public static final String VERSIONS_CONFLICT_ERROR = "Service.Versions.Conflict.Error";
    public static final String VERSIONS_OBJECT_NOT_EXIST_ERROR = "Service.Versions.Object.NotFound.Error";

    /**
     * Create and move use joined segments such as CreateError, unlike the Page.<Operation>.Error
     * form of the keys that follow.
     */
    public static final String PAGES_CREATE_ERROR = "Service.Pages.CreateError";
    public static final String PAGE_MOVE_ERROR = "Service.Page.MoveError";
    public static final String PAGE_GET_TEMPLATES_ERROR = "Service.Page.GetTemplates.Error";
    public static final String PAGE_GET_COMPONENT_ERROR = "Service.Page.GetComponent.Error";
    public static final String PAGE_GET_COMPONENTS_ERROR = "Service.Page.GetComponents.Error";
    public static final String PAGE_GET_EUFORM_ERROR = "Service.Page.GetEUForm.Error";
    /**
     * Adding into a placeholder has its own keys, separate from the plain PAGE_ADD_COMPONENT_ERROR
     * further down.
     */
    public static final String PAGE_ADD_COMPONENT_TO_PLACEHOLDER_ERROR = "Service.Page.AddComponentToPlaceHolder.Error";
    public static final String PAGE_ADD_EUFORM_TO_PLACEHOLDER_ERROR = "Service.Page.AddEUFormToPlaceHolder.Error";
    public static final String PAGE_UPDATE_COMPONENT_ERROR = "Service.Page.UpdateComponent.Error";
    /**
     * Pages have a synchronize key for each kind (template, component, module, form), while
     * templates above have only component and form variants.
     */
    public static final String PAGE_SYNCHRONIZE_TEMPLATE_ERROR = "Service.Page.SynchronizeTemplate.Error";
    public static final String PAGE_SYNCHRONIZE_COMPONENT_ERROR = "Service.Page.SynchronizeComponent.Error";
    public static final String PAGE_SYNCHRONIZE_MODULE_ERROR = "Service.Page.SynchronizeModule.Error";
    public static final String PAGE_SYNCHRONIZE_EUFORM_ERROR = "Service.Page.SynchronizeEUForm.Error";
    public static final String PAGE_ADD_COMPONENT_ERROR = "Service.Page.AddComponent.Error";
    public static final String PAGE_REMOVE_COMPONENT_ERROR = "Service.Page.RemoveComponent.Error";
    public static final String PAGE_REMOVE_MODULE_ERROR = "Service.Page.RemoveModule.Error";
    public static final String PAGE_DUPLICATE_COMPONENT_ERROR = "Service.Page.DuplicateComponent.Error";
    public static final String PAGE_MOVE_COMPONENT_ERROR = "Service.Page.MoveComponent.Error";
    public static final String PAGE_RESIZE_COLUMN_ERROR = "Service.Page.ResizeColumns.Error";
    public static final String PAGE_COMPONENT_NOT_EXIST_ERROR = "Service.Page.Component.NotFound.Error";
    public static final String PAGE_MODULE_NOT_EXIST_ERROR = "Service.Page.Module.NotFound.Error";
    public static final String PAGE_LAYOUT_ELEMENT_NOT_FOUND_ERROR = "Service.Page.LayoutElement.NotFound.Error";
    public static final String PAGE_EDITOR_CONFIGURATION_ERROR = "Service.Page.EditorConfiguration.Error";
    public static final String PAGE_RESTORE_ERROR = "Service.Page.Restore.Error";

    /**
     * The final segment is spelled Notfound with a lowercase f and sits under BasePage, so only an
     * exact match finds it.
     */
    public static final String PAGE_NOT_FOUND_ERROR = "Service.BasePage.PageNotfound";
    public static final String PAGES_RETRIEVAL_ERROR = "Service.Pages.Retrieval.Error";

    public static final String WORKDATA_ERROR = "Service.WorkData.Error";

    // generic
    public static final String SERVICE_GENERIC_ERROR = "Service.Generic.Error";

    /**
     * Parameter validation keys share the Service.Parameters prefix; the site and page variants
     * add an Invalid segment before the specific case.
     */
    public static final String TYPE_MISMATCH_ERROR = "Service.Parameters.TypeMismatch.Error";
    public static final String INVALID_PARAMETER_ERROR = "Service.Parameters.Invalid.Error";
    public static final String INVALID_SITE_PARAMETER_ERROR = "Service.Parameters.Invalid.InvalidSite";
    public static final String INVALID_PAGE_PARAMETER_ERROR = "Service.Parameters.Invalid.InvalidPage";
    public static final String INVALID_PAGE_NOT_IN_SITE_ERROR = "Service.Parameters.Invalid.PageNotInSite";
    /**
     * Its value falls under Service.Properties, outside the parameter prefix above.
     */
    public static final String UNRECOGNIZED_PROPERTY_ERROR = "Service.Properties.Unrecognized.Error";

    public static final String SERVICE_STATUS_ERROR = "Service.Status.Error";
    public static final String PROJECT_LOCALES_ERROR = "Service.ProjectLocales.Error";
    public static final String HTML2TEMPLATE_ERROR = "Service.Html2Template.Error";
    public static final String NO_AUTH_ERROR = "Service.NoAuth.Error";
    public static final String CONTENT_ITEM_ERROR = "Service.ContentItem.Error";
    public static final String CONTENT_TEMPLATE_ERROR = "Service.ContentTemplate.Error";
    public static final String WORKAREA_NOT_FOUND_ERROR = "Service.WorkareaNotfound";
    public static final String USER_SERVICE_ERROR = "Service.User.Error";
    public static final String WORKFLOW_TASK_SERVICE_ERROR = "Service.WorkFlowTask.Error";
    public static final String WORKFLOW_LIST_SERVICE_ERROR = "Service.WorkFlowList.Error";
    /**
     * This value has no Service prefix at all, so a check on that prefix would not match it.
     */
    public static final String LOCALE_NOTFOUND_ERROR = "Locale.Error";
    public static final String TEAMSITE_STORE_SERVICE_ERROR = "Service.TeamSiteStore.Error";
    public static final String APK_GENERATION_ERROR = "Service.apk.Generation.error";
    public static final String APK_CLEANING_ERROR = "Serive.apk.cleaning.error";
    /**
     * Named like a bad-parameter key, but its value nests under the WorkFlowTask prefix rather
     * than Service.Parameters.
     */
    public static final String WORKFLOW_TASK_SERVICE_PARAMETERTYPE = "Service.WorkFlowTask.TypeParameter.Error";
    public static final String COMMON_FUNCTIONS_ERROR = "Service.CommonFunctions.Error";
    public static final String MEDIABIN_CONNECTION_ERROR = "Service.mediabin.connection.error";

    /**
     * Two separate connection keys; the second, marked SSO in its name, lets a single sign-on
     * failure be reported apart from a plain connection failure.
     */
    public static final String MEDIAMANAGEMENT_CONNECTION_ERROR = "Service.Mediamanagement.Connection.Error";
    public static final String MEDIAMANAGEMENT_CONNECTION_SSO_ERROR = "Service.Mediamanagement.Connection.Otdserror";
    public static final String ENABLE_DISABLE_SEGMENT_ERROR = "Service.Targeting.EnableDisable.error";

    /**
     * Folder keys all sit under Service.Commonfunctions, which differs in case from the
     * CommonFunctions of COMMON_FUNCTIONS_ERROR, and they mix Folder and Folders segments.
     * DIR_COMMON_ERROR is the general case; the others let a caller report which check failed,
     * such as an existing name, a reserved word or nesting too deep.
     */
    public static final String DIR_COMMON_ERROR = "Service.Commonfunctions.FolderCreation.Error";
    public static final String DIR_INVALIDTYPE_ERROR = "Service.Commonfunctions.NotADir.Error";
    public static final String DIR_ALREADYEXISTS_ERROR = "Service.Commonfunctions.Folders.AlreadyExists.Error";
    public static final String DIR_RESERVEDNAME_ERROR = "Service.Commonfunctions.Folders.ReservedKeyWord.Error";
    public static final String DIR_GET_ASSOCIATIONS_ERROR = "Service.Commonfunctions.Folders.GetAssociations.Error";
    public static final String DIR_NOTEXISTS_ERROR = "Service.Commonfunctions.Folder.NotExists.Error";
    public static final String DIR_INVALIDNAME_ERROR = "Service.Commonfunctions.Folder.InvalidName.Error";
    public static final String DIR_READONLY_FILESYS_ERROR = "Service.Commonfunctions.Folder.ReadOnly.Error";
    public static final String DIR_NESTING_TOO_DEEP_ERROR = "Service.Commonfunctions.Folders.NestingTooDeep.Error";
    /**
     * Listed with the folder keys, but its value belongs under Service.Sites.
     */
    public static final String GET_ENABLEDSEGMENTS_ERROR = "Service.Sites.GetEnabledSegments.Error";

    public static final String EXPORT_FORMAT_UNSUPPORTED_ERROR = "Service.Export.Format.Unsupported.Error";
    /**
     * Its value sits under Service.Modules, not the Service.Page prefix its name suggests.
     */
    public static final String PAGE_GET_MODULE_ERROR = "Service.Modules.Get.Error";

    /**
     * These two use a Service.EuForms.Errors prefix, which differs in case and spelling from the
     * euform keys further down.
     */
    public static final String PAGE_REMOVE_EUFORM_ERROR = "Service.EuForms.Errors.RemoveEUForm";
    public static final String PAGE_EUFORM_NOT_EXIST_ERROR = "Service.EuForms.Errors.EUFormNonExisting";

    /**
     * From here the constants drop their modifiers; interface fields are implicitly public static
     * final, so they behave exactly like those above.
     */
    String SERVICE_CONTENT_TMPL_CREATE_ERROR = "Service.ContentTmpl.Errors.CreateContentTemplate";
    String SERVICE_CONTENT_TMPL_UPDATE_ERROR = "Service.ContentTmpl.Errors.UpdateContentTemplate";
    String SERVICE_CONTENT_TMPL_GET_ERROR = "Service.ContentTmpl.Errors.GetContentTemplate";
    String SERVICE_CONTENT_TMPL_GET_CATEGORIES_TYPES_ERROR = "Service.ContentTmpl.Errors.GetCategoriesWithTypes";
    String SERVICE_CONTENT_TMPL_CREATE_DCT_FILE_ERROR = "Service.ContentTmpl.Errors.CreateDctfile";
    String SERVICE_CONTENT_TMPL_CREATE_DIR_ERROR = "Service.ContentTmpl.Errors.CreateDir";
    String SERVICE_CONTENT_TMPL_GET_CATEGORY_DATATYPE_ERROR = "Service.ContentTmpl.Errors.GetCategorydatatype";
    String SERVICE_CONTENT_TMPL_UPDATE_DCT_FILE_ERROR = "Service.ContentTmpl.Errors.UpdateDctfile";
    String SERVICE_CONTENT_TMPL_UPDATE_TEMPLATING_FILE_ERROR = "Service.ContentTmpl.Errors.UpdateTemplatingfile";
    String SERVICE_CONTENT_TMPL_WRITE_WORKAREA_PERMISSION_ERROR = "Service.ContentTmpl.Errors.WorkareaPermission";
    String SERVICE_CONTENT_TMPL_DCT_VALIDATION_ERROR = "Service.ContentTmpl.Errors.DCTValidation";
    String SERVICE_CONTENT_TMPL_DCT_DOC_TRANSFORM_ERROR = "Service.ContentTmpl.Errors.DCTTransform";
    String SERVICE_CONTENT_TMPL_REMOVE_DATATYPE_ERROR = "Service.ContentTmpl.Errors.RemoveDataType";
    String SERVICE_CONTENT_TMPL_GET_DCTFILE_ERROR = "Service.ContentTmpl.Errors.GetDctFile";
    /**
     * Named without the content template prefix, yet its value lies under
     * Service.ContentTmpl.Errors like the keys above.
     */
    String ACCESS_ALLOWED_ERROR = "Service.ContentTmpl.Errors.InvalidAccessAllowed";

    /**
     * The form keys use three prefixes: Service.euform, service.euform and service.euforms.
     * Because comparison is case-sensitive, a prefix check must cover each spelling.
     */
    String SERVICE_EUFORM_WRITE_WORKAREA_PERMISSION_ERROR = "Service.euform.Errors.WorkareaPermission";
    String SERVICE_EUFORM_INVALID_JSON_FORMDATA_ERROR = "Service.euform.Errors.InvalidJsonFormdata";
    String SERVICE_EUFORM_CREATE_FORM_FILE_ERROR = "Service.euform.Errors.createformfile";
    String SERVICE_EUFORM_CREATE_FORM_DIR_ERROR = "Service.euform.Errors.createformdirectory";
    /**
     * The name has no _ERROR suffix, but the value sits under Errors like its neighbours;
     * SERVICE_EUFORM_UPDATE_FORM is the same.
     */
    String SERVICE_EUFORM_CREATE_FORM = "Service.euform.Errors.createform";
    String SERVICE_EUFORMS_GET_ERROR = "Service.euform.Errors.GetEuForms";
    String SERVICE_EUFORMS_GETEUFORM_ASJSON_ERROR = "Service.euform.Errors.GetEuFormAsJson";
    String SERVICE_EUFORMS_FORMFILE_NOTEXIST = "Service.euform.Errors.FormFileNotExist";
    String SERVICE_EUFORM_UPDATE_FORM = "Service.euform.Errors.updateform";
    String SERVICE_EUFORMS_FORMFILE_DELETED = "Service.euform.Errors.FormFileDeleted";
    String SERVICE_EUFORMS_FORMFILE_INVALID = "Service.euform.Errors.FormFileInvalid";
    String SERVICE_EUFORMS_READ_FORMFILE = "Service.euform.Errors.readFormFile";
    String SERVICE_EUFORMS_GET_ASSIGNED_PROJECTS = "service.euform.Errors.getAssignedProjects";
    String SERVICE_EUFORMS_UPDATE_ASSIGNED_PROJECTS = "service.euforms.Errors.updateAssignedProjects";
    String SERVICE_EUFORMS_ERROR_UNIQUE_NAME = "service.euforms.Errors.uniqueName";
    String SERVICE_EUFORMS_PREVIEW = "service.euforms.Errors.preview";
    /**
     * The remaining keys, mostly under one shared prefix, cover a cookie, root and sub folder
     * listing, asset listing, search and import; CSSDK_ASSETS_ERROR uses its own Service.Cssdk
     * prefix.
     */
    String SERVICE_IWOTDS_COOKIE_ERROR = "Service.TeamDrive.IWOTDSCookie.Error";
    String SERVICE_TEAMDRIVE_ROOT_FOLDERS_ERROR = "Service.TeamDrive.GetRootFolders.Error";
    String SERVICE_TEAMDRIVE_SUB_FOLDERS_ERROR = "Service.TeamDrive.GetSubFolders.Error";
    String SERVICE_TEAMDRIVE_ROOT_ASSETS_ERROR = "Service.TeamDrive.GetRootAssets.Error";
    String SERVICE_TEAMDRIVE_ASSETS_ERROR = "Service.TeamDrive.GetAssets.Error";
    String IMPORT_ASSETS_ERROR = "Service.TeamDrive.ImportAssets.Error";
    String CSSDK_ASSETS_ERROR = "Service.Cssdk.GetAssets.Error";
    String SERVICE_TEAMDRIVE_SEARCH_ASSETS_ERROR = "Service.TeamDrive.GetSearchAssets.Error";
    /**
     * The last five split failure causes into bad request, invalid credentials, insufficient
     * permission, file not found and backend error, so each can be reported on its own rather than
     * under one generic key.
     */
    String SERVICE_TEAMDRIVE_BAD_REQUEST = "Service.TeamDrive.BadRequest.Error";
    String SERVICE_TEAMDRIVE_INVALID_CREDENTIALS = "Service.TeamDrive.InvalidCredentials.Error";
    String SERVICE_TEAMDRIVE_INSUFFICIENT_PERMISSION = "Service.TeamDrive.InsufficientPermission.Error";
    String SERVICE_TEAMDRIVE_FILENOTFOUND = "Service.TeamDrive.FileNotFound.Error";
    String SERVICE_TEAMDRIVE_BACKEND_ERROR = "Service.TeamDrive.Backend.Error";
}
