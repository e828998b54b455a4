/*
 * Runs the open-pair-class command through the handler service, as a key binding would, to switch
 * from a class's editor to its test class and back again.
 */
package dradabex.tddsupport.plugin.action;

import static dradabex.tddsupport.plugin.TestWorkspace.OPEN_PAIR_CLASS;
import static dradabex.tddsupport.plugin.TestWorkspace.activeEditor;
import static dradabex.tddsupport.plugin.TestWorkspace.createJavaProject;
import static dradabex.tddsupport.plugin.TestWorkspace.createUnit;
import static dradabex.tddsupport.plugin.TestWorkspace.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.junit.jupiter.api.Test;

public class OpenPairClassActionTest {

	@Test
	public void keyBindingOpensTheTestClassAndBack() throws Exception {
		IJavaProject project = createJavaProject("pairclass", "src/main/java", "src/test/java");
		ICompilationUnit foo = createUnit(project, "src/main/java", "a.b", "Foo", "package a.b;\npublic class Foo {\n}\n");
		createUnit(project, "src/test/java", "a.b", "FooTest", "package a.b;\npublic class FooTest {\n}\n");

		// The command starts from the active editor, so the class must be opened first.
		JavaUI.openInEditor(foo);
		execute(OPEN_PAIR_CLASS);
		assertEquals("FooTest.java", activeEditor().getEditorInput().getName());

		execute(OPEN_PAIR_CLASS);
		assertEquals("Foo.java", activeEditor().getEditorInput().getName());
		// Another Foo.java could share the name, so comparing the editor input's file with the
		// unit's resource shows the same file was reopened.
		assertEquals(foo.getResource(), activeEditor().getEditorInput().getAdapter(org.eclipse.core.resources.IFile.class));
	}
}
