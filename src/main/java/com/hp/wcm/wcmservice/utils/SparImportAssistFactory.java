/*
 * Applies post-import setup to the branch that a spar import created, driven by a JSON file
 * holding workareaGroupName, workareaName, projectName and a permissions array of type, principal
 * and role entries. The constructor parses the file into the shared PermissionConfig, resolving
 * groups, users and roles through a TeamSite client, and then finds the destination branch; it
 * throws if either step fails. configurePermissions then sets the group of the branch's first
 * workarea and adds a permission entry for each parsed pair. configureBLC registers branch config
 * info and applies a project configuration to the same branch.
 */
package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.tools.CSClientFactory;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.blc.BranchLevelConfigBranchInfo;
import com.melvaza.wcm.service.blc.BranchLevelConfigRegistry;
import com.melvaza.wcm.service.estudio.blc.ProjectBLC;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProvider;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configures the workarea group owner, the branch permissions and the branch-level configuration of a branch
 * created by importing a spar, based on a JSON permissions file.
 */
public class SparImportAssistFactory {

    /**
     * Passed to CSClientFactory on the next line; it must be declared before the fields that use
     * it, because instance initializers run in textual order.
     */
    private final long DEFAULT_EXPIRATION_BUFFER = 300000L;

    private CSClientFactory clientFactory = new CSClientFactory(DEFAULT_EXPIRATION_BUFFER);
    /**
     * These initializers run before the constructor body, so client and roleMan already exist when
     * the constructor calls parsePermissionsFile.
     */
    private CSClient client = clientFactory.getCSClient();
    private CSRoleManager roleMan = client.getRoleManager();
    /**
     * A single mutable record shared by every method: the constructor and parsePermissionsFile
     * fill it, and configurePermissions, configureBLC and printPermissionsList read it.
     */
    private PermissionConfig permissionConfig = new PermissionConfig();

    /**
     * This class contains the imported branch's reference to: the workarea owning group; a list of
     * Permission entries from a user-supplied json file.
     */
    final class PermissionConfig {
        private String sparName;
        /**
         * Set by the constructor from branchPathDestStr; configurePermissions and configureBLC
         * both act on this branch.
         */
        private CSBranch branchPathDest;
        private String branchPathDestStr;

        /**
         * Branch path prefix; the spar name is appended to it to form the destination branch path.
         */
        private String branchPathSubstr = "/default/main/";
        /**
         * Resolved during parsing; a missing group makes parsing fail and the constructor throw,
         * so any constructed object holds a non-null group here.
         */
        private CSGroup workareaGroup;
        /**
         * projectName and workareaName are read only by configureBLC, which passes them to
         * ProjectBLC.
         */
        private String projectName;
        private String workareaName;
        /**
         * Kept in JSON array order and not deduplicated, so a repeated pair reaches
         * configurePermissions, where an entry already on the branch is skipped.
         */
        private List<Permission> permissionList = new ArrayList<>();

        private PermissionConfig() {
        }

        /**
         * Appends without checking for duplicates; parsing calls it only with a principal and a
         * role that were both found.
         */
        void addPermission(CSPrincipal principal, CSRole role) {
            permissionList.add(new Permission(principal, role));
        }

        /**
         * Pairs a resolved principal with a resolved role; the outer class reads both private
         * fields directly.
         */
        final class Permission {
            private CSPrincipal principal;
            private CSRole role;

            private Permission() {
            }

            private Permission(CSPrincipal principal, CSRole role) {
                this.principal = principal;
                this.role = role;
            }
        }
    }

    /**
     * Parses the permissions file and looks up the branch created by the spar import.
     * @param pathToSparPermissionsFile absolute path to the json permissions file.
     * @param sparName Name of spar
     */
    public SparImportAssistFactory(String pathToSparPermissionsFile, String sparName) throws CSException {

        // Parsing comes first: a failed parse throws below without looking up the branch, and the
        // detailed reasons have already been printed.
        if (parsePermissionsFile(pathToSparPermissionsFile)) {

            // Lists the resolved pairs on standard output before the branch lookup, so they appear
            // even when that lookup then fails.
            printPermissionsList();

            // The spar name without its ".spar" suffix names the branch that the import created;
            // for example, "site.spar" gives "/default/main/site".
            permissionConfig.sparName = stripSparnameSuffix(sparName);
            permissionConfig.branchPathDestStr = permissionConfig.branchPathSubstr + permissionConfig.sparName;

            try {
                // Any lookup error is printed and rethrown wrapped in a new CSException; the
                // returned branch is stored as it is.
                permissionConfig.branchPathDest = client.getBranch(
                        new CSVPath(permissionConfig.branchPathDestStr), true);
            } catch (CSException e) {
                System.out.println("Error while setting up spar branch permissions: failed to get branch: " + e);
                throw new CSException(e);
            }
        } else {
            // Callers see only this generic message; the specific parse errors were printed
            // earlier.
            throw new CSException(new Exception("Failed to parse permissions file."));
        }
    }

