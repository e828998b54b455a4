/*
 * Tests the project property page. Checking its box saves project-specific values in the project's
 * preference node, and the store the actions read then returns them for that project only.
 * Unchecking the box makes the project fall back to the workspace values.
 */
package dradabex.tddsupport.plugin.properties;

import static dradabex.tddsupport.plugin.TestWorkspace.button;
import static dradabex.tddsupport.plugin.TestWorkspace.createJavaProject;
import static dradabex.tddsupport.plugin.TestWorkspace.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.action.OpenPairClassAction;
import dradabex.tddsupport.plugin.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

public class TddSupportPropertyPageTest {

	/** The store the actions read for a project. */
	private static class StoreOf extends OpenPairClassAction {
		/**
		 * Exposes the store lookup the actions inherit, so the test reads values exactly as an
		 * action would.
		 */
		IPreferenceStore get(IProject project) {
			return getPreferenceStore(project);
		}
	}

	/**
	 * Builds the page for the project in a temporary shell, sets the box, types the test folder
	 * only when enabled, and presses OK. The shell is disposed even if an assertion fails.
	 */
	private static void okWithProjectSettings(IJavaProject project, boolean enabled, String testFolder) {
		Shell shell = new Shell(Display.getCurrent());
		try {
			TddSupportPropertyPage page = new TddSupportPropertyPage();
			page.init(PlatformUI.getWorkbench());
			page.setElement(project);
			page.createControl(shell);
			Text testFolderText = widgets(shell, Text.class).get(1);
			Button projectSetting = button(shell, Messages.TddSupportPropertyPage_ProjectSetting_Button);
			// the fields show the workspace's values, disabled, until the box is checked
			assertEquals(projectSetting.getSelection(), testFolderText.getEnabled());
			projectSetting.setSelection(enabled);
			// setSelection sends no event, so the listener that enables the fields is triggered by
			// hand.
			projectSetting.notifyListeners(SWT.Selection, new Event());
			assertEquals(enabled, testFolderText.getEnabled());
			if (enabled) {
				testFolderText.setText(testFolder);
			}
			assertTrue(page.performOk());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void projectSettingsApplyWhileTheBoxIsChecked() throws Exception {
		IJavaProject project = createJavaProject("properties", "src", "test");
		IJavaProject other = createJavaProject("otherproject", "src/main/java", "src/test/java");

		okWithProjectSettings(project, true, "/test");
		Preferences node = new ProjectScope(project.getProject()).getNode(Activator.PLUGIN_ID);
		assertTrue(node.getBoolean("enableProjectSpecificSetting", false));
		assertEquals("/test", node.get("testSrcFolder", null));
		assertEquals("/test", new StoreOf().get(project.getProject()).getString("testSrcFolder"));
		// Another project without settings of its own still gets the workspace default.
		assertEquals("/src/test/java", new StoreOf().get(other.getProject()).getString("testSrcFolder"));

		okWithProjectSettings(project, false, null);
		// With the box unchecked, the project reads the workspace default again.
		assertEquals("/src/test/java", new StoreOf().get(project.getProject()).getString("testSrcFolder"));
	}
}
