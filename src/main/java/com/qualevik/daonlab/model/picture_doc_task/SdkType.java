package com.qualevik.daonlab.model.picture_doc_task;

/**
 * Document scanning SDK named by PictureDocTask.sdkType.
 */
public enum SdkType {
    /**
     * The string is what getName returns; here it equals the constant's name.
     */
    BLINK_ID("BLINK_ID");

    private final String name;

    SdkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
