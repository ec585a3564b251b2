/*
 * Keeps application settings as one JSON object stored in settings.cfg in the Graffik data folder.
 * getInstance hands out a single shared instance; getSettings loads the file on its first call,
 * and saveSetting goes through it before rewriting the whole file. configPath is fixed in the
 * constructor from Graffik.getDataPath, so the instance should be created after that path is set.
 */
package com.bradalia.graffik.config;

import com.bradalia.graffik.gui.Graffik;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ConfigManager {
    private final String CONFIG_NAME = "settings.cfg";
    private String configPath;
    private JSONObject settings = null;
    /**
     * Set after the first load attempt, whether it succeeded or not, so later calls return the
     * cached object without reading the disk.
     */
    private boolean fileCheckDone;
    private static volatile ConfigManager instance;

    /**
     * Double-checked locking: volatile lets the unlocked check see a fully built instance, and the
     * second check stops two threads from each creating one.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if(instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh instance, which recomputes the path and rereads the
     * file.
     */
    public static void destroy(){
        instance = null;
    }

    private ConfigManager() {
        configPath = Graffik.getDataPath() + "/" + CONFIG_NAME;
        fileCheckDone = false;
    }

    public JSONObject getSettings() {
        if (!fileCheckDone) {
            JSONParser parser = new JSONParser();
            try (FileReader reader = new FileReader(configPath)) {
                settings = (JSONObject) parser.parse(reader);
                System.out.println("Successfully loaded config settings");
            } catch (IOException | ParseException e) {
                // A missing or unreadable file, or bad JSON, starts an empty object and writes it
                // so the file exists.
                System.out.println("Error loading config settings, attempting to create new file");
                settings = new JSONObject();
                writeToFile();
            }
            fileCheckDone = true;
        }
        return settings;
    }

    @SuppressWarnings("unchecked")
    public void saveSetting(String key, Object value) {
        // Using getSettings here loads the file's existing values first, so a first save adds this
        // key rather than replacing the file with only it.
        JSONObject settings = getSettings();
        settings.put(key, value);
        writeToFile();
    }

    /**
     * Failures are only printed and not rethrown, so callers never learn that a save failed.
     */
    private void writeToFile() {
        try (FileWriter file = new FileWriter(configPath)) {
            file.write(settings.toJSONString());
            System.out.println("Successfully saved config settings");
        } catch (IOException e) {
            System.out.println("Error saving config settings");
            e.printStackTrace();
        }
    }
}
