package dradabex.tddsupport.plugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class TddSupportPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		// This needs the Activator started, because getDefault returns null otherwise.
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();

		// project specific
		preferenceStore.setDefault("enableProjectSpecificSetting", false);
		
		// default
		preferenceStore.setDefault("javaSrcFolder", "/src/main/java");
		// Folders start with "/" because they are appended directly to the project name or path.
		// Rules are single comma-separated strings read by NamingRules.
		preferenceStore.setDefault("testSrcFolder", "/src/test/java");
		preferenceStore.setDefault("testClassNamingRules",
				"${package}.${class}Test");
		preferenceStore.setDefault("testMethodNamingRules",
				"test${method}");
	}
}
