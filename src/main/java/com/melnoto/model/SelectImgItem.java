/*
 * Immutable triple of a path name, a file count and a first image path, all set once in the
 * constructor and exposed only through getters.
 */
package com.melnoto.model;

public class SelectImgItem {
    private String pathName;

    private int        fileCount;

    private String     firstImagePath;

    /**
     * Stores the arguments as given; a null path or a negative count is not rejected.
     */
    public SelectImgItem(String pathName, int fileCount, String firstImagePath) {
        this.pathName = pathName;
        this.fileCount = fileCount;
        this.firstImagePath = firstImagePath;
    }

    public String getPathName()
    {
        return pathName;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public String getFirstImagePath()
    {
        return firstImagePath;
    }

    @Override
    public String toString() {
        // Output starts with the label SelectImgGVItem rather than the class name, so a log search
        // should use that label.
        return "SelectImgGVItem{" +
                "pathName='" + pathName + '\'' +
                ", fileCount=" + fileCount +
                ", firstImagePath='" + firstImagePath + '\'' +
                '}';
    }
}
