/*
 * Runs the open-pair-method command from a method's editor. It checks the jump to the paired test
 * method and back with the method name selected, the error for a test method that takes a
 * parameter, and the JUnit 4 stub appended when no test method exists and the user agrees. Dialogs
 * are answered by a timer that is set up before the command runs.
 */
package dradabex.tddsupport.plugin.action;

import static dradabex.tddsupport.plugin.TestWorkspace.OPEN_PAIR_METHOD;
import static dradabex.tddsupport.plugin.TestWorkspace.activeEditor;
import static dradabex.tddsupport.plugin.TestWorkspace.answerNextDialog;
import static dradabex.tddsupport.plugin.TestWorkspace.createJavaProject;
import static dradabex.tddsupport.plugin.TestWorkspace.createUnit;
import static dradabex.tddsupport.plugin.TestWorkspace.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dradabex.tddsupport.plugin.nls.Messages;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

public class OpenPairMethodActionTest {

	private static final String[] NO_PARAMETERS = new String[0];

	/**
	 * Returns the text of the active editor's selection, which after a jump is the name of the
	 * method opened. It assumes the active editor is a text editor.
	 */
	private static String selectedText() {
		return ((ITextSelection) ((ITextEditor) activeEditor()).getSelectionProvider().getSelection()).getText();
	}

	@Test
	public void keyBindingGoesFromMethodToTestMethodAndBack() throws Exception {
		IJavaProject project = createJavaProject("pairmethod", "src/main/java", "src/test/java");
		ICompilationUnit foo = createUnit(project, "src/main/java", "a.b", "Foo",
				"package a.b;\npublic class Foo {\n\tpublic void bar() {\n\t}\n}\n");
		createUnit(project, "src/test/java", "a.b", "FooTest",
				"package a.b;\npublic class FooTest {\n\tpublic void testBar() {\n\t}\n}\n");

		// Opening the method element, not just its unit, reveals it in the editor and gives the
		// command its starting method.
		JavaUI.openInEditor(foo.getType("Foo").getMethod("bar", NO_PARAMETERS));
		execute(OPEN_PAIR_METHOD);
		assertEquals("FooTest.java", activeEditor().getEditorInput().getName());
		assertEquals("testBar", selectedText());

		execute(OPEN_PAIR_METHOD);
		assertEquals("Foo.java", activeEditor().getEditorInput().getName());
		assertEquals("bar", selectedText());
	}

	@Test
	public void aTestMethodWithAParameterIsRejected() throws Exception {
		IJavaProject project = createJavaProject("nottestmethod", "src/main/java", "src/test/java");
		createUnit(project, "src/main/java", "a.b", "Foo", "package a.b;\npublic class Foo {\n\tpublic void bar() {\n\t}\n}\n");
		ICompilationUnit fooTest = createUnit(project, "src/test/java", "a.b", "FooTest",
				"package a.b;\npublic class FooTest {\n\tpublic void testBar(int times) {\n\t}\n}\n");

		// The signature "I" stands for the int parameter of testBar(int times).
		JavaUI.openInEditor(fooTest.getType("FooTest").getMethod("testBar", new String[] { "I" }));
		// The answer must be scheduled before execute, because the error dialog is modal and
		// execute does not return until it is closed.
		List<String> dialog = answerNextDialog("OK");
		execute(OPEN_PAIR_METHOD);
		assertTrue(dialog.contains(Messages.OpenPairMethodAction_Error_NotTestMethod), dialog.toString());
		// Nothing is opened after the error, so the test class stays in the active editor.
		assertEquals("FooTest.java", activeEditor().getEditorInput().getName());
	}

	@Test
	public void aMissingTestMethodIsAppendedAsAJUnit4Stub() throws Exception {
		IJavaProject project = createJavaProject("stub", "src/main/java", "src/test/java");
		// org.junit.Test on the class path makes the project a JUnit 4 one
		createUnit(project, "src/test/java", "org.junit", "Test", "package org.junit;\npublic @interface Test {\n}\n");
		ICompilationUnit foo = createUnit(project, "src/main/java", "a.b", "Foo",
				"package a.b;\npublic class Foo {\n\tpublic void baz() {\n\t}\n}\n");
		ICompilationUnit fooTest = createUnit(project, "src/test/java", "a.b", "FooTest",
				"package a.b;\npublic class FooTest {\n}\n");

		JavaUI.openInEditor(foo.getType("Foo").getMethod("baz", NO_PARAMETERS));
		// Answering Yes to the question agrees to create the missing test method.
		List<String> question = answerNextDialog("Yes");
		execute(OPEN_PAIR_METHOD);
		assertTrue(question.contains(Messages.OpenPairMethodAction_Question_Create_Test), question.toString());

		String source = fooTest.getSource();
		// The stub imports fail from junit.framework.Assert, even in this JUnit 4 setup.
		assertTrue(source.contains("import static junit.framework.Assert.fail;"), source);
		assertTrue(source.contains("import org.junit.Test;"), source);
		assertTrue(source.contains("@Test"), source);
		assertTrue(source.contains("public void testBaz() {"), source);
		assertTrue(source.contains("// TODO " + Messages.OpenPairMethodAction_Auto_generated_method_stub), source);
		assertTrue(source.contains("fail(\"" + Messages.OpenPairMethodAction_Not_yet_implemented + "\");"), source);
		assertEquals("FooTest.java", activeEditor().getEditorInput().getName());
		// After the stub is appended, the editor selects the new method's name.
		assertEquals("testBaz", selectedText());
	}
}
