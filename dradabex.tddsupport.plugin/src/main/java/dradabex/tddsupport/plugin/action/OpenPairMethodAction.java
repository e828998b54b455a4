/*
 * Jumps from a method to its paired test method, or from a test method back to the method it
 * tests, and can create the missing test method on request. The target method comes from the
 * editor caret or from the selected element. Its declaring type goes through the same
 * PairClassFinder step as class pairing. A PairMethodFinder, built from the test method naming
 * rules, then searches the chosen pair class. A missing test method is generated as a stub,
 * formatted with the project's formatter settings, appended to the test class and opened; JUnit 4
 * imports and @Test are added when the project can see org.junit.Test.
 */
package dradabex.tddsupport.plugin.action;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.NamingRules;
import dradabex.tddsupport.plugin.PairClassFinder;
import dradabex.tddsupport.plugin.PairMethodFinder;
import dradabex.tddsupport.plugin.nls.Messages;
import dradabex.tddsupport.plugin.preferences.TddSupportPreferencePage;
import dradabex.tddsupport.plugin.widgets.ItemSelectionDialog;
import dradabex.tddsupport.plugin.widgets.PairMethodLabelProvider;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.internal.corext.util.CodeFormatterUtil;
import org.eclipse.jdt.internal.corext.util.Strings;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Openning pair class and test method action class.
 */
@SuppressWarnings("restriction")
public class OpenPairMethodAction extends OpenPairAction<IMethod> {

   @Override
   protected IMethod getTargetFromEditor() throws JavaModelException {
      IMethod target = null;

      final IWorkbenchPage activePage = Activator.getDefault().getActivePage();
      if (activePage.getActivePart() instanceof ITextEditor) {
         final ICompilationUnit compilationUnit = (ICompilationUnit) JavaUI.getEditorInputJavaElement(activePage
               .getActiveEditor().getEditorInput());
         final ISelection selection = ((ITextEditor) activePage.getActiveEditor()).getSelectionProvider()
               .getSelection();
         if (selection instanceof ITextSelection) {
            final int offset = ((ITextSelection) selection).getOffset();
            final IJavaElement elem = compilationUnit.getElementAt(offset);
            // Only a caret directly inside a method counts. A caret in a field or a type header
            // gives null here, unlike class pairing, which falls back to the primary type.
            if (elem != null && elem.getElementType() == IJavaElement.METHOD) {
               target = (IMethod) elem;
            }
         }
      }

      return target;
   }

   @Override
   protected IMethod getTargetFromView() {
      // Accepts only a selected method itself, not elements inside or around one.
      return (javaElement != null && javaElement.getElementType() == IJavaElement.METHOD) ? (IMethod) javaElement
            : null;
   }

