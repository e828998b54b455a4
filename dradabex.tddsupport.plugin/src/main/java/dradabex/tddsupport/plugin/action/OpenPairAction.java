/*
 * Base for the actions that jump between a class or method and its test counterpart. The workbench
 * passes selections to selectionChanged, which records the first selected Java element. Subclasses
 * resolve a target of type T through getTarget, first from the active editor and then from that
 * recorded element. The shared helpers read settings from the project or plug-in preference store
 * and choose one pair class from a candidate list. They also open the JDT new class or new JUnit
 * test case wizard, prefilled with the name, package and source folder of a class that does not
 * exist yet.
 */
package dradabex.tddsupport.plugin.action;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.nls.Messages;
import dradabex.tddsupport.plugin.properties.TddSupportPropertyPage;
import dradabex.tddsupport.plugin.widgets.ItemSelectionDialog;
import dradabex.tddsupport.plugin.widgets.PairClassLabelProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;

/**
 * Target-related action class.
 * 
 * @param <T>
 *            target type
 */
public abstract class OpenPairAction<T> implements IEditorActionDelegate, IObjectActionDelegate {

   /**
    * First element of the last structured selection when it is a Java element, otherwise null;
    * subclasses read it in getTargetFromView.
    */
   protected IJavaElement javaElement;

   /**
    * {@inheritDoc}
    */
   public void setActiveEditor(final IAction action, final IEditorPart targetEditor) {
   }

