/*
 * Single-choice dialog that lists a Java project's non-archive source roots and returns the chosen
 * root as a path relative to the project. Children are never expanded, and the filter keeps only
 * non-archive package fragment roots, so the tree is one level deep under the project.
 */
package dradabex.tddsupport.plugin.widgets;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SourceFolderTreeSelectionDialog extends ElementTreeSelectionDialog {

    private IJavaProject project;

    public SourceFolderTreeSelectionDialog(Shell parent, IJavaProject project) {
        // Returning false from hasChildren keeps the tree from expanding below the project's
        // direct children.
        super(parent, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider() {
            @Override
            public boolean hasChildren(Object element) {
                return false;
            }
        });
        this.project = project;
        setInput(project);
        setInitialSelection(project);
        setAllowMultiple(false);
        addFilter(new SourceFolderViewerFilter());
    }

    /**
     * Returns "/" when nothing was chosen or the choice is not a package fragment root. Otherwise
     * it strips the project path prefix: root /demo/src/test in project /demo yields /src/test. A
     * root path no longer than the project path, such as /demo itself, is returned whole.
     */
    public String getSelectedSourceFolder() {
        String selectedSourceFolder = "/";
        Object[] results = getResult();
        if (results != null && results.length > 0) {
            if (results[0] instanceof IPackageFragmentRoot) {
                IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot) results[0];
                String folderName = packageFragmentRoot.getPath().toString();
                String projectPath = project.getPath().toString();
                if (folderName.length() <= projectPath.length()) {
                    selectedSourceFolder = folderName;
                } else {
                    selectedSourceFolder = folderName.substring(projectPath.length());
                }
            }
        }
        return selectedSourceFolder;
    }

    private class SourceFolderViewerFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Archive roots such as jars are rejected, as is any element that is not a package
            // fragment root.
            if (element instanceof IPackageFragmentRoot && !((IPackageFragmentRoot) element).isArchive()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
