/*
 * Single-method callback, showNext, for moving between fragments; each implementer decides what
 * comes next.
 */
package com.qualevik.daonlab.capturing;

public interface OnFragmentsNavigationListener {

    void showNext();
}