   /**
    * {@inheritDoc}
    */
   public void selectionChanged(final IAction action, final ISelection selection) {
      // Cleared first, so a later non-Java or text selection does not leave an older element
      // behind for getTargetFromView.
      this.javaElement = null;
      if (selection instanceof IStructuredSelection) {
         // When several elements are selected, only the first one counts.
         final Object element = ((IStructuredSelection) selection).getFirstElement();
         if (element instanceof IJavaElement) {
            this.javaElement = (IJavaElement) element;
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
   }

   /**
    * Gets target element.
    * 
    * @return target element. null is permitted.
    * @throws JavaModelException
    */
   protected T getTarget() throws JavaModelException {
      // The editor caret takes priority and the view selection is used only when the editor yields
      // nothing, so the result is null only when both are null.
      T target = getTargetFromEditor();
      if (target == null) {
         target = getTargetFromView();
      }

      return target;
   }

   /**
    * Gets target element from editor view.
    * 
    * @return target element. null is permitted.
    * @throws JavaModelException
    */
   protected abstract T getTargetFromEditor() throws JavaModelException;

   /**
    * Gets target element from the current selection.
    * 
    * @return target element. null is permitted.
    */
   protected abstract T getTargetFromView();

   /**
    * Gets project specific preference store if setting.
    * 
    * @param project
    *            project
    * @return project specific preference store, or plug-in default one
    */
   protected IPreferenceStore getPreferenceStore(final IProject project) {
      final ProjectScope projectScope = new ProjectScope(project);
      final String pluginId = Activator.getDefault().getPluginId();
      // The project-scoped store is consulted only for its enable flag. An unset flag reads as
      // false, which selects the plug-in wide store instead.
      IPreferenceStore preferenceStore = new ScopedPreferenceStore(projectScope, pluginId);
      if (!preferenceStore.getBoolean(TddSupportPropertyPage.PROPERTY_KEY_ENABLE_PROJECT_SPECIFIC_SETTING)) {
         preferenceStore = Activator.getDefault().getPreferenceStore();
      }

      return preferenceStore;
   }

   /**
    * Opens new class creation wizard.
    * 
    * @param creationClass
    *            target class
    * @throws CoreException
    */
   protected void openNewClassCreationWizard(final IType creationClass) throws CoreException {
      final IWorkbench workbench = PlatformUI.getWorkbench();
      // The wizard is looked up by its registered id in the workbench's new-wizard registry.
      final IWorkbenchWizard wizard = createWizard("org.eclipse.jdt.ui.wizards.NewClassCreationWizard");
      wizard.init(workbench, null);
      final Shell parent = workbench.getActiveWorkbenchWindow().getShell();
      final WizardDialog dialog = new WizardDialog(parent, wizard);
      // The dialog is created before the reflective setters below write into the wizard's page.
      dialog.create();

      try {
         // The wizard keeps its page in a non-public field named fPage, so both the field and the
         // page's setters are reached by reflection. Each setter gets true as its second argument.
         final Field pageField = wizard.getClass().getDeclaredField("fPage");
         pageField.setAccessible(true);
         Object page = pageField.get(wizard);
         final Method setTypeNameMethod = page.getClass().getMethod("setTypeName", String.class, boolean.class);
         setTypeNameMethod.setAccessible(true);
         setTypeNameMethod.invoke(page, creationClass.getElementName(), Boolean.TRUE);
         final Method setPackageFragmentMethod = page.getClass().getMethod("setPackageFragment",
               IPackageFragment.class, boolean.class);
         setPackageFragmentMethod.setAccessible(true);
         setPackageFragmentMethod.invoke(page, creationClass.getPackageFragment(), Boolean.TRUE);
         final Method setPackageFragmentRootMethod = page.getClass().getMethod("setPackageFragmentRoot",
               IPackageFragmentRoot.class, boolean.class);
         setPackageFragmentRootMethod.setAccessible(true);
         setPackageFragmentRootMethod.invoke(page, creationClass.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT),
               Boolean.TRUE);
      } catch (final Exception e) {
         // A reflection failure, such as a missing field or method, is only logged as a warning.
         // The dialog still opens, just without the prefilled values.
         Activator.getDefault().logWarning(Messages.OpenPairClassAction_Fail_Setting, e);
      }
      dialog.open();
   }

   /**
    * Opens new test class creation wizard.
    * 
    * @param creationClass
    *            target class
    * @param target
    *            target class
    * @throws CoreException
    */
   protected void openNewTestClassCreationWizard(final IType creationClass, final IType target) throws CoreException {
      final IWorkbench workbench = PlatformUI.getWorkbench();
      final IWorkbenchWizard wizard = createWizard("org.eclipse.jdt.junit.wizards.NewTestCaseCreationWizard");
      wizard.init(workbench, null);
      final Shell parent = workbench.getActiveWorkbenchWindow().getShell();
      final WizardDialog dialog = new WizardDialog(parent, wizard);
      dialog.create();

      try {
         // Same reflective prefill as openNewClassCreationWizard, except that the JUnit wizard
         // holds its first page in fPage1.
         final Field pageField = wizard.getClass().getDeclaredField("fPage1");
         pageField.setAccessible(true);
         final Object page = pageField.get(wizard);
         final Method setTypeNameMethod = page.getClass().getMethod("setTypeName", String.class, boolean.class);
         setTypeNameMethod.setAccessible(true);
         setTypeNameMethod.invoke(page, creationClass.getElementName(), Boolean.TRUE);
         final Method setPackageFragmentMethod = page.getClass().getMethod("setPackageFragment",
               IPackageFragment.class, boolean.class);
         setPackageFragmentMethod.setAccessible(true);
         setPackageFragmentMethod.invoke(page, creationClass.getPackageFragment(), Boolean.TRUE);
         final Method setPackageFragmentRootMethod = page.getClass().getMethod("setPackageFragmentRoot",
               IPackageFragmentRoot.class, boolean.class);
         setPackageFragmentRootMethod.setAccessible(true);
         setPackageFragmentRootMethod.invoke(page, creationClass.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT),
               Boolean.TRUE);
      } catch (final Exception e) {
         Activator.getDefault().logWarning(Messages.OpenPairClassAction_Fail_Setting, e);
      }
      dialog.open();
   }

   /**
    * Resolves a wizard by id through the workbench's new-wizard registry and creates a fresh
    * instance, so each call gets its own wizard.
    */
   private static IWorkbenchWizard createWizard(final String id) throws CoreException {
      final IWorkbench wb = PlatformUI.getWorkbench();
      final IWizardRegistry reg = wb.getNewWizardRegistry();
      final IWizardDescriptor desc = reg.findWizard(id);
      return desc.createWizard();
   }

   /**
    * Selects pair class whether opens one pair class or shows selection dialog.
    * 
    * @param action
    *            action
    * @param pairClassList
    *            pair class list
    * @return a selection pair class
    */
   protected IType selectPairClass(final IAction action, final List<IType> pairClassList) {
      IType selection = null;
      // The list must not be empty, and both callers check isEmpty first. A single candidate is
      // returned without a dialog. With two or more, the user picks one and the dialog's result is
      // returned; callers stop when it is null.
      if (pairClassList.size() > 1) {
         final ItemSelectionDialog dialog = new ItemSelectionDialog(Activator.getDefault().getShell(), action
               .getText(), action.getActionDefinitionId(), pairClassList, new PairClassLabelProvider());
         selection = (IType) dialog.open();
      } else {
         selection = pairClassList.get(0);
      }
      return selection;
   }

}
