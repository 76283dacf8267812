/*
 * Fetches the current session subject's project sessions from ProjectSessionService synchronously.
 * The only method runs the lookup on a new thread and joins it, so the caller blocks until the
 * lookup finishes and then reads the result from a shared field.
 */
package com.qualevik.daonlab.api.managers;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectSessionService;
import com.qualevik.daonlab.api.objects.UploadRequestObject;

import java.util.List;

public class ProjectApiManager {

    private static ProjectApiManager instance;

    // The instance is never stored, so each call returns a new manager
    public static ProjectApiManager getInstance() {
        return (instance == null)? new ProjectApiManager(): instance;
    }

    private ProjectApiManager() {
    }

    /**
     * Written by the worker thread and read after join(); join guarantees the write is visible to
     * the calling thread.
     */
    List<UploadRequestObject.ProjectSessionUp> projectSessionList;

    /**
     * Get project sessions by subjectId and projectId
     * @param projectId
     * @return
     */
    public List<UploadRequestObject.ProjectSessionUp> getPassedProjectSessionsFromServerByProjectId (final String projectId){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                projectSessionList = ProjectSessionService.findBySubjectAndProjectSync(SessionPreferences.getSubjectId(), projectId);
            }
        });

        thread.start();

        try {
            // If the wait is interrupted, join returns early and the method returns whatever the
            // field holds, which may be null or an earlier result.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return projectSessionList;
    }

}
