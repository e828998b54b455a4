/*
 * Project-level property page that reuses the workspace TDD-support preference page but binds it
 * to a project-scoped preference store. The workbench must call setElement before createContents:
 * it records the Java project and swaps in the project store, so the inherited page reads and
 * writes project settings. A check box records whether project-specific settings apply. While that
 * box is off, the page shows the workspace values loaded from the plugin's own store. performOk
 * saves the check box state in the project store next to the inherited values.
 */
package dradabex.tddsupport.plugin.properties;

import dradabex.tddsupport.plugin.Activator;
import dradabex.tddsupport.plugin.nls.Messages;
import dradabex.tddsupport.plugin.preferences.TddSupportPreferencePage;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class TddSupportPropertyPage extends TddSupportPreferencePage implements IWorkbenchPropertyPage {

    /**
     * Boolean key, stored in the project store, that holds the state of the project-specific check
     * box.
     */
    public static final String PROPERTY_KEY_ENABLE_PROJECT_SPECIFIC_SETTING =  "enableProjectSpecificSetting";

    private Button projectSettingButton;

    @Override
    public IAdaptable getElement() {
        // Returns the project assigned in setElement; it stays null until the workbench calls that
        // method.
        return javaProject;
    }

    @Override
    public void setElement(IAdaptable element) {
        // The cast assumes the page is registered only for IJavaProject elements; any other
        // adaptable throws ClassCastException here.
        javaProject = (IJavaProject) element;
        // Swapping the store here, before createContents runs, makes both the check box and the
        // inherited page read from the project scope.
        setPreferenceStore(getProjectPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        // Builds a two-column header holding the check box, the workspace link and a separator,
        // then lets the superclass add its own contents to the same parent.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginBottom = 0;
        composite.setLayout(layout);

        projectSettingButton = new Button(composite, SWT.CHECK);
        projectSettingButton.setText(Messages.TddSupportPropertyPage_ProjectSetting_Button);
        projectSettingButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectSettingButton.addSelectionListener(new ProjectSettingButtonSelectionAdapter());
        // The initial state comes from the value saved in the project store.
        projectSettingButton.setSelection(getPreferenceStore().getBoolean(PROPERTY_KEY_ENABLE_PROJECT_SPECIFIC_SETTING));

        Link workspaceSettingLink = new Link(composite, SWT.WRAP);
        workspaceSettingLink.setText(Messages.TddSupportPropertyPage_WorkspaceSetting_Link);
        workspaceSettingLink.addSelectionListener(new WorkspaceSettingLinkSelectionAdapter());

        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        // Spans both columns so the separator runs under both the check box and the link.
        gd.horizontalSpan = 2;
        separator.setLayoutData(gd);

        // Added to parent rather than to composite, so the inherited contents sit below the header
        // as its siblings; only the header composite is returned.
        super.createContents(parent);

        // Workspace
        if (!projectSettingButton.getSelection()) {
            // In workspace mode, replace the values the inherited page read from the project store
            // with the workspace values, so the fields show the settings that apply.
            load(Activator.getDefault().getPreferenceStore());
        }

        // Called after super.createContents so the inherited controls exist before the check box
        // state is applied to them.
        setEnabled(projectSettingButton.getSelection());

        return composite;
    }

    private IPreferenceStore getProjectPreferenceStore() {
        ProjectScope scope = new ProjectScope(javaProject.getProject());
        String id = Activator.getDefault().getPluginId();
        return new ScopedPreferenceStore(scope, id);
    }

    @Override
    public boolean performOk() {
        // Stores the check box state first; super.performOk then saves the inherited values into
        // the same project store.
        getPreferenceStore().setValue(PROPERTY_KEY_ENABLE_PROJECT_SPECIFIC_SETTING, projectSettingButton.getSelection());
        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        // Resets the check box to the project store's default for the key, applies that state, and
        // reloads workspace values into the fields. It then calls updatePage to refresh the page
        // and does not call super.performDefaults.
        projectSettingButton.setSelection(getProjectPreferenceStore().getDefaultBoolean(PROPERTY_KEY_ENABLE_PROJECT_SPECIFIC_SETTING));
        setEnabled(projectSettingButton.getSelection());
        load(Activator.getDefault().getPreferenceStore());
        updatePage();
    }

    private class ProjectSettingButtonSelectionAdapter extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Only enables or disables the page and reloads no values, so after switching modes
            // the fields keep what they currently show.
            TddSupportPropertyPage.this.setEnabled(((Button) e.widget).getSelection());
        }
    }

    private class WorkspaceSettingLinkSelectionAdapter extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Opens the workspace preference page, filtered to that page alone, over this dialog;
            // open blocks until the dialog closes.
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(TddSupportPropertyPage.this.getShell(),
                    PREFERENCE_PAGE_ID, new String[] {PREFERENCE_PAGE_ID}, null);
            dialog.open();
            // Workspace
            if (!projectSettingButton.getSelection()) {
                load(Activator.getDefault().getPreferenceStore());
                updatePage();
            }
        }
    }
}
