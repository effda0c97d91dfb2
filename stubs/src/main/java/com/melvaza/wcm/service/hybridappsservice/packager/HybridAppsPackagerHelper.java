// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerHelper: gives a build job its settings and files, runs it and reports its outcome.
package com.melvaza.wcm.service.hybridappsservice.packager;

import com.melvaza.wcm.service.hybridappsservice.model.packager.AndroidPlayConsoleDetails;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJob;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJobOutcome;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildState;
import com.melvaza.wcm.service.hybridappsservice.model.packager.Downloadable;
import com.melvaza.wcm.service.hybridappsservice.model.packager.IosMemberCenterDetails;
import com.melvaza.wcm.service.hybridappsservice.model.packager.Platform;
import com.melvaza.wcm.service.hybridappsservice.restclient.PackagerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Compiling a mobile app needs the packager server, which is not here. A build run checks that the
 * job has everything its platform needs (settings, images and signing data); it then completes
 * with a zip archive (named .apk or .ipa) holding the job's settings (build.json, no passwords),
 * its images and its push configuration, or fails naming what is missing. Files are read when
 * they are given, so a file that cannot be read is reported at once.
 */
public class HybridAppsPackagerHelper {

    private static final List<String> ANDROID_FILES = Arrays.asList("signingKeystore", "icon", "splashForeground",
            "splashBackground");
    private static final List<String> IOS_FILES = Arrays.asList("signingCertificate", "mainProvisioningProfile",
            "documentProviderProvisioningProfile", "documentFileProviderProvisioningProfile", "icon", "splash");
    private static final List<String> SECRET_FILES = Arrays.asList("signingKeystore", "signingCertificate");

    private final PackagerClient packagerClient;

    public HybridAppsPackagerHelper(PackagerClient packagerClient) {
        this.packagerClient = packagerClient;
    }

