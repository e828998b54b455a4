/*
 * Checks, inside a running workbench, that the plug-in's bundle is active under its own id and
 * that its preference store starts with the initializer's defaults for the project-specific
 * switch, both source folders and both naming rules.
 */
package dradabex.tddsupport.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {

	@Test
	public void bundleIsActiveInTheWorkbenchWithTheInitializersDefaults() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());
		assertEquals(Activator.PLUGIN_ID, Activator.getDefault().getPluginId());

		// The getDefault methods read only the initializer's values, so values that a user or
		// another test stored do not change these results.
		assertFalse(store.getDefaultBoolean("enableProjectSpecificSetting"));
		assertEquals("/src/main/java", store.getDefaultString("javaSrcFolder"));
		assertEquals("/src/test/java", store.getDefaultString("testSrcFolder"));
		assertEquals("${package}.${class}Test", store.getDefaultString("testClassNamingRules"));
		assertEquals("test${method}", store.getDefaultString("testMethodNamingRules"));
	}
}
