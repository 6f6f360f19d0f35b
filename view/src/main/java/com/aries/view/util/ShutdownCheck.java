/*
 * Treats a db.shutdown marker file in the configured database directory as a shutdown request.
 * putShutdownRequest creates the file and pollRequest consumes it.
 */
package com.aries.view.util;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;

import java.io.File;
import java.io.IOException;

public class ShutdownCheck {

    public static void delete() {
        new File(ConfigValue.db_path, "db.shutdown").delete();
    }

    /**
     * The file is deleted before returning true, so each created marker is reported once.
     */
    public static boolean pollRequest(){
        File file = new File(ConfigValue.db_path, "db.shutdown");
        if (file.exists()) {
            file.delete();
            Logger.info("Request Delete db.shutdown. Path = "+file.getAbsolutePath());
            return true;
        }
        return false;
    }

    public static void putShutdownRequest() throws IOException {
        File dir = new File(ConfigValue.db_path);
        if ( !dir.exists()){
            dir.mkdirs();
        }

        File file = new File(ConfigValue.db_path, "db.shutdown");

        // createNewFile returns false without error if the marker already exists.
        file.createNewFile();

        Logger.info("Request shutdown. shutdown_view.sh or shutdown_view.bat run.");
        Logger.info("Create db.shutdown. Path = "+file.getAbsolutePath());
    }
}
