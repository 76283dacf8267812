/*
 * Holds a status string and a data string, both defaulting to empty.
 */
package com.qualevik.daonlab.model.subject;

public class GeneralResponse {

    public String status = "";

    public String data = "";
}
