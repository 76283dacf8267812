/*
 * Holds an accent's id and name as public strings, both initially empty.
 */
package com.qualevik.daonlab.model.subject;

public class Accent {

    public String id = "";

    public String accentName = "";
}
