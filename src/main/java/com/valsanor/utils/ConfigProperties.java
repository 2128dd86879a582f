package com.valsanor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the optional config.properties file of the working directory, with the keys userKey,
 * globalOrgToken, url and threadCount.
 */
public class ConfigProperties {
    public static final String CONFIG_FILE = "config.properties";

    private ConfigProperties() {
    }

    /**
     * Returns the file's properties, or empty properties when there is no such file.
     */
    public static Properties getPropValues() throws IOException {
        Properties properties = new Properties();
        File configFile = new File(System.getProperty("user.dir"), CONFIG_FILE);
        if (configFile.isFile()) {
            try (InputStream inputStream = new FileInputStream(configFile)) {
                properties.load(inputStream);
            }
        }
        return properties;
    }
}
