/*
 * Holds the shared program-manager state: whether a program is open and which file it came from. A
 * single instance comes from getInstance, and destroy drops it, so the next call starts with
 * programOpen false and no file.
 */
package com.bradalia.graffik.gui.main.programmanager;

import java.io.File;

public class ProgramManagerModel {
    private boolean programOpen;
    /**
     * Null until a file is loaded; closeProgram sets it back to null.
     */
    private File workingFile = null;

    //
    // singleton pattern
    //
    private static volatile ProgramManagerModel instance = null;

    public static ProgramManagerModel getInstance() {
        if (instance == null) {
            synchronized (ProgramManagerModel.class) {
                if (instance == null) {
                    instance = new ProgramManagerModel();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    private ProgramManagerModel() {
    }

    public boolean isProgramOpen() {
        return programOpen;
    }

    public void setProgramOpen(boolean programOpen) {
        this.programOpen = programOpen;
    }

    public File getWorkingFile() {
        return workingFile;
    }

    public void setWorkingFile(File workingFile) {
        this.workingFile = workingFile;
    }
}
