// Stand-in for the platform type com.melvaza.serverutils100.utild.UtildClient: runs configured commands and reads config file dates on this machine.
package com.melvaza.serverutils100.utild;

import com.melvaza.serverutils100.InstalledLocations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UtildClient {

    private UtildClient() {
    }

    /**
     * Starts the command named commandName without waiting for it. The executable for a name is
     * given by the system property wcm.utild.command.&lt;commandName&gt;; a name with no such
     * setting is refused.
     */
    public static void executeAsyncCommand(String user, String commandName, String[] args, Map<String, String> env)
            throws UtildClientException {
        String executable = System.getProperty("wcm.utild.command." + commandName);
        if (executable == null || executable.isEmpty()) {
            throw new UtildClientException("No executable is configured for command " + commandName
                    + " (system property wcm.utild.command." + commandName + ")");
        }
        List<String> command = new ArrayList<String>();
        command.add(executable);
        if (args != null) {
            for (String arg : args) {
                command.add(arg);
            }
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        if (env != null) {
            builder.environment().putAll(env);
        }
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        try {
            builder.start();
        } catch (IOException e) {
            throw new UtildClientException("Failed to start command " + commandName + " for user " + user, e);
        }
    }

    /**
     * Returns the modification time of a platform configuration file, named without its dot
     * ("templatingcfg" is templating.cfg in the config folder); 0 when it does not exist.
     */
    public static long getFileLastModDate(String configName) throws UtildClientException {
        String fileName = configName;
        if (configName.endsWith("cfg") && !configName.endsWith(".cfg")) {
            fileName = configName.substring(0, configName.length() - 3) + ".cfg";
        }
        File file = new File(InstalledLocations.getInstance().getIwconfigs(), fileName);
        return file.exists() ? file.lastModified() : 0L;
    }
}