    /**
     * Reads the JSON permissions file and fills in the workarea group, project, workarea and permission entries.
     * @param pathToSparPermissionsFile Path of spar permission file
     * @return true if the file was parsed without errors
     */
    public boolean parsePermissionsFile(String pathToSparPermissionsFile) {

        // Starts true and is only ever cleared, never reset, so a single failure anywhere makes
        // the whole parse return false.
        boolean success = true;
        try {
            System.out.println("Attempting to read file: '" + pathToSparPermissionsFile + "'.");
            // The file is decoded with the JVM's default charset, so any non-ASCII names in it
            // depend on the platform encoding.
            String jsonStr = readFile(new File(pathToSparPermissionsFile), Charset.defaultCharset());
            try {
                // Malformed JSON throws here and is handled by the outermost JSONException catch.
                JSONObject jsonObj = new JSONObject(jsonStr);
                try {
                    // If any of these three keys is missing, the JSONException goes to the catch
                    // that names workareaGroupName, whichever key was absent.
                    String workareaGroupName = jsonObj.getString("workareaGroupName");
                    permissionConfig.workareaName = jsonObj.getString("workareaName");
                    permissionConfig.projectName = jsonObj.getString("projectName");
                    try {
                        // A null result is turned into a CSException so that it shares the catch
                        // with lookup errors.
                        permissionConfig.workareaGroup = client.getGroup(workareaGroupName, true);
                        if (null == permissionConfig.workareaGroup) {
                            throw new CSException(new Exception("Failed to find group: '" + workareaGroupName + "'"));
                        }
                        try {
                            // A missing array fails the parse, while an empty array passes with no
                            // entries.
                            JSONArray jsonArray = jsonObj.getJSONArray("permissions");
                            // Elements are visited in order, but success is cumulative: once one
                            // element fails, later elements still have their type read but skip
                            // the principal and role lookups. For example, with three entries
                            // where the second has type 'role', only the first entry is added.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonArrayElement = jsonArray.getJSONObject(i);
                                    try {
                                        String typeStr = jsonArrayElement.getString("type");
                                        // principal kind: 15 for a user, 0 for a group
                                        int principalType = -1;
                                        // A case-insensitive whole-string match: 'User' and 'USER'
                                        // pass, while ' user' and 'users' do not.
                                        if (typeStr.matches("(?i:^user$)")) {
                                            principalType = 15;
                                        } else if (typeStr.matches("(?i:^group$)")) {
                                            principalType = 0;
                                        } else {
                                            System.out.println("Error setting spar branch permission: " +
                                                    "the expected permission type is either 'user' or 'group'.");
                                            success = false;
                                        }
                                        if (success) {
                                            try {
                                                String principalStr = jsonArrayElement.getString("principal");
                                                // Holds the resolved user or group, which is cast to
                                                // CSPrincipal when the permission is added.
                                                Object o = null;
                                                if (principalType == 15) {
                                                    try {
                                                        o = client.getUser(principalStr, true);
                                                        // Null is converted to an exception so that a
                                                        // missing user and a failed lookup are reported in
                                                        // the same way.
                                                        if (null == o) {
                                                            throw new CSException(new Exception("User doesn't exist."));
                                                        }
                                                    } catch (CSException e) {
                                                        success = false;
                                                        System.out.println("Failed to find the JSON-specified user '" +
                                                                principalStr + "' in the Teamsite user database: " + e);
                                                    }
                                                } else {
                                                    try {
                                                        o = client.getGroup(principalStr, true);
                                                        if (null == o) {
                                                            throw new CSException(new Exception("Group doesn't exist."));
                                                        }
                                                    } catch (CSException e) {
                                                        success = false;
                                                        System.out.println("Failed to find the JSON-specified group '" +
                                                                principalStr + "' in the Teamsite user database: " + e);
                                                    }
                                                }
                                                if (success) {
                                                    try {
                                                        String roleStr = jsonArrayElement.getString("role");
                                                        try {
                                                            // A role that is not found is only reported: the
                                                            // entry is dropped while success keeps its value, so
                                                            // the parse can still succeed without it.
                                                            CSRole role = roleMan.lookupRole(roleStr);
                                                            if (null == role) {
                                                                System.out.println("Failed to create " +
                                                                        "permission association: The specified role '" +
                                                                        roleStr + "' could not be found.");
                                                            } else {
                                                                permissionConfig.addPermission((CSPrincipal) o, role);
                                                            }
                                                        } catch (CSException e) {
                                                            success = false;
                                                            System.out.println("Failed to lookup role '" +
                                                                    roleStr + "': " + e);
                                                        }
                                                    } catch (JSONException e) {
                                                        // A missing 'role' key fails the parse, unlike a
                                                        // role name that cannot be found.
                                                        success = false;
                                                        System.out.println("Error while setting up spar branch permissions: " +
                                                                "Failed to retrieve value for key 'role': " + e);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                success = false;
                                                System.out.println("Error while setting up spar branch permissions: " +
                                                        "Failed to retrieve value for key 'principal': " + e);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        System.out.println("Error setting spar branch permission: " +
                                                "Could not find the expected JSON value for key 'type'. " +
                                                "Please validate JSON file syntax/grammar.");
                                        success = false;
                                    }
                                } catch (JSONException e) {
                                    // Reached when the element at index i is not a JSON object;
                                    // the loop goes on to the next element.
                                    System.out.println("Error setting spar branch permission: " +
                                            "The JSONArray element couldn't be parsed. " +
                                            "Please validate JSON file syntax/grammar.");
                                    success = false;
                                }
                            }
                        } catch (JSONException e) {
                            System.out.println("Error setting spar branch permission: " +
                                    "Could not find the expected JSON array for key 'permissions'. " +
                                    "Please validate JSON file syntax/grammar.");
                            success = false;
                        }
                    } catch (CSException e) {
                        // Reached both for a lookup error and for a group that came back null.
                        System.out.println("Failed to find specified group in the Teamsite user database: " + e);
                        success = false;
                    }
                } catch (JSONException e) {
                    System.out.println("Error setting spar branch permission: " +
                            "Could not find the expected JSON value for key 'workareaGroupName'. " +
                            "Please validate JSON file syntax/grammar.");
                    success = false;
                }
            } catch (JSONException e) {
                success = false;
                System.out.println("Error while setting up spar branch permissions: " +
                        "Failed to convert JSON file to string object. " +
                        "Please check for valid JSON syntax.");
            }
        } catch (IOException e) {
            // Covers a missing or unreadable file; every error in this method is printed rather
            // than thrown.
            String errorMsg = "Failed to read JSON file from block device: I/O operation failed.";
            System.out.println(errorMsg + ":" + e);
            success = false;
        } catch (NullPointerException e) {
            System.out.println("Error while setting up spar branch permissions: specified file path is null: " + e);
            success = false;
        }
        return success;
    }

    /**
     * Sets the group owner of the branch's first workarea and adds the parsed permission entries to the branch.
     * Entries that already exist are skipped.
     * @return true if all operations succeeded
     */
    public boolean configurePermissions() {
        // Starts true and is cleared only by the catches below; an empty list or skipped existing
        // entries leave it true.
        boolean statusB = true;
        try {
            // Depends on branchPathDest having been set by the constructor.
            CSWorkarea[] workareas = permissionConfig.branchPathDest.getWorkareas();
            int workareaArrayLen = workareas.length;
            // A count other than one is only reported; execution continues with the element at
            // index 0.
            if (workareaArrayLen != 1) {
                System.out.println("Error configuring workarea group owner: expected a single branch. Found: " +
                        workareaArrayLen + ".");
            }
            try {
                System.out.print("Setting workarea group owner ...");
                // The group comes from workareaGroupName in the JSON file.
                workareas[0].setGroup(permissionConfig.workareaGroup);
                System.out.println("done.");
                try {
                    int permissionListSize = permissionConfig.permissionList.size();
                    // An empty list is only reported and still counts as success.
                    if (permissionListSize < 1) {
                        System.out.println("There were no matching principal/role records found.");
                    } else {
                        for (int i = 0; i < permissionListSize; i++) {
                            System.out.println("Creating association between principal '" +
                                    permissionConfig.permissionList.get(i).principal.getName() +
                                    "' and role '" + permissionConfig.permissionList.get(i).role.getName() + "'.");
                            // One entry is created and added for each parsed pair, in list order.
                            CSPermissionEntry permissionEntry = roleMan.createPermissionEntry(
                                    permissionConfig.permissionList.get(i).principal,
                                    permissionConfig.permissionList.get(i).role,
                                    1);
                            try {
                                permissionConfig.branchPathDest.addPermissionEntry(permissionEntry);
                            } catch (CSObjectAlreadyExistsException e) {
                                System.out.println("The association already exists between principal '" +
                                        permissionConfig.permissionList.get(i).principal.getName() +
                                        "' and role '" + permissionConfig.permissionList.get(i).role.getName() +
                                        "' -- Skipping.");
                            }
                        }
                        System.out.println("Successfully configured branch permissions of imported spar.");
                    }
                } catch (CSException e) {
                    statusB = false;
                    System.out.println("Error while setting up spar branch permissions: Failed to create permission entry: " + e);
                }
            } catch (CSException e) {
                statusB = false;
                System.out.println("Error while setting up spar branch permissions: Failed to set the workarea group owner permissions: " + e);
            }
        } catch (CSException e) {
            // Reached when the branch's workareas cannot be read.
            statusB = false;
            System.out.println("Failed to retrieve branch workarea: " + e);
        }
        return statusB;
    }

    /**
     * Perform Branch Level Config operations.
     */
    boolean configureBLC() {
        // Becomes true only after setConfig returns normally.
        boolean statusB = false;
        ProjectBLC projectBlc = new ProjectBLC(permissionConfig.projectName, permissionConfig.workareaName, false);
        BranchLevelConfigBranchInfo blcInfo = new BranchLevelConfigBranchInfo();
        // The branch info is registered with the registry before a provider is fetched, and the
        // registration is repeated on every call.
        blcInfo.setId("iw.config_branch.estudio");
        blcInfo.setRootFolderName("estudio");
        blcInfo.setDescription("This branch was imported from '" + permissionConfig.sparName + "' spar");
        BranchLevelConfigRegistry.registerBranchConfig(new BranchLevelConfigBranchInfo[] { blcInfo } );
        ProjectBranchConfigProvider estudioBlc = ProjectBranchConfigProviderFactory.getProvider();
        try {
            // Applies the project and workarea names from the JSON file to the destination branch
            // found by the constructor.
            estudioBlc.setConfig(permissionConfig.branchPathDest, projectBlc);
            statusB = true;
        } catch (BranchConfigException e) {
            // Only BranchConfigException is caught here; unchecked exceptions from the registry or
            // provider propagate to the caller.
            System.out.println("Failed to set Branch-level-configuration: " + e);
        }
        return statusB;
    }

    /**
     * Removes a trailing ".spar" from the spar name.
     * @param sparName Name of spar
     */
    private String stripSparnameSuffix(String sparName) {
        // The check is case-sensitive: 'docs.spar' loses its last five characters, the length of
        // ".spar", and becomes 'docs', while 'docs.SPAR' is returned unchanged.
        if (sparName.endsWith(".spar")) {
            return sparName.substring(0, sparName.length() - 5);
        }
        return sparName;
    }

    /**
     * Read a file into one large string buffer.
     * @param file File to read
     * @param charset charset used to decode the file content
     * @return JSON string
     * @throws IOException
     */
    private String readFile(File file, Charset charset) throws IOException {
        // Reads the whole file into memory at once before decoding it.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /**
     * Prints the count and each principal and role name; the constructor calls it right after a
     * successful parse.
     */
    public void printPermissionsList() {
        System.out.println("There are " + permissionConfig.permissionList.size() + " permission entries.");
        for (int i = 0; i < permissionConfig.permissionList.size(); i++) {
            CSPrincipal p = permissionConfig.permissionList.get(i).principal;
            System.out.println("\tPrincipal: " + p.getName());
            CSRole r = permissionConfig.permissionList.get(i).role;
            System.out.println("\tRole: " + r.getName());
        }
    }
}
