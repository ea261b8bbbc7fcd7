/*
 * Mutable holder that pairs an upgrade file with a string key. The one-argument constructor leaves
 * the key null, so anything that reads getKey must allow for null.
 */
package com.galnodor.ota.ui.test;

import java.io.File;

public class TestFile {
    private File upgradeFile;
    private String key;

    public File getUpgradeFile() {
        return upgradeFile;
    }

    public void setUpgradeFile(File upgradeFile) {
        this.upgradeFile = upgradeFile;
    }

    public TestFile(File upgradeFile, String key) {
        this.upgradeFile = upgradeFile;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TestFile(File upgradeFile) {
        this.upgradeFile = upgradeFile;
    }
}
