package dradabex.tddsupport.plugin.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.keys.IBindingService;

/**
 * Lets the user choose one of several items. Pressing the key binding of the command that opened
 * the dialog again moves the selection to the next item, as in the quick views.
 */
public class ItemSelectionDialog {

    private Shell parent;

    private String title;

    private String actionDefinitionId;

    private List<?> items;

    private LabelProvider labelProvider;

    public ItemSelectionDialog(Shell parent, String title, String actionDefinitionId, List<?> items, LabelProvider labelProvider) {
        this.parent = parent;
        this.title = title;
        this.actionDefinitionId = actionDefinitionId;
        this.items = items;
        this.labelProvider = labelProvider;
    }

    /**
     * Opens the dialog and waits until it is closed.
     *
     * @return the chosen item, or null when the dialog was cancelled
     */
    public Object open() {
        // All of the command's bindings, not the active ones: while a dialog is active, or just
        // after one closed, the workbench window's bindings are not active.
        final List<TriggerSequence> invokingKeys = new ArrayList<TriggerSequence>();
        for (Binding binding : PlatformUI.getWorkbench().getService(IBindingService.class).getBindings()) {
            ParameterizedCommand command = binding.getParameterizedCommand();
            if (command != null && command.getId().equals(actionDefinitionId)) {
                invokingKeys.add(binding.getTriggerSequence());
            }
        }
        ListDialog dialog = new ListDialog(parent) {
            @Override
            protected Control createDialogArea(Composite container) {
                Control area = super.createDialogArea(container);
                getTableViewer().getTable().addKeyListener(new InvokingKeyListener(invokingKeys));
                return area;
            }
        };
        dialog.setTitle(title);
        dialog.setContentProvider(ArrayContentProvider.getInstance());
        dialog.setLabelProvider(labelProvider);
        dialog.setInput(items);
        dialog.setInitialSelections(items.get(0));
        if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
            return null;
        }
        return dialog.getResult()[0];
    }

    private static class InvokingKeyListener extends KeyAdapter {

        private List<TriggerSequence> invokingKeys;

        private InvokingKeyListener(List<TriggerSequence> invokingKeys) {
            this.invokingKeys = invokingKeys;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            KeySequence pressed = KeySequence.getInstance(SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport
                    .convertEventToUnmodifiedAccelerator(e)));
            for (TriggerSequence binding : invokingKeys) {
                if (binding.equals(pressed)) {
                    Table table = (Table) e.widget;
                    table.setSelection((table.getSelectionIndex() + 1) % table.getItemCount());
                    e.doit = false;
                    return;
                }
            }
        }
    }
}