   /**
    * {@inheritDoc}
    */
   public void run(final IAction action) {
      try {
         final IMethod target = getTarget();
         if (target == null) {
            // Without a target, the message is shown in the editor's status line with a warning
            // icon. When a non-editor part is active, nothing is shown.
            final IWorkbenchPart part = Activator.getDefault().getActivePage().getActivePart();
            if (part instanceof IEditorPart) {
               // The icon is created once and kept in the plug-in's image registry, which disposes
               // it when the plug-in stops.
               final ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();
               if (imageRegistry.getDescriptor("/icons/warn.gif") == null) {
                  imageRegistry.put("/icons/warn.gif", Activator.imageDescriptorFromPlugin(Activator.getDefault()
                        .getPluginId(), "/icons/warn.gif"));
               }
               ((IEditorPart) part).getEditorSite().getActionBars().getStatusLineManager()
                     .setMessage(
                           imageRegistry.get("/icons/warn.gif"),
                           Messages.OpenPairMethodAction_NotFound);
            }
            return;
         }

         // The declaring type decides which side of the pair the method is on, and it is what the
         // class finders work on.
         final IType targetClass = (IType) target.getAncestor(IJavaElement.TYPE);
         final IPreferenceStore preferenceStore = getPreferenceStore(target.getJavaProject().getProject());
         final PairClassFinder pairClassFinder = new PairClassFinder(preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_JAVA_SOURCE_FOLDER), preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_TEST_SOURCE_FOLDER), new NamingRules(preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_TEST_CLASS_NAMING_RULES)));
         final PairMethodFinder pairMethodFinder = new PairMethodFinder(new NamingRules(preferenceStore
               .getString(TddSupportPreferencePage.PREFERENCE_KEY_TEST_METHOD_NAMING_RULES)));
         final boolean isTestClass = pairClassFinder.isTestClass(targetClass);
         // Flags are read once and checked against the side the class is on. Test methods face the
         // stricter checks below, while on the tested side private and abstract methods are
         // refused.
         final int flags = target.getFlags();
         if (isTestClass) {
            // A test method here must match the naming rules and be public, return void and take no
            // parameters.
            if (!pairMethodFinder.isTestMethod(target) || !Flags.isPublic(flags)
                  || !target.getReturnType().equals(Signature.SIG_VOID)
                  || target.getNumberOfParameters() != 0) {
               MessageDialog.openError(Activator.getDefault().getShell(), action.getText(),
                     Messages.OpenPairMethodAction_Error_NotTestMethod);
               return;
            }
         } else if (Flags.isPrivate(flags) || Flags.isAbstract(flags)) {
            MessageDialog.openError(Activator.getDefault().getShell(), action.getText(),
                  Messages.OpenPairMethodAction_Error_NotTestableMethod);
            return;
         }
         final List<IType> pairClassList = isTestClass ? pairClassFinder.findPairClass(targetClass) : pairClassFinder
               .findPairTestClass(targetClass);

         IType selectionClass = null;
         // When no pair class exists the user may create one, but selectionClass stays null. Run
         // therefore ends after the wizard, without looking for a method in the new class.
         if (pairClassList.isEmpty()) {
            if (MessageDialog.openQuestion(Activator.getDefault().getShell(), action.getText(),
                  isTestClass ? Messages.OpenPairClassAction_Question_Create_Java
                        : Messages.OpenPairClassAction_Question_Create_Test)) {
               final IType creationClass = pairClassFinder.getCreationClass(targetClass);
               if (isTestClass) {
                  openNewClassCreationWizard(creationClass);
               } else {
                  openNewTestClassCreationWizard(creationClass, targetClass);
               }
            }
         } else {
            selectionClass = selectPairClass(action, pairClassList);
         }

         if (selectionClass == null) {
            return;
         }
         // In a test class, the matching tested methods are searched in the chosen class;
         // otherwise the matching test methods are searched.
         final List<IMethod> pairMethodList = isTestClass ? pairMethodFinder.findPairMethod(target, selectionClass)
               : pairMethodFinder.findPairTestMethod(target, selectionClass);

         if (pairMethodList.isEmpty()) {
            // A missing tested method is only reported, while a missing test method can be
            // generated as a stub in the chosen test class.
            if (isTestClass) {
               MessageDialog.openError(Activator.getDefault().getShell(), action.getText(),
                     Messages.OpenPairMethodAction_Error_NotExist);
            } else {
               if (MessageDialog.openQuestion(Activator.getDefault().getShell(), action.getText(),
                     Messages.OpenPairMethodAction_Question_Create_Test)) {
                  createTestMethod(pairMethodFinder.getCreationTestMethod(target, selectionClass), selectionClass);
               }
            }
            return;
         }

         final IMethod selectionMethod = selectPairMethod(action, pairMethodList);
         if (selectionMethod != null) {
            JavaUI.openInEditor(selectionMethod);
         }
      } catch (final CoreException e) {
         Activator.getDefault().logError(e);
      }
   }

   /**
    * Same rules as selectPairClass: the list must not be empty, a single method is returned
    * directly, and several go through a dialog.
    */
   private IMethod selectPairMethod(final IAction action, final List<IMethod> pairMethodList) {
      IMethod selection = null;
      if (pairMethodList.size() > 1) {
         final ItemSelectionDialog dialog = new ItemSelectionDialog(Activator.getDefault().getShell(), action
               .getText(), action.getActionDefinitionId(), pairMethodList, new PairMethodLabelProvider());
         selection = (IMethod) dialog.open();
      } else {
         selection = pairMethodList.get(0);
      }
      return selection;
   }

   private void createTestMethod(final IMethod creationMethod, final IType type) throws JavaModelException,
         PartInitException {

      StringBuilder sb = new StringBuilder();
      // Each import is added only when absent. The static import of junit.framework.Assert.fail
      // serves the fail call in the stub body.
      if (isJUnit4(type)) {
         if (!type.getCompilationUnit().getImport("junit.framework.Assert.fail").exists()) {
            type.getCompilationUnit().createImport("junit.framework.Assert.fail", null, Flags.AccStatic, null);
         }
         if (!type.getCompilationUnit().getImport("org.junit.Test").exists()) {
            type.getCompilationUnit().createImport("org.junit.Test", null, 0, null);
         }
         sb.append("@Test").append(type.getCompilationUnit().findRecommendedLineSeparator());
      }
      sb.append("public ");
      sb.append("void ");
      // The stub takes the name the finder derived for the new test method. It is public void with
      // no parameters, which matches what run accepts as a test method.
      sb.append(creationMethod.getElementName());
      sb.append("()");
      appendTestMethodBody(sb, type.getCompilationUnit());

      // The text is formatted as class body declarations at indentation level 0, using the file's
      // line separator and the project's formatter settings. Leading tabs and spaces are then
      // stripped before insertion.
      final String formattedContent = CodeFormatterUtil.format(CodeFormatter.K_CLASS_BODY_DECLARATIONS, sb.toString(),
            0, type.getCompilationUnit().findRecommendedLineSeparator(), type.getJavaProject());
      final String trimmedContent = Strings.trimLeadingTabsAndSpaces(formattedContent);
      // A null sibling appends the method at the end of the type. Force true lets it be created
      // even when a member with the same name already exists.
      final IMethod createdMethod = type.createMethod(trimmedContent, null, true, null);
      JavaUI.openInEditor(createdMethod);
   }

   private boolean isJUnit4(final IType type) throws JavaModelException {

      // JUnit 4 is assumed as soon as org.junit.Test is on the project's build path, whatever the
      // test class itself extends.
      if (type.getJavaProject().findType("org.junit.Test") != null) {
         return true;
      }
      return false;
   }

   private void appendTestMethodBody(final StringBuilder sb, final ICompilationUnit targetCu)
         throws JavaModelException {

      final String delimiter = targetCu.findRecommendedLineSeparator();
      sb.append('{').append(delimiter);
      // With no task tag, the comment is dropped and an empty line remains after the opening
      // brace.
      String todoTask = "";
      final String todoTaskTag = getTodoTaskTag(targetCu.getJavaProject());
      if (todoTaskTag != null) {
         todoTask = MessageFormat.format(
               new StringBuilder(" // ").append(todoTaskTag).append(" {0}").toString(),
               Messages.OpenPairMethodAction_Auto_generated_method_stub);
      }
      sb.append(todoTask).append(delimiter);
      // The not-yet-implemented message is placed inside a string literal passed to fail, so the
      // generated test fails when run.
      sb.append(MessageFormat.format("fail(\"{0}\");", Messages.OpenPairMethodAction_Not_yet_implemented)).append(
            delimiter);
      sb.append('}').append(delimiter);
   }

   private static String getTodoTaskTag(final IJavaProject project) {
      String markers = null;
      if (project == null) {
         markers = JavaCore.getOption(JavaCore.COMPILER_TASK_TAGS);
      } else {
         markers = project.getOption(JavaCore.COMPILER_TASK_TAGS, true);
      }
      if (markers != null && markers.length() > 0) {
         final int idx = markers.indexOf(',');
         if (idx == -1) {
            return markers;
         } else {
            return markers.substring(0, idx);
         }
      }
      return null;
   }

}
