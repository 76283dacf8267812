/*
 * Pairs one Subject with a list of project session uploads in a single object.
 */
package com.qualevik.daonlab.model.subject;

import com.qualevik.daonlab.api.objects.UploadRequestObject;

import java.util.List;

public class EnrollObj {

    public Subject subject;

    public List<UploadRequestObject.ProjectSessionUp> projectSessions;

    public EnrollObj() {
    }
}
