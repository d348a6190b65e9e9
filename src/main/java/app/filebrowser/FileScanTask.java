/*
 * Runs on its own thread to refresh the MediaStore for a directory tree: it walks sourceDir, maps
 * each found path under targetDir, deletes those target rows from the MediaStore, then has
 * MediaStoreHelper scan the source paths. Both path lists are filled inside run and set to null at
 * its end.
 */
package app.filebrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanTask extends Thread {
    private String sourceDir;
    private String targetDir;
    private MediaStoreHelper mediaStoreHelper = null;
    private List<String> targetPaths;
    private List<String> sourcePaths;
    public FileScanTask(String targetDir, String sourceDir, MediaStoreHelper mediaStoreHelper) {
        this.sourceDir = sourceDir;
        this.targetDir = targetDir;
        this.mediaStoreHelper = mediaStoreHelper;
        this.targetPaths = new ArrayList<String>();
        this.sourcePaths = new ArrayList<String>();
    }
    /**
     * Depth-first, each entry is added before descending into it, so a directory appears in paths
     * ahead of its contents; listFiles returns null for non-directories and unreadable ones, which
     * ends the recursion.
     */
    private void collectFiles(File rootDir, List<String> paths) {
        if (rootDir == null) {
            return;
        }
        // List the files under the specified directory
        File[] lists = rootDir.listFiles();
        if (lists == null || lists.length <= 0) {
            return;
        }
        for (File f : lists) {
            paths.add(f.getAbsolutePath());
            if (!f.isFile()) {
                collectFiles(f, paths);
            }
        }
    }
    @Override
    public void run() {
        // 扫描的是指定的目录
        File rootDir = new File(sourceDir);
        // A plain file or missing path is added as itself, and its mapped target is then exactly
        // targetDir.
        if (!rootDir.isDirectory()) {
            sourcePaths.add(sourceDir);
        }
        collectFiles(rootDir, sourcePaths);
        for (String s:sourcePaths) {
            // Each target path swaps the leading sourceDir for targetDir, e.g. /a/x.jpg with /a and
            // /b gives /b/x.jpg.
            targetPaths.add(targetDir + s.substring(sourceDir.length()));
        }
        // Only when sourceDir yields no paths at all is just the targetDir row removed here.
        if (targetPaths.size() > 0) {
            mediaStoreHelper.deleteAllFromMediaStore(targetPaths);
        } else {
            mediaStoreHelper.deleteFromMediaStore(targetDir);
        }
        mediaStoreHelper.scanFiles(sourcePaths);
        mediaStoreHelper.deleteFromMediaStore(targetDir);
        targetPaths.clear();
        targetPaths = null;
        sourcePaths.clear();
        sourcePaths = null;
        super.run();
    }
}
