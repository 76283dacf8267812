/*
 * Carries one audio capture record, adding phrase, instruction, file and timing details to the
 * shared StoreData fields.
 */
package com.qualevik.daonlab.model.store_data;

public class AudioStore extends StoreData {

    public String audioTaskId;
    public String id;
    public String instruction;
    public String phrase;
    public String fileName;
    public String timestamp;
    public String metadata;
    public int index;
}
