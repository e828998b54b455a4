/*
 * Registers the default preference values: project-specific settings off, the main and test source
 * folders, and one naming rule each for test classes and test methods, written in the placeholder
 * syntax that PairClassFinder and PairMethodFinder expand.
 */
package dradabex.tddsupport.plugin;

import dradabex.tddsupport.plugin.preferences.TddSupportPreferencePage;
import dradabex.tddsupport.plugin.properties.TddSupportPropertyPage;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class TddSupportPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		// getDefault returns null until the Activator's start has run.
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();

		// project specific
		preferenceStore.setDefault(TddSupportPropertyPage.PROPERTY_KEY_ENABLE_PROJECT_SPECIFIC_SETTING, false);
		
		// default
		preferenceStore.setDefault(TddSupportPreferencePage.PREFERENCE_KEY_JAVA_SOURCE_FOLDER, "/src/main/java");
		// A leading slash is needed because PairClassFinder.exists prepends the project name, so
		// "proj" gives proj/src/test/java, four segments.
		preferenceStore.setDefault(TddSupportPreferencePage.PREFERENCE_KEY_TEST_SOURCE_FOLDER, "/src/test/java");
		// NamingRules splits this value on commas, so several rules can be stored as one string;
		// with this rule, foo.Bar pairs with foo.BarTest.
		preferenceStore.setDefault(TddSupportPreferencePage.PREFERENCE_KEY_TEST_CLASS_NAMING_RULES,
				"${package}.${class}Test");
		// Since the rule does not start with ${method}, the name is capitalized: bar pairs with
		// testBar.
		preferenceStore.setDefault(TddSupportPreferencePage.PREFERENCE_KEY_TEST_METHOD_NAMING_RULES,
				"test${method}");
	}
}