    public void setBasicBuildJobDetails(String jobNumber, String gatewayUrl, String version, String uriSchemePrefix,
            String appName) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        put(job, "gatewayUrl", gatewayUrl);
        put(job, "version", version);
        put(job, "uriSchemePrefix", uriSchemePrefix);
        put(job, "appName", appName);
    }

    public void updateAndroidBuildConfiguration(String jobNumber, AndroidPlayConsoleDetails details, Path signingJks) {
        updateAndroidBuildConfiguration(jobNumber, details, null, signingJks);
    }

    public void updateAndroidBuildConfiguration(String jobNumber, AndroidPlayConsoleDetails details,
            Path pushNotificationFile, Path signingJks) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        checkPlatform(job, Platform.ANDROID);
        put(job, "playConsoleAppName", details.getAppName());
        put(job, "versionCode", String.valueOf(details.getVersionCode()));
        put(job, "versionName", details.getVersionName());
        putFile(job, "signingKeystore", signingJks);
        if (pushNotificationFile != null) {
            putFile(job, "pushConfiguration", pushNotificationFile);
        }
    }

    public void updateIosBuildConfiguration(String jobNumber, IosMemberCenterDetails details, Path signingP12,
            Path mainProvisioningProfile, Path documentProviderProfile, Path documentFileProviderProfile) {
        updateIosBuildConfiguration(jobNumber, details, null, signingP12, mainProvisioningProfile,
                documentProviderProfile, documentFileProviderProfile);
    }

    public void updateIosBuildConfiguration(String jobNumber, IosMemberCenterDetails details,
            Path pushNotificationFile, Path signingP12, Path mainProvisioningProfile, Path documentProviderProfile,
            Path documentFileProviderProfile) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        checkPlatform(job, Platform.IOS);
        put(job, "signingIdentityName", details.getSigningIdentityName());
        put(job, "groupId", details.getGroupId());
        put(job, "mainAppId", details.getMainAppId());
        put(job, "memberCenterVersion", details.getVersion());
        putFile(job, "signingCertificate", signingP12);
        putFile(job, "mainProvisioningProfile", mainProvisioningProfile);
        putFile(job, "documentProviderProvisioningProfile", documentProviderProfile);
        putFile(job, "documentFileProviderProvisioningProfile", documentFileProviderProfile);
        if (pushNotificationFile != null) {
            putFile(job, "pushConfiguration", pushNotificationFile);
        }
    }

    public void setAnonymousBuildJobDetails(String jobNumber, boolean anonymous, String appUrl) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        put(job, "anonymous", String.valueOf(anonymous));
        put(job, "appUrl", appUrl);
    }

    public void generateAndroidImages(String jobNumber, Path icon, Path splashForeground, Path splashBackground) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        checkPlatform(job, Platform.ANDROID);
        putFile(job, "icon", icon);
        putFile(job, "splashForeground", splashForeground);
        putFile(job, "splashBackground", splashBackground);
    }

    public void generateIosImages(String jobNumber, Path icon, Path splash) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        checkPlatform(job, Platform.IOS);
        putFile(job, "icon", icon);
        putFile(job, "splash", splash);
    }

    public void startAndroidBuild(String jobNumber, String keyStorePassword, String keyPassword, String keyAlias) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        checkPlatform(job, Platform.ANDROID);
        List<String> missing = missing(job, ANDROID_FILES);
        if (StringUtils.isEmpty(keyStorePassword)) {
            missing.add("keyStorePassword");
        }
        if (StringUtils.isEmpty(keyPassword)) {
            missing.add("keyPassword");
        }
        if (StringUtils.isEmpty(keyAlias)) {
            missing.add("keyAlias");
        } else {
            put(job, "keyAlias", keyAlias);
        }
        run(job, missing);
    }

    public void startIosBuild(String jobNumber, String p12Password) {
        BuildJob job = packagerClient.getBuildJob(jobNumber);
        checkPlatform(job, Platform.IOS);
        List<String> missing = missing(job, IOS_FILES);
        if (StringUtils.isEmpty(p12Password)) {
            missing.add("certificatePassword");
        }
        run(job, missing);
    }

    public BuildJobOutcome checkBuildState(String jobNumber) {
        return packagerClient.getBuildJob(jobNumber).getOutcome();
    }

    public BuildJobOutcome getLatestBuildRunOutcome(String jobNumber) {
        return packagerClient.getBuildJob(jobNumber).getOutcome();
    }

    private static void put(BuildJob job, String name, String value) {
        if (value != null) {
            job.getDetails().put(name, value);
        }
    }

    private static void putFile(BuildJob job, String role, Path file) {
        if (file == null || !Files.isRegularFile(file) || !Files.isReadable(file)) {
            throw new HybridAppsPackagerLocalApiException("hybridapps.packager.file.notReadable",
                    "Cannot read the " + role + " file " + file, null);
        }
        job.getFiles().put(role, file);
    }

    private static void checkPlatform(BuildJob job, Platform platform) {
        Platform own = job.getAppVariant().getBaseClient().getId().getPlatform();
        if (own != platform) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.platform.mismatch",
                    "Build job " + job.getJobNumber() + " is for " + own + ", not " + platform);
        }
    }

    private static List<String> missing(BuildJob job, List<String> files) {
        List<String> missing = new ArrayList<String>();
        for (String detail : Arrays.asList("gatewayUrl", "appName", "appUrl")) {
            if (!job.getDetails().containsKey(detail)) {
                missing.add(detail);
            }
        }
        for (String file : files) {
            if (!job.getFiles().containsKey(file)) {
                missing.add(file);
            }
        }
        return missing;
    }

    private void run(BuildJob job, List<String> missing) {
        if (!missing.isEmpty()) {
            job.setOutcome(new BuildJobOutcome(BuildState.failed, null, "hybridapps.packager.build.incomplete",
                    "Build job " + job.getJobNumber() + " lacks " + String.join(", ", missing)));
            return;
        }
        String name = job.getDetails().get("appName").replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(new File(packagerClient.getFolder(), "builds"), job.getJobNumber());
        // The package is a zip archive, named as the platform's packages are: .apk for Android, .ipa for iOS.
        String extension = job.getAppVariant().getBaseClient().getId().getPlatform() == Platform.IOS ? "ipa" : "apk";
        File zip = new File(dir, name + "." + extension);
        try {
            Files.createDirectories(dir.toPath());
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                JSONObject settings = new JSONObject(job.getDetails());
                settings.put("jobNumber", job.getJobNumber());
                settings.put("platform", job.getAppVariant().getBaseClient().getId().getPlatform().name());
                settings.put("baseClient", job.getAppVariant().getBaseClient().getId().toString());
                settings.put("customUriSchemePrefix", job.getCustomUriSchemePrefix());
                settings.put("versionString", job.getVersionString());
                out.putNextEntry(new ZipEntry("build.json"));
                out.write(settings.toString(2).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
                for (Map.Entry<String, Path> file : job.getFiles().entrySet()) {
                    if (!SECRET_FILES.contains(file.getKey())) {
                        out.putNextEntry(new ZipEntry(file.getKey() + "/" + file.getValue().getFileName()));
                        Files.copy(file.getValue(), out);
                        out.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            job.setOutcome(new BuildJobOutcome(BuildState.failed, null, "hybridapps.packager.build.failed",
                    "Build job " + job.getJobNumber() + " could not write its output: " + e.getMessage()));
            return;
        }
        Downloadable output = new Downloadable(name, extension, "/builds/" + job.getJobNumber() + "/" + zip.getName());
        job.setBuildOutput(output);
        job.setOutcome(new BuildJobOutcome(BuildState.completed, output, null, null));
    }
}
