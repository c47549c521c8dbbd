/*
 * Backing store that ProjectConnection uses to create, read, write, register and remove projects,
 * and to check its connection.
 */
package com.duanqu.struct.project;

import android.net.Uri;

import java.io.File;

public interface WorkspaceClient {

    boolean isConnected();

    void release();

    Project createProject(int type, int width, int height);

    boolean attachProject(ProjectInfo project);

    void writeProject(Project project, File file);

    Project readProject(File file);

    void removeProject(Uri uri);
}
