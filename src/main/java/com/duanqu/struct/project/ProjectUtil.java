/*
 * Static helpers that build asset URIs, name timestamped project directories, and convert Project
 * to and from JSON through JSONSupport. The JSON helpers catch every Throwable, log it, and report
 * failure as false or null instead of throwing. Reading from a file also rejects projects that
 * fail validate().
 */
package com.duanqu.struct.project;

import android.util.Log;

import com.duanqu.jasonparse.JSONSupport;
import com.duanqu.struct.asset.AssetID;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProjectUtil {

    public static final String QUERY_TYPE = "type";
    public static final String QUERY_ID = "id";

    private static final String TAG = "Project";

    /**
     * @param type    编辑类型
     * @param groupId asset id
     */
    public static String formatAssetURI(int type, int groupId) {
        return String.format("%s://?" + QUERY_TYPE + "=%d&" + QUERY_ID + "=%d", "qupai-assets", type, groupId);
    }

    public static AssetID getMusicByMV(AssetID assetID) {
        // Keeps the same id and sets the type to 9.
        return new AssetID(9, assetID.id);
    }


    public static File newProjectDir(File baseDir, long timestamp) {
        return newProjectDir(baseDir, new Date(timestamp));
    }

    public static File newProjectDir(File baseDir) {
        return newProjectDir(baseDir, new Date());
    }

    public static File newProjectDir(File baseDir, Date date) {
        // The name includes milliseconds and the zone offset, so calls in the same millisecond
        // give the same path. The directory is only named here, not created.
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US);
        String dirName = sdf.format(date);
        return new File(baseDir, dirName);
    }

    /**
     * The project file path comes from Project.getProjectFile for the new, not yet created,
     * directory.
     */
    public static Project newProject(File baseDir) {
        Project project = new Project();

        File projectDir = newProjectDir(baseDir);

        project.setProjectDir(projectDir, Project.getProjectFile(projectDir));
        return project;
    }


    public static boolean writeProject(Project project, File file, JSONSupport json) {

        boolean result = false;
        try {
            json.writeValue(file, project);
            result = true;
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
        }
        return result;
    }

    public static Project readProject(File projectFile, JSONSupport json) {

        Project project = null;
        try {
            project = json.readValue(projectFile, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }

        // A project that parses but fails validate() is logged and returned as null, the same
        // result as a parse error.
        if (project != null && !project.validate()) {
            Log.e(TAG, "project validation failure: " + projectFile);
            project = null;
        }
        return project;
    }

    public static String writeProject(Project project, JSONSupport json) {
        String text = null;
        try {
            text = json.writeValue(project);
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
        }
        return text;
    }

    /**
     * Unlike the file-based readProject, this runs no validation on the parsed project.
     */
    public static Project read(String json, JSONSupport parser) {
        Project project = null;
        try {
            project = parser.readValue(json, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
        }
        return project;
    }

}
