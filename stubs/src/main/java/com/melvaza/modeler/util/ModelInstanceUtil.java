// Stand-in for the platform type com.melvaza.modeler.util.ModelInstanceUtil: where expanded model instances are kept.
package com.melvaza.modeler.util;

public final class ModelInstanceUtil {

    public static final String MODEL_INSTANCE_FOLDER_PATH = ConfigReader.getProperty("ModelInstanceFolder");

    private ModelInstanceUtil() {
    }
}
