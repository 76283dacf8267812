/*
 * Lets table definitions and callers read any entity's identifier as text.
 */
package com.qualevik.daonlab.model;

public interface ModelEntityInterface {

    String getStringId();
}
