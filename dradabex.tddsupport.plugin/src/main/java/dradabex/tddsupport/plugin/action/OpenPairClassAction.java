/*
 * Jumps from a class to its paired test class, or from a test class back to the class it tests.
 * The type under the editor caret becomes the target, or else the type of the selected element. A
 * PairClassFinder, built from the source folders and test class naming rules in the effective
 * preference store, decides which side the target is on and lists its pairs. If there is no pair,
 * the user is offered a wizard to create one; otherwise the chosen pair opens in an editor.
 */
package dradabex.tddsupport.plugin.action;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.NamingRules;
import dradabex.tddsupport.plugin.PairClassFinder;
import dradabex.tddsupport.plugin.nls.Messages;
import dradabex.tddsupport.plugin.preferences.TddSupportPreferencePage;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Pair class finder action class.
 */
public class OpenPairClassAction extends OpenPairAction<IType> {

   @Override
   protected IType getTargetFromEditor() throws JavaModelException {
      IType target = null;

      final IWorkbenchPage activePage = Activator.getDefault().getActivePage();
      // Only a text editor has a caret to read. Any other active part leaves the target null, so
      // the view selection is tried next.
      if (activePage.getActivePart() instanceof ITextEditor) {
         final ICompilationUnit compilationUnit = (ICompilationUnit) JavaUI.getEditorInputJavaElement(activePage
               .getActiveEditor().getEditorInput());
         final ISelection selection = ((ITextEditor) activePage.getActiveEditor()).getSelectionProvider()
               .getSelection();
         if (selection instanceof ITextSelection) {
            final int offset = ((ITextSelection) selection).getOffset();
            IJavaElement elem = compilationUnit.getElementAt(offset);
            if (elem != null) {
               // The nearest enclosing type wins, so a caret inside a nested class targets that
               // nested class. When the offset lies outside every type, as in the import list, the
               // file's primary type is used.
               target = (IType) elem.getAncestor(IJavaElement.TYPE);
               if (target == null) {
                  target = compilationUnit.findPrimaryType();
               }
            } else {
               target = compilationUnit.findPrimaryType();
            }
         }
      }

      return target;
   }

   @Override
   protected IType getTargetFromView() {
      IType target = null;

      if (javaElement == null) {
         return target;
      }
      if (javaElement.getElementType() == IJavaElement.COMPILATION_UNIT) {
         target = ((ICompilationUnit) javaElement).findPrimaryType();
      } else if (IJavaElement.TYPE <= javaElement.getElementType()
            && javaElement.getElementType() <= IJavaElement.TYPE_PARAMETER) {
         // Element kinds whose constants lie from TYPE to TYPE_PARAMETER, such as types, fields
         // and methods, map to their enclosing type. For a type, its ancestor of kind TYPE is the
         // type itself.
         target = (IType) javaElement.getAncestor(IJavaElement.TYPE);
      }

      return target;
   }

   /**
    * {@inheritDoc}
    */
   public void run(final IAction action) {
      try {
         final IType target = getTarget();
         if (target == null) {
            Activator.getDefault().logError(Messages.OpenPairClassAction_NotFound);
            return;
         }

         final IPreferenceStore preferenceStore = getPreferenceStore(target.getJavaProject().getProject());
         final PairClassFinder pairClassFinder = new PairClassFinder(preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_JAVA_SOURCE_FOLDER), preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_TEST_SOURCE_FOLDER), new NamingRules(preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_TEST_CLASS_NAMING_RULES)));
         final boolean isTestClass = pairClassFinder.isTestClass(target);
         // A test class is paired with the classes it tests; any other class is paired with its
         // test classes.
         final List<IType> pairClassList = isTestClass ? pairClassFinder.findPairClass(target) : pairClassFinder
               .findPairTestClass(target);

         if (pairClassList.isEmpty()) {
            if (MessageDialog.openQuestion(Activator.getDefault().getShell(), action.getText(),
                  isTestClass ? Messages.OpenPairClassAction_Question_Create_Java
                        : Messages.OpenPairClassAction_Question_Create_Test)) {
               // The finder derives the class that would be the pair. It does not exist yet and
               // only supplies the wizard's name, package and source folder.
               final IType creationClass = pairClassFinder.getCreationClass(target);
               if (isTestClass) {
                  openNewClassCreationWizard(creationClass);
               } else {
                  openNewTestClassCreationWizard(creationClass, target);
               }
            }
            return;
         }

         final IType selection = selectPairClass(action, pairClassList);
         if (selection == null) {
            return;
         }
         // The pair's path is workspace-relative, so it is resolved as a file from the project's
         // parent, the workspace root.
         IDE.openEditor(Activator.getDefault().getActivePage(), selection.getJavaProject().getProject().getParent()
               .getFile(selection.getPath()));
      } catch (final CoreException e) {
         Activator.getDefault().logError(e);
      }
   }

}
