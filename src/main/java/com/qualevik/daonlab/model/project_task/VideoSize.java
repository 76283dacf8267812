/*
 * Lists fixed capture resolutions. Each constructor call matches the given name against string
 * literals to set a width and height, which the two getters return.
 */
package com.qualevik.daonlab.model.project_task;

public enum VideoSize {

    RES_800X600("RES_800X600"), RES_1024X768("RES_1024X768"),
    RES_1280X720("RES_1280X720"), RES_1920x1080("RES_1920x1080"),
    RES_2560X1440("RES_2560X1440"), RES_MAX_SIZE("RES_MAX_SIZE");

    private String name;
    private int width;
    private int height;

    /**
     * Every constant passes its own name, so each one matches exactly one branch. A name that
     * matched none would leave width and height at 0.
     */
    VideoSize(String n) {
        name = n;
        if (n.equals("RES_800X600")) {
            width = 800;
            height = 600;
        } else if (n.equals("RES_1024X768")) {
            width = 1024;
            height = 768;
        } else if (n.equals("RES_1280X720")) {
            width = 1280;
            height = 720;
        } else if (n.equals("RES_2560X1440")) {
            width = 2560;
            height = 1440;
        } else if (n.equals("RES_1920x1080")) {
            width = 1920;
            height = 1080;
        }else if (n.equals("RES_MAX_SIZE")) {
            width = 30001;
            height = 30000;
        }
    }


    public int getWidth() {
       return width;
    }

    public int getHeight() {
        return height;
    }
}
