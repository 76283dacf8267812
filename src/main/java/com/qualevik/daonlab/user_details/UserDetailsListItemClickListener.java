/*
 * Receives the UserDetailsListItem whose row was tapped.
 */
package com.qualevik.daonlab.user_details;

public interface UserDetailsListItemClickListener {
    void onListItemClick(UserDetailsListItem item);
}
