/*
 * Tests the workspace preference page and the naming-rule input dialogs. It covers editing and
 * reordering values, storing them on OK, restoring defaults, keeping rule order through the
 * comma-separated stored value, and the validator messages. The store keys are reset after each
 * test.
 */
package dradabex.tddsupport.plugin.preferences;

import static dradabex.tddsupport.plugin.TestWorkspace.button;
import static dradabex.tddsupport.plugin.TestWorkspace.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.NamingRules;
import dradabex.tddsupport.plugin.nls.Messages;
import dradabex.tddsupport.plugin.widgets.TestClassNamingRuleInputDialog;
import dradabex.tddsupport.plugin.widgets.TestMethodNamingRuleInputDialog;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class TddSupportPreferencePageTest {

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	private final Shell shell = new Shell(Display.getCurrent());

	@AfterEach
	public void restore() {
		shell.dispose();
		// Every key a test here may write is put back to its default, so later tests, including
		// those in other classes, see the initializer's values.
		for (String key : new String[] { "javaSrcFolder", "testSrcFolder", "testClassNamingRules", "testMethodNamingRules" }) {
			store.setToDefault(key);
		}
	}

	@Test
	public void okStoresTheEditedValuesAndRestoreDefaultsBringsBackTheInitializers() {
		// Two class rules are stored before the page is built, so the page starts with two rows
		// that can be reordered.
		store.setValue("testClassNamingRules", "${package}.${class}Test,${package}.Test${class}");
		TddSupportPreferencePage page = new TddSupportPreferencePage();
		page.init(PlatformUI.getWorkbench());
		page.createControl(shell);
		List<Text> texts = widgets(shell, Text.class);
		// Widgets are found in creation order: the second text shows the test source folder and
		// the first table holds the class rules.
		Table classRules = widgets(shell, Table.class).get(0);
		assertEquals("/src/test/java", texts.get(1).getText());
		assertEquals(2, classRules.getItemCount());

		texts.get(1).setText("/test");
		classRules.setSelection(1);
		// Setting a selection in code sends no event, so one is sent by hand to let the page
		// update its move buttons.
		classRules.notifyListeners(SWT.Selection, new Event());
		Button moveUp = button(shell, Messages.TddSupportPreferencePage_MoveUp_Button);
		assertTrue(moveUp.getEnabled());
		assertFalse(button(shell, Messages.TddSupportPreferencePage_MoveDown_Button).getEnabled());
		moveUp.notifyListeners(SWT.Selection, new Event());
		assertTrue(page.performOk());
		assertEquals("/test", store.getString("testSrcFolder"));
		assertEquals("${package}.Test${class},${package}.${class}Test", store.getString("testClassNamingRules"));

		// Defaults refill the page's fields, and the following OK writes them back to the store.
		page.performDefaults();
		assertEquals("/src/test/java", texts.get(1).getText());
		assertEquals(1, classRules.getItemCount());
		page.performOk();
		assertEquals("/src/test/java", store.getString("testSrcFolder"));
		assertEquals("${package}.${class}Test", store.getString("testClassNamingRules"));
	}

	@Test
	public void namingRulesKeepTheirOrderThroughTheStoredValue() {
		NamingRules rules = new NamingRules("a,b,c");
		rules.remove(1);
		rules.add(0, "x");
		rules.set(2, "y");
		// Trace: a,b,c without index 1 is a,c; adding x at 0 gives x,a,c; setting index 2 gives
		// x,a,y.
		assertEquals("x,a,y", rules.toStoreValue());
		assertEquals(3, new NamingRules(rules.toStoreValue()).size());
		// The rule at the given index is skipped. a sits at index 1, so skipping 0 still finds it
		// and skipping 1 does not.
		assertTrue(rules.containIgnoreOwn("a", 0));
		assertFalse(rules.containIgnoreOwn("a", 1));
	}

	/** Opens a dialog without blocking and gives the validator's message for each input. */
	private static String validate(InputDialog dialog, String input) {
		// Without this, open would block in its own event loop until the dialog closed.
		dialog.setBlockOnOpen(false);
		if (dialog.getShell() == null) {
			dialog.open();
		}
		List<Text> texts = widgets(dialog.getShell(), Text.class);
		texts.get(0).setText(input);
		// the last text of an input dialog shows the validator's message
		String message = texts.get(texts.size() - 1).getText();
		// A blank message counts as no error, so valid input yields null.
		return message.trim().isEmpty() ? null : message;
	}

	@Test
	public void classRuleDialogRefusesEmptyInvalidAndDuplicateRules() {
		NamingRules rules = new NamingRules("${package}.${class}Test");
		// With index -1 no rule is skipped, so the existing rule is reported as already existing.
		InputDialog add = new TestClassNamingRuleInputDialog(shell, rules, -1);
		assertEquals(Messages.TestClassNamingRuleValidator_Required, validate(add, " "));
		assertEquals(Messages.TestClassNamingRuleValidator_Invalid, validate(add, "a..${class}"));
		assertEquals(Messages.TestClassNamingRuleValidator_Invalid, validate(add, "${package}.${class}Test "));
		assertEquals(Messages.TestClassNamingRuleValidator_Invalid, validate(add, "${package}.1${class}"));
		assertEquals(Messages.TestClassNamingRuleValidator_Already_Exist, validate(add, "${package}.${class}Test"));
		assertNull(validate(add, "${package}.Test${class}"));
		add.close();

		InputDialog edit = new TestClassNamingRuleInputDialog(shell, "${package}.${class}Test", rules, 0);
		// Editing rule 0 to its own text is accepted, because that rule is skipped in the
		// duplicate check.
		assertNull(validate(edit, "${package}.${class}Test"));
		edit.close();
	}

	@Test
	public void methodRuleDialogRefusesEmptyInvalidAndDuplicateRules() {
		NamingRules rules = new NamingRules("test${method}");
		InputDialog add = new TestMethodNamingRuleInputDialog(shell, rules, -1);
		assertEquals(Messages.TestMethodNamingRuleValidator_Required, validate(add, ""));
		// ${any} directly after ${method} gets its own message, since a separator such as the
		// underscore below must come between them.
		assertEquals(Messages.TestMethodNamingRuleValidator_Separator_Required, validate(add, "test${method}${any}"));
		assertEquals(Messages.TestMethodNamingRuleValidator_Invalid, validate(add, "test ${method}"));
		assertEquals(Messages.TestMethodNamingRuleValidator_Already_Exist, validate(add, "test${method}"));
		assertNull(validate(add, "test${method}_${any}"));
		add.close();
	}
}
