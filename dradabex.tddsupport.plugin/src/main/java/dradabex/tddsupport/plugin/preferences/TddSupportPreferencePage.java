/*
 * Provides an Eclipse workbench preference page for two source folder paths and two ordered lists
 * of naming rules, one for test classes and one for test methods. init binds the plug-in's
 * preference store, and createContents builds the widgets. It then loads the stored strings into
 * the text fields and into two NamingRules objects, which become the inputs of two table viewers.
 * Inner listener classes edit those NamingRules objects in place and then refresh the matching
 * table and its button states. Nothing reaches the store until performOk writes the fields and
 * lists back, while performDefaults swaps in lists built from the store's default strings.
 */
package dradabex.tddsupport.plugin.preferences;

import java.util.Arrays;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.NamingRules;
import dradabex.tddsupport.plugin.nls.Messages;
import dradabex.tddsupport.plugin.widgets.SourceFolderTreeSelectionDialog;
import dradabex.tddsupport.plugin.widgets.TestClassNamingRuleInputDialog;
import dradabex.tddsupport.plugin.widgets.TestMethodNamingRuleInputDialog;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TddSupportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Identifier of this page, for code that needs to refer to or open it.
	 */
	public static final String PREFERENCE_PAGE_ID = "dradabex.tddsupport.plugin.page.TddSupportPreferencePage";

	/**
	 * Store key for the main source folder path, read in load, written in performOk and reset in
	 * performDefaults.
	 */
	public static final String PREFERENCE_KEY_JAVA_SOURCE_FOLDER = "javaSrcFolder";

	/**
	 * Store key for the test source folder path, handled the same way as the main source folder
	 * key.
	 */
	public static final String PREFERENCE_KEY_TEST_SOURCE_FOLDER = "testSrcFolder";

	/**
	 * Store key whose string value is parsed by the NamingRules constructor and written back
	 * through toStoreValue.
	 */
	public static final String PREFERENCE_KEY_TEST_CLASS_NAMING_RULES = "testClassNamingRules";

	/**
	 * Store key for the test method rules, kept in the same string form as the test class rules.
	 */
	public static final String PREFERENCE_KEY_TEST_METHOD_NAMING_RULES = "testMethodNamingRules";

	/**
	 * Browse buttons are enabled only if this is non-null when the widgets are built, because each
	 * browse dialog is created with it; nothing in this class assigns it, and being protected it
	 * can be set from outside this class.
	 */
	protected IJavaProject javaProject;

	/**
	 * Working copy of the test class rules that the table shows and the buttons edit; load and
	 * performDefaults replace it with a new instance, so the viewer input must be reset whenever
	 * it is replaced.
	 */
	private NamingRules testClassNamingRulesList;

	/**
	 * Working copy of the test method rules, replaced and rebound to its viewer the same way as
	 * the test class list.
	 */
	private NamingRules testMethodNamingRulesList;

	private Label javaSrcFolderLabel;

	private Text javaSrcFolderText;

	private Button javaSrcFolderButton;

	private Label testSrcFolderLabel;

	private Text testSrcFolderText;

	private Button testSrcFolderButton;

	private Label testClassNamingRulesLabel;

	private TableViewer testClassNamingRulesTableViewer;

	private Button addTestClassNamingRuleButton;

	private Button removeTestClassNamingRuleButton;

	private Button editTestClassNamingRuleButton;

	private Button moveUpTestClassNamingRuleButton;

	private Button moveDownTestClassNamingRuleButton;

	private Label testMethodNamingRulesLabel;

	private TableViewer testMethodNamingRulesTableViewer;

	private Button addTestMethodNamingRuleButton;

	private Button removeTestMethodNamingRuleButton;

	private Button editTestMethodNamingRuleButton;

	private Button moveUpTestMethodNamingRuleButton;

	private Button moveDownTestMethodNamingRuleButton;

	/**
	 * Runs before createContents, so the store set here is the one that load reads from and that
	 * performOk writes to.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * Builds the three sections top to bottom in a single-column grid, and only then loads values,
	 * because load writes into the text fields and viewers and would fail if they did not exist
	 * yet.
	 */
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		composite.setLayout(layout);

		createResourceContent(composite);
		createTestClassNameRulesContent(composite);
		createTestMethodNameRulesContent(composite);

		// Loading sets fresh viewer inputs, and updatePage then computes the initial button states
		// from the loaded item counts.
		load(getPreferenceStore());
		updatePage();

		return composite;
	}

	/**
	 * Uses a three-column grid so each row holds a label, a stretching text field and a browse
	 * button, giving one row for each of the two folders.
	 */
	private void createResourceContent(Composite parent) {

		Composite resourceComposite = new Composite(parent, SWT.NULL);
		resourceComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		resourceComposite.setLayout(layout);

		javaSrcFolderLabel = new Label(resourceComposite, SWT.NONE);
		javaSrcFolderLabel.setText(Messages.TddSupportPreferencePage_JavaSourceFolder_Label);

		javaSrcFolderText = new Text(resourceComposite, SWT.BORDER);
		javaSrcFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// SWT.NO_FOCUS keeps the browse button from taking keyboard focus when clicked.
		javaSrcFolderButton = new Button(resourceComposite, SWT.NO_FOCUS);
		javaSrcFolderButton.setText(Messages.TddSupportPreferencePage_Browse_Button);
		javaSrcFolderButton.addSelectionListener(new BrowseJavaSourceFolderButtonAdapter());
		javaSrcFolderButton.setEnabled(javaProject != null);

		testSrcFolderLabel = new Label(resourceComposite, SWT.NONE);
		testSrcFolderLabel.setText(Messages.TddSupportPreferencePage_TestSourceFolder_Label);

		testSrcFolderText = new Text(resourceComposite, SWT.BORDER);
		testSrcFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		testSrcFolderButton = new Button(resourceComposite, SWT.NO_FOCUS);
		testSrcFolderButton.setText(Messages.TddSupportPreferencePage_Browse_Button);
		testSrcFolderButton.addSelectionListener(new BrowseTestSourceFolderButtonAdapter());
		testSrcFolderButton.setEnabled(javaProject != null);
	}

	/**
	 * Lays out the table beside a vertical button column in a two-column grid, with the caption
	 * label spanning both columns above them.
	 */
	private void createTestClassNameRulesContent(Composite parent) {

		Composite testClassNamingRulesComposite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		testClassNamingRulesComposite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		testClassNamingRulesComposite.setLayoutData(gd);

		testClassNamingRulesLabel = new Label(testClassNamingRulesComposite, SWT.NONE);
		testClassNamingRulesLabel.setText(Messages.TddSupportPreferencePage_TestClassNamingRules_Label);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		testClassNamingRulesLabel.setLayoutData(gd);

		// SWT.MULTI allows several rows to be selected so Remove can delete them together, while
		// edit and move act only on a single selection.
		testClassNamingRulesTableViewer = new TableViewer(testClassNamingRulesComposite, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		testClassNamingRulesTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		testClassNamingRulesTableViewer.getTable().setLinesVisible(true);
		// The one ColumnWeightData of 100 gives the single column the whole table width; the
		// TableColumn created below is the column that this layout sizes.
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(100));
		testClassNamingRulesTableViewer.getTable().setLayout(tableLayout);
		new TableColumn(testClassNamingRulesTableViewer.getTable(), SWT.NONE);
		// The default LabelProvider displays each element's toString, so every row shows its rule
		// string as it is.
		testClassNamingRulesTableViewer.setLabelProvider(new NamingRulesLabelProvider());
		testClassNamingRulesTableViewer.setContentProvider(new NamingRulesContentProvider());
		testClassNamingRulesTableViewer.addSelectionChangedListener(new TestClassNamingRuleListSelectionChangedListener());
		testClassNamingRulesTableViewer.addDoubleClickListener(new TestClassNamingRuleDblClickListener());

		Composite namingRulesButtonComposite = new Composite(testClassNamingRulesComposite, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		namingRulesButtonComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_VERTICAL);
		namingRulesButtonComposite.setLayoutData(gd);

		// Add stays enabled, while the other buttons start disabled because nothing is selected
		// yet; updateTestClassNamingRulesButtons then sets their real states.
		addTestClassNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		addTestClassNamingRuleButton.setText(Messages.TddSupportPreferencePage_Add_Button);
		addTestClassNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addTestClassNamingRuleButton.addSelectionListener(new AddTestClassNamingRuleButtonAdapter());

		removeTestClassNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		removeTestClassNamingRuleButton.setText(Messages.TddSupportPreferencePage_Remove_Button);
		removeTestClassNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeTestClassNamingRuleButton.setEnabled(false);
		removeTestClassNamingRuleButton.addSelectionListener(new RemoveTestClassNamingRulesButtonAdapter());

		editTestClassNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		editTestClassNamingRuleButton.setText(Messages.TddSupportPreferencePage_Edit_Button);
		editTestClassNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editTestClassNamingRuleButton.setEnabled(false);
		editTestClassNamingRuleButton.addSelectionListener(new EditTestClassNamingRuleButtonAdapter());

		moveUpTestClassNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		moveUpTestClassNamingRuleButton.setText(Messages.TddSupportPreferencePage_MoveUp_Button);
		moveUpTestClassNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveUpTestClassNamingRuleButton.setEnabled(false);
		moveUpTestClassNamingRuleButton.addSelectionListener(new MoveUpTestClassNamingRuleButtonAdapter());

		moveDownTestClassNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		moveDownTestClassNamingRuleButton.setText(Messages.TddSupportPreferencePage_MoveDown_Button);
		moveDownTestClassNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveDownTestClassNamingRuleButton.setEnabled(false);
		moveDownTestClassNamingRuleButton.addSelectionListener(new MoveDownTestClassNamingRuleButtonAdapter());
	}

	/**
	 * Builds the same table-plus-buttons layout as the test class section, with listeners bound to
	 * the test method list and viewer.
	 */
	private void createTestMethodNameRulesContent(Composite parent) {

		Composite testMethodNamingRulesComposite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		testMethodNamingRulesComposite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		testMethodNamingRulesComposite.setLayoutData(gd);

		testMethodNamingRulesLabel = new Label(testMethodNamingRulesComposite, SWT.NONE);
		testMethodNamingRulesLabel.setText(Messages.TddSupportPreferencePage_TestMethodNamingRules_Label);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		testMethodNamingRulesLabel.setLayoutData(gd);

		testMethodNamingRulesTableViewer = new TableViewer(testMethodNamingRulesComposite, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		testMethodNamingRulesTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		testMethodNamingRulesTableViewer.getTable().setLinesVisible(true);
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(100));
		testMethodNamingRulesTableViewer.getTable().setLayout(tableLayout);
		new TableColumn(testMethodNamingRulesTableViewer.getTable(), SWT.NONE);
		testMethodNamingRulesTableViewer.setLabelProvider(new NamingRulesLabelProvider());
		testMethodNamingRulesTableViewer.setContentProvider(new NamingRulesContentProvider());
		testMethodNamingRulesTableViewer
				.addSelectionChangedListener(new TestMethodNamingRuleListSelectionChangedListener());
		testMethodNamingRulesTableViewer.addDoubleClickListener(new TestMethodNamingRuleDblClickListener());

		final Composite namingRulesButtonComposite = new Composite(testMethodNamingRulesComposite, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		namingRulesButtonComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_VERTICAL);
		namingRulesButtonComposite.setLayoutData(gd);

		// As in the class section, Add starts enabled and the selection-dependent buttons start
		// disabled until the first update.
		addTestMethodNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		addTestMethodNamingRuleButton.setText(Messages.TddSupportPreferencePage_Add_Button);
		addTestMethodNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addTestMethodNamingRuleButton.addSelectionListener(new AddTestMethodNamingRuleButtonAdapter());

		removeTestMethodNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		removeTestMethodNamingRuleButton.setText(Messages.TddSupportPreferencePage_Remove_Button);
		removeTestMethodNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeTestMethodNamingRuleButton.setEnabled(false);
		removeTestMethodNamingRuleButton.addSelectionListener(new RemoveTestMethodNamingRulesButtonAdapter());

		editTestMethodNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		editTestMethodNamingRuleButton.setText(Messages.TddSupportPreferencePage_Edit_Button);
		editTestMethodNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editTestMethodNamingRuleButton.setEnabled(false);
		editTestMethodNamingRuleButton.addSelectionListener(new EditTestMethodNamingRuleButtonAdapter());

		moveUpTestMethodNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		moveUpTestMethodNamingRuleButton.setText(Messages.TddSupportPreferencePage_MoveUp_Button);
		moveUpTestMethodNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveUpTestMethodNamingRuleButton.setEnabled(false);
		moveUpTestMethodNamingRuleButton.addSelectionListener(new MoveUpTestMethodNamingRuleButtonAdapter());

		moveDownTestMethodNamingRuleButton = new Button(namingRulesButtonComposite, SWT.PUSH);
		moveDownTestMethodNamingRuleButton.setText(Messages.TddSupportPreferencePage_MoveDown_Button);
		moveDownTestMethodNamingRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveDownTestMethodNamingRuleButton.setEnabled(false);
		moveDownTestMethodNamingRuleButton.addSelectionListener(new MoveDownTestMethodNamingRuleButtonAdapter());
	}

	/**
	 * Enables or disables the whole page; the rule buttons are not set directly because their
	 * state also depends on the table selection.
	 */
	protected void setEnabled(boolean enabled) {

		javaSrcFolderLabel.setEnabled(enabled);
		javaSrcFolderText.setEnabled(enabled);
		javaSrcFolderButton.setEnabled(enabled);
		testSrcFolderLabel.setEnabled(enabled);
		testSrcFolderText.setEnabled(enabled);
		testSrcFolderButton.setEnabled(enabled);

		testClassNamingRulesLabel.setEnabled(enabled);
		testClassNamingRulesTableViewer.getTable().setEnabled(enabled);
		testMethodNamingRulesLabel.setEnabled(enabled);
		testMethodNamingRulesTableViewer.getTable().setEnabled(enabled);

		// updatePage runs first and recomputes each button from the current selection, which also
		// sets Add to enabled; the AND lines below then switch everything off when enabled is
		// false. Running them in the other order would let updatePage turn buttons back on on a
		// disabled page.
		updatePage();

		addTestClassNamingRuleButton.setEnabled(addTestClassNamingRuleButton.getEnabled() && enabled);
		removeTestClassNamingRuleButton.setEnabled(removeTestClassNamingRuleButton.getEnabled() && enabled);
		editTestClassNamingRuleButton.setEnabled(editTestClassNamingRuleButton.getEnabled() && enabled);
		moveUpTestClassNamingRuleButton.setEnabled(moveUpTestClassNamingRuleButton.getEnabled() && enabled);
		moveDownTestClassNamingRuleButton.setEnabled(moveDownTestClassNamingRuleButton.getEnabled() && enabled);

		addTestMethodNamingRuleButton.setEnabled(addTestMethodNamingRuleButton.getEnabled() && enabled);
		removeTestMethodNamingRuleButton.setEnabled(removeTestMethodNamingRuleButton.getEnabled() && enabled);
		editTestMethodNamingRuleButton.setEnabled(editTestMethodNamingRuleButton.getEnabled() && enabled);
		moveUpTestMethodNamingRuleButton.setEnabled(moveUpTestMethodNamingRuleButton.getEnabled() && enabled);
		moveDownTestMethodNamingRuleButton.setEnabled(moveDownTestMethodNamingRuleButton.getEnabled() && enabled);
	}

	/**
	 * Refreshes both tables and their buttons; called after load, after defaults and from
	 * setEnabled.
	 */
	protected void updatePage() {
		updateTestClassNamingRules();
		updateTestMethodNamingRules();
	}

	/**
	 * Refreshes before the buttons are updated, because the button rules read the table's item
	 * count and selection, and both can change when the list is edited.
	 */
	private void updateTestClassNamingRules() {
		testClassNamingRulesTableViewer.refresh();
		updateTestClassNamingRulesButtons();
	}

	private void updateTestMethodNamingRules() {
		testMethodNamingRulesTableViewer.refresh();
		updateTestMethodNamingRulesButtons();
	}

	/**
	 * Derives every button state from the current selection and the number of rows, so calling it
	 * again after any change keeps the buttons consistent.
	 */
	private void updateTestClassNamingRulesButtons() {

		addTestClassNamingRuleButton.setEnabled(true);

		IStructuredSelection selection = (IStructuredSelection) testClassNamingRulesTableViewer.getSelection();
		// Edit needs exactly one selected row, since the dialog edits a single rule.
		editTestClassNamingRuleButton.setEnabled(selection.size() == 1);

		int itemCount = testClassNamingRulesTableViewer.getTable().getItemCount();
		// Remove is allowed only if at least one row would be left: with 3 rows, selecting 2
		// enables it and leaves 1, while selecting all 3 disables it, and with a single row it is
		// never enabled, so the list cannot be emptied through this page.
		removeTestClassNamingRuleButton.setEnabled(!selection.isEmpty() && itemCount > 1
				&& selection.size() != itemCount);

		// getSelectionIndex gives the first selected index, or -1 when nothing is selected; the
		// size check below makes it meaningful only for a single selection.
		int index = testClassNamingRulesTableViewer.getTable().getSelectionIndex();
		// With 3 rows, index 0 disables Move Up and index 2, equal to itemCount - 1, disables Move
		// Down, so a move never goes past either end of the list.
		moveUpTestClassNamingRuleButton.setEnabled(selection.size() == 1 && itemCount > 1 && index > 0);
		moveDownTestClassNamingRuleButton.setEnabled(selection.size() == 1 && itemCount > 1 && index < itemCount - 1);
	}

	/**
	 * Applies the same enablement rules as the test class buttons to the test method table.
	 */
	private void updateTestMethodNamingRulesButtons() {

		addTestMethodNamingRuleButton.setEnabled(true);

		IStructuredSelection selection = (IStructuredSelection) testMethodNamingRulesTableViewer.getSelection();
		editTestMethodNamingRuleButton.setEnabled(selection.size() == 1);

		int itemCount = testMethodNamingRulesTableViewer.getTable().getItemCount();
		// As with class rules, Remove is enabled only when at least one test method rule would
		// remain after the removal.
		removeTestMethodNamingRuleButton.setEnabled(!selection.isEmpty() && itemCount > 1
				&& selection.size() != itemCount);

		int index = testMethodNamingRulesTableViewer.getTable().getSelectionIndex();
		// Move Up needs a row above the single selection, and Move Down needs a row below it.
		moveUpTestMethodNamingRuleButton.setEnabled(selection.size() == 1 && itemCount > 1 && index > 0);
		moveDownTestMethodNamingRuleButton.setEnabled(selection.size() == 1 && itemCount > 1 && index < itemCount - 1);
	}

	/**
	 * Copies the stored strings into the fields and builds new rule lists from the stored rule
	 * strings, then binds those lists as viewer inputs; it does not refresh the buttons, so
	 * callers follow it with updatePage.
	 */
	protected void load(IPreferenceStore preferenceStore) {

		javaSrcFolderText.setText(preferenceStore.getString(PREFERENCE_KEY_JAVA_SOURCE_FOLDER));
		testSrcFolderText.setText(preferenceStore.getString(PREFERENCE_KEY_TEST_SOURCE_FOLDER));

		testClassNamingRulesList = new NamingRules(
				preferenceStore.getString(PREFERENCE_KEY_TEST_CLASS_NAMING_RULES));
		testMethodNamingRulesList = new NamingRules(
				preferenceStore.getString(PREFERENCE_KEY_TEST_METHOD_NAMING_RULES));
		testClassNamingRulesTableViewer.setInput(testClassNamingRulesList);
		testMethodNamingRulesTableViewer.setInput(testMethodNamingRulesList);
	}

	/**
	 * Writes the current field text and the serialized rule lists under the same keys that load
	 * reads, and returns true so the page accepts the OK.
	 */
	@Override
	public boolean performOk() {

		getPreferenceStore().setValue(PREFERENCE_KEY_JAVA_SOURCE_FOLDER, javaSrcFolderText.getText());
		getPreferenceStore().setValue(PREFERENCE_KEY_TEST_SOURCE_FOLDER, testSrcFolderText.getText());

		getPreferenceStore().setValue(PREFERENCE_KEY_TEST_CLASS_NAMING_RULES,
				testClassNamingRulesList.toStoreValue());
		getPreferenceStore().setValue(PREFERENCE_KEY_TEST_METHOD_NAMING_RULES,
				testMethodNamingRulesList.toStoreValue());

		return true;
	}

	/**
	 * Shows the store's default values without writing them anywhere; they are saved only if
	 * performOk runs afterwards.
	 */
	@Override
	protected void performDefaults() {

		javaSrcFolderText.setText(getPreferenceStore().getDefaultString(PREFERENCE_KEY_JAVA_SOURCE_FOLDER));
		testSrcFolderText.setText(getPreferenceStore().getDefaultString(PREFERENCE_KEY_TEST_SOURCE_FOLDER));

		// A new NamingRules instance replaces the old one, so setInput is called again to point
		// the viewer at the list that the buttons will now edit.
		testClassNamingRulesList = new NamingRules(getPreferenceStore().getDefaultString(
				PREFERENCE_KEY_TEST_CLASS_NAMING_RULES));
		testClassNamingRulesTableViewer.setInput(testClassNamingRulesList);

		testMethodNamingRulesList = new NamingRules(getPreferenceStore().getDefaultString(
				PREFERENCE_KEY_TEST_METHOD_NAMING_RULES));
		testMethodNamingRulesTableViewer.setInput(testMethodNamingRulesList);

		// Refreshes both tables from their new inputs and recomputes the buttons for the new item
		// counts.
		updatePage();
	}

	/**
	 * Adds nothing to LabelProvider, whose default toString text is what the rule tables show.
	 */
	private class NamingRulesLabelProvider extends LabelProvider {
	}

	/**
	 * Supplies rows by casting the viewer input to NamingRules and returning its array form; load
	 * and performDefaults set only NamingRules objects as input.
	 */
	private class NamingRulesContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return ((NamingRules) inputElement).toArray();
		}

		/**
		 * Holds no resources and keeps no reference to the input, so dispose and inputChanged have
		 * nothing to do.
		 */
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Opens a source folder chooser for the project and copies the chosen folder into the main
	 * source field only when the dialog closes with OK; a cancel leaves the field as it was.
	 */
	private class BrowseJavaSourceFolderButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			final SourceFolderTreeSelectionDialog dialog = new SourceFolderTreeSelectionDialog(getShell(),
					javaProject);
			dialog.setTitle(Messages.SourceFolderTreeSelectionDialog_Title_Java);
			dialog.setMessage(Messages.SourceFolderTreeSelectionDialog_Message_Java);

			if (dialog.open() == IDialogConstants.OK_ID) {
				javaSrcFolderText.setText(dialog.getSelectedSourceFolder());
			}
		}
	}

	/**
	 * Works like the main source browse action, but with test-folder title and message text, and
	 * it fills the test source field.
	 */
	private class BrowseTestSourceFolderButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			final SourceFolderTreeSelectionDialog dialog = new SourceFolderTreeSelectionDialog(getShell(),
					javaProject);
			dialog.setTitle(Messages.SourceFolderTreeSelectionDialog_Title_Test);
			dialog.setMessage(Messages.SourceFolderTreeSelectionDialog_Message_Test);

			if (dialog.open() == IDialogConstants.OK_ID) {
				testSrcFolderText.setText(dialog.getSelectedSourceFolder());
			}
		}
	}

	/**
	 * Keeps the test class buttons in step with the table, since the enablement rules depend on
	 * the selection.
	 */
	private class TestClassNamingRuleListSelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			updateTestClassNamingRulesButtons();
		}
	}

	/**
	 * Double-clicking a row edits it exactly as the Edit button does; empty or multiple selections
	 * are ignored.
	 */
	private class TestClassNamingRuleDblClickListener implements IDoubleClickListener {

		public void doubleClick(DoubleClickEvent event) {

			IStructuredSelection selection = (IStructuredSelection) testClassNamingRulesTableViewer.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			// The dialog receives the current rule text, the whole list and the row index of the
			// rule being edited.
			final InputDialog dialog = new TestClassNamingRuleInputDialog(getShell(), (String) selection
					.getFirstElement(), testClassNamingRulesList, testClassNamingRulesTableViewer.getTable()
					.getSelectionIndex());
			if (dialog.open() == InputDialog.OK) {
				String result = dialog.getValue();
				// Empty or whitespace-only input is dropped, and the rule is left unchanged.
				if (result.trim().length() == 0) {
					return;
				}

				int index = testClassNamingRulesTableViewer.getTable().getSelectionIndex();

				// The row index is read again after the dialog closes and used to replace that
				// entry in the list.
				testClassNamingRulesList.set(index, result);
				testClassNamingRulesTableViewer.refresh();
				// The edited row is selected again by index because the replaced string is a new
				// element, and buttons are updated by hand since programmatic Table.select does
				// not fire a selection event.
				testClassNamingRulesTableViewer.getTable().select(index);
				updateTestClassNamingRulesButtons();
			}
		}
	}

	/**
	 * Recomputes the test method buttons whenever that table's selection changes.
	 */
	private class TestMethodNamingRuleListSelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			updateTestMethodNamingRulesButtons();
		}
	}

	/**
	 * Lets a double-click edit a single test method rule, following the same steps as the Edit
	 * button for that table.
	 */
	private class TestMethodNamingRuleDblClickListener implements IDoubleClickListener {

		public void doubleClick(DoubleClickEvent event) {

			IStructuredSelection selection = (IStructuredSelection) testMethodNamingRulesTableViewer
					.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			// Passes the selected rule, the list and its row index to the test method rule dialog.
			final InputDialog dialog = new TestMethodNamingRuleInputDialog(getShell(), (String) selection
					.getFirstElement(), testMethodNamingRulesList, testMethodNamingRulesTableViewer.getTable()
					.getSelectionIndex());
			if (dialog.open() == InputDialog.OK) {
				String result = dialog.getValue();
				// Whitespace-only results are ignored, so a blank rule cannot replace an existing
				// one.
				if (result.trim().length() == 0) {
					return;
				}

				int index = testMethodNamingRulesTableViewer.getTable().getSelectionIndex();

				testMethodNamingRulesList.set(index, result);
				testMethodNamingRulesTableViewer.refresh();
				// Re-selecting by index keeps the edited row highlighted, and the explicit button
				// update covers the selection event that select does not fire.
				testMethodNamingRulesTableViewer.getTable().select(index);
				updateTestMethodNamingRulesButtons();
			}
		}
	}

	/**
	 * Appends a new test class rule to the end of the list after the dialog closes with OK.
	 */
	private class AddTestClassNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			// Passes -1 where the edit actions pass a row index, since the rule being entered is
			// not yet in the list.
			final InputDialog dialog = new TestClassNamingRuleInputDialog(getShell(), testClassNamingRulesList,
					-1);
			if (dialog.open() == InputDialog.OK) {
				String result = dialog.getValue();
				if (result.trim().length() == 0) {
					return;
				}

				testClassNamingRulesList.add(result);
				// Refreshes the table and then the buttons, for example enabling Remove once a
				// second rule exists and one is selected.
				updateTestClassNamingRules();
			}
		}
	}

	/**
	 * Deletes every selected test class rule; the enablement rule keeps this button off when the
	 * selection would take every row.
	 */
	private class RemoveTestClassNamingRulesButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			if (testClassNamingRulesTableViewer.getSelection().isEmpty()) {
				return;
			}

			// remove from the highest index down so the remaining indices stay valid
			int[] indices = testClassNamingRulesTableViewer.getTable().getSelectionIndices();
			// Sorting makes the backward loop descending whatever order the table returns: for a
			// selection of {2, 0}, index 2 is removed before 0, so the entry at 0 is still the
			// selected one when it is removed.
			Arrays.sort(indices);
			for (int i = indices.length - 1; i >= 0; i--) {
				testClassNamingRulesList.remove(indices[i]);
			}

			// Refreshes so removed rows disappear and the buttons reflect the smaller row count.
			updateTestClassNamingRules();
		}
	}

	/**
	 * Edits the single selected test class rule through the input dialog, with the same steps as
	 * double-clicking the row.
	 */
	private class EditTestClassNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) testClassNamingRulesTableViewer.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			final InputDialog dialog = new TestClassNamingRuleInputDialog(getShell(), (String) selection
					.getFirstElement(), testClassNamingRulesList, testClassNamingRulesTableViewer.getTable()
					.getSelectionIndex());
			if (dialog.open() == InputDialog.OK) {
				String result = dialog.getValue();
				if (result.trim().length() == 0) {
					return;
				}

				int index = testClassNamingRulesTableViewer.getTable().getSelectionIndex();
				// Replaces the entry at the selected row, then restores that row's selection,
				// which the new string element would otherwise lose.
				testClassNamingRulesList.set(index, result);
				testClassNamingRulesTableViewer.refresh();
				testClassNamingRulesTableViewer.getTable().select(index);
				updateTestClassNamingRulesButtons();
			}
		}
	}

	/**
	 * Swaps the single selected test class rule with the one above it by removing it and inserting
	 * it one position earlier.
	 */
	private class MoveUpTestClassNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) testClassNamingRulesTableViewer.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			int index = testClassNamingRulesTableViewer.getTable().getSelectionIndex();
			// Index 0 is already the top, and -1 means no row is selected, so both cases return
			// without changing anything.
			if (index < 1) {
				return;
			}
			String tmp = testClassNamingRulesList.get(index);
			testClassNamingRulesList.remove(index);
			// Example: with rules [A, B, C] and index 2, removing C gives [A, B], and inserting it
			// at 1 gives [A, C, B].
			testClassNamingRulesList.add(index - 1, tmp);

			updateTestClassNamingRules();
		}
	}

	/**
	 * Moves the single selected test class rule one position down by removing it and inserting it
	 * at the next index.
	 */
	private class MoveDownTestClassNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) testClassNamingRulesTableViewer.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			int index = testClassNamingRulesTableViewer.getTable().getSelectionIndex();
			// Stops at the last row: with 3 rules, index 2 is not less than size - 1, which is 2,
			// so nothing moves.
			if (index >= testClassNamingRulesList.size() - 1) {
				return;
			}
			String tmp = testClassNamingRulesList.get(index);
			testClassNamingRulesList.remove(index);
			// Example: [A, B, C] with index 0 becomes [B, C] after the removal and [B, A, C] after
			// inserting at 1.
			testClassNamingRulesList.add(index + 1, tmp);

			updateTestClassNamingRules();
		}
	}

	/**
	 * Appends a new test method rule after a non-blank dialog result, mirroring the test class Add
	 * action.
	 */
	private class AddTestMethodNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			// -1 stands for "no existing row", as in the class Add action.
			final InputDialog dialog = new TestMethodNamingRuleInputDialog(getShell(), testMethodNamingRulesList,
					-1);
			if (dialog.open() == InputDialog.OK) {
				String result = dialog.getValue();
				if (result.trim().length() == 0) {
					return;
				}

				testMethodNamingRulesList.add(result);
				updateTestMethodNamingRules();
			}
		}
	}

	/**
	 * Removes all selected test method rules in descending index order, like the test class Remove
	 * action.
	 */
	private class RemoveTestMethodNamingRulesButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			if (testMethodNamingRulesTableViewer.getSelection().isEmpty()) {
				return;
			}

			// remove from the highest index down so the remaining indices stay valid
			int[] indices = testMethodNamingRulesTableViewer.getTable().getSelectionIndices();
			// Sorting guarantees the backward loop visits the highest index first, whatever order
			// the indices come from the table in.
			Arrays.sort(indices);
			for (int i = indices.length - 1; i >= 0; i--) {
				testMethodNamingRulesList.remove(indices[i]);
			}

			updateTestMethodNamingRules();
		}
	}

	/**
	 * Opens the test method rule dialog for the single selected row and writes a non-blank result
	 * back at that index.
	 */
	private class EditTestMethodNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) testMethodNamingRulesTableViewer
					.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			final InputDialog dialog = new TestMethodNamingRuleInputDialog(getShell(), (String) selection
					.getFirstElement(), testMethodNamingRulesList, testMethodNamingRulesTableViewer.getTable()
					.getSelectionIndex());
			if (dialog.open() == InputDialog.OK) {
				String result = dialog.getValue();
				if (result.trim().length() == 0) {
					return;
				}

				int index = testMethodNamingRulesTableViewer.getTable().getSelectionIndex();
				// Stores the edited rule, refreshes, selects the same row again and updates the
				// buttons, because select fires no selection event.
				testMethodNamingRulesList.set(index, result);
				testMethodNamingRulesTableViewer.refresh();
				testMethodNamingRulesTableViewer.getTable().select(index);
				updateTestMethodNamingRulesButtons();
			}
		}
	}

	/**
	 * Moves the single selected test method rule up by one position; the top row and an empty
	 * selection are left unchanged.
	 */
	private class MoveUpTestMethodNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) testMethodNamingRulesTableViewer
					.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			int index = testMethodNamingRulesTableViewer.getTable().getSelectionIndex();
			if (index < 1) {
				return;
			}
			String tmp = testMethodNamingRulesList.get(index);
			testMethodNamingRulesList.remove(index);
			// Removing first and then inserting at index - 1 swaps the rule with its upper
			// neighbour, so the list size stays the same.
			testMethodNamingRulesList.add(index - 1, tmp);

			updateTestMethodNamingRules();
		}
	}

	/**
	 * Moves the single selected test method rule down by one position, unless it is already last.
	 */
	private class MoveDownTestMethodNamingRuleButtonAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) testMethodNamingRulesTableViewer
					.getSelection();
			if (selection.isEmpty() || selection.size() > 1) {
				return;
			}

			int index = testMethodNamingRulesTableViewer.getTable().getSelectionIndex();
			// The guard uses the list size, which matches the table row count after every refresh,
			// so index + 1 is always a valid insert position here.
			if (index >= testMethodNamingRulesList.size() - 1) {
				return;
			}
			String tmp = testMethodNamingRulesList.get(index);
			testMethodNamingRulesList.remove(index);
			testMethodNamingRulesList.add(index + 1, tmp);

			// The refresh shows the new order, and the button update re-evaluates whether the rule
			// can move further.
			updateTestMethodNamingRules();
		}
	}
}
