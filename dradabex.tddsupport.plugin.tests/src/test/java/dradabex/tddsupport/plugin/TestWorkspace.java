package dradabex.tddsupport.plugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Test helper: Java projects in the test workspace, commands run as a key binding runs them, and
 * answers to the modal dialogs they open.
 */
public final class TestWorkspace {

	public static final String OPEN_PAIR_CLASS = "dradabex.tddsupport.plugin.command.OpenPairClass";

	public static final String OPEN_PAIR_METHOD = "dradabex.tddsupport.plugin.command.OpenPairMethod";

	private TestWorkspace() {
	}

	/** A new Java project with the given source folders and the default JRE. */
	public static IJavaProject createJavaProject(String name, String... sourceFolders) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		for (String sourceFolder : sourceFolders) {
			IContainer container = project;
			for (String segment : sourceFolder.split("/")) {
				IFolder folder = container.getFolder(new org.eclipse.core.runtime.Path(segment));
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
				container = folder;
			}
			entries.add(JavaCore.newSourceEntry(container.getFullPath()));
		}
		entries.add(JavaRuntime.getDefaultJREContainerEntry());
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/** Writes a compilation unit with the given source into a package of a source folder. */
	public static ICompilationUnit createUnit(IJavaProject project, String sourceFolder, String packageName,
			String typeName, String source) throws CoreException {
		return project.getPackageFragmentRoot(project.getProject().getFolder(sourceFolder))
				.createPackageFragment(packageName, true, null)
				.createCompilationUnit(typeName + ".java", source, true, null);
	}

	/** Runs a command through the workbench's handler service, as its key binding does. */
	public static void execute(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
		while (Display.getCurrent().readAndDispatch()) {
			// let the opened editors settle
		}
	}

	public static IEditorPart activeEditor() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	/**
	 * Presses the button with the given label in the next modal dialog that opens, and gives the
	 * texts of its labels (the dialog's message among them) in the returned list.
	 */
	public static List<String> answerNextDialog(final String buttonLabel) {
		final List<String> texts = new ArrayList<String>();
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						for (Label label : widgets(shell, Label.class)) {
							texts.add(label.getText());
						}
						for (Button button : widgets(shell, Button.class)) {
							if (button.getText().replace("&", "").equals(buttonLabel)) {
								button.notifyListeners(SWT.Selection, new Event());
								return;
							}
						}
						throw new AssertionError("no button " + buttonLabel);
					}
				}
				display.timerExec(100, this);
			}
		});
		return texts;
	}

	/** The widgets of a type under a composite, in the order they were created. */
	public static <T extends Control> List<T> widgets(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				found.addAll(widgets((Composite) control, type));
			}
		}
		return found;
	}

	/** The first button with the given text. */
	public static Button button(Composite composite, String text) {
		for (Button button : widgets(composite, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
