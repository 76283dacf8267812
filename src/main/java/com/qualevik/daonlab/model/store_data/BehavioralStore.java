/*
 * Carries one behavioral capture record on top of the shared StoreData fields.
 */
package com.qualevik.daonlab.model.store_data;

public class BehavioralStore extends StoreData {

    public String behavioralTaskId;
    public String landaLio;
    public int index;
    public String timestamp;
    public String metadata = "";
}
